package com.ad.imageloader;

import android.graphics.Bitmap;

/**
 * Interface for processing of loaded bitmap.
 *
 */
public interface ImageProcessor {
    /**
     * Receives the decoded bitmap and returns the one to use in its place, which may be the same
     * instance.
     */
    Bitmap imageProcessing(Bitmap input);
}
