package com.quadavel.universal.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.utils.ActivityCompatHelper;
import com.yalantis.ucrop.UCropImageEngine;

/**
 * UCrop image engine: loads the picture to crop as a bitmap through Glide.
 */
public class CustomUCropEngine implements UCropImageEngine {

    public static CustomUCropEngine newInstance() {
        return new CustomUCropEngine();
    }

    @Override
    public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call) {
        // With a rejected context the callback is never invoked, so the caller receives neither a
        // bitmap nor null.
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .asBitmap()
                .load(url)
                // The file is often rewritten in place by the crop, so no cached copy is reused.
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                // Only shrinks: a picture larger than the bounds is decoded smaller, a smaller one as is.
                .downsample(DownsampleStrategy.AT_MOST)
                .override(maxWidth, maxHeight)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        call.onCall(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed load is reported as a null bitmap.
                        call.onCall(null);
                    }

                    // Left empty: no view holds the bitmap, so there is nothing to clear.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }
}
