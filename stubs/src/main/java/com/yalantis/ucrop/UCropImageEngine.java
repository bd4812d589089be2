/*
 * Stand-in for the image engine interface of the uCrop library (com.yalantis.ucrop, the version
 * with UCrop.setImageEngine), which no registry here serves. Written from this app's callers.
 */
package com.yalantis.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Loads the picture that the crop screen shows and crops.
 */
public interface UCropImageEngine {

    /**
     * Loads the picture at url, at most maxWidth x maxHeight pixels, and hands the bitmap (null on
     * failure) to call on the main thread.
     */
    void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call);

    /**
     * Receives a loaded value.
     */
    interface OnCallbackListener<T> {
        void onCall(T data);
    }
}
