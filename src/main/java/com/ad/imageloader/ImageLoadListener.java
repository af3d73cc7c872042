package com.ad.imageloader;

/**
 * Interface for listener to get callbacks when doing loading and caching.
 *
 */
public interface ImageLoadListener {    
    /**
     * on image loaded successfully.
     * 
     * Will be invoked if image load was successfully.
     * @param url - info source from which image was loaded.
     */
    void onLoadedSuccess(String url);
    
    /**
     * on image load error.
     * 
     * @param url - info source from which image load with error.
     */
    void onLoadError(String url);
    
    /**
     * on image loading was started. 
     * 
     * @param url - info source from which image download was started.
     */
    void onStartLoad(String url);
}
