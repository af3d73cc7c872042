/*
 * Fetches a picture from a URL on a new background thread, then returns to the main looper through
 * a Handler to set it on the ImageView and report the outcome to the optional listener.
 * onStartLoad fires on the caller's thread before the fetch; success or error fires on the main
 * thread after the view is updated.
 */
package com.ad.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture from its URL off the main thread and puts it in an ImageView on the main thread,
 * telling the ImageLoadListener how the load went.
 */
public class ImageDownloader {
    /**
     * Bound to the given context's main looper, so posted results run on the main thread whichever
     * thread called loadImage.
     */
    private final Handler mMainHandler;
    private ImageLoadListener mListener;

    public ImageDownloader(Context context) {
        mMainHandler = new Handler(context.getMainLooper());
    }

    public void setImageLoadListener(ImageLoadListener listener) {
        mListener = listener;
    }

    /**
     * Each call starts its own thread, so results of overlapping loads can be posted in any order.
     */
    public void loadImage(final ImageView view, final String url) {
        if (mListener != null) {
            mListener.onStartLoad(url);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        }
                        if (mListener == null) {
                            return;
                        }
                        if (bitmap != null) {
                            mListener.onLoadedSuccess(url);
                        } else {
                            mListener.onLoadError(url);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null when the picture can't be fetched or decoded.
     */
    private static Bitmap download(String url) {
        // A malformed URL or an unreachable resource raises an IOException here, and undecodable
        // data comes back as null from decodeStream; both reach the listener as onLoadError.
        try {
            InputStream input = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
