/*
 * Loads PictureSelector's pictures through Glide: full pictures, size-capped pictures, album
 * covers and grid thumbnails, and pauses or resumes the context's Glide requests. Every method
 * first asks ActivityCompatHelper.assertValidRequest about the context and returns without
 * starting anything when it answers false. Covers and grid cells are decoded at fixed pixel sizes,
 * cropped to fill their view and show PictureSelector's placeholder until the picture arrives.
 */
package com.quadavel.universal.media;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

/**
 * PictureSelector image engine that loads pictures through Glide.
 */
public class CustomGlideEngine implements ImageEngine {

    /** Size in pixels of the album cover thumbnails. */
    private static final int ALBUM_COVER_SIZE = 180;
    /** Size in pixels of the grid thumbnails. */
    private static final int GRID_SIZE = 200;

    public CustomGlideEngine() {
    }

    public static CustomGlideEngine newInstance() {
        return new CustomGlideEngine();
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // override makes Glide decode for maxWidth by maxHeight instead of the ImageView's
        // laid-out size, so the caller's limit decides how big the bitmap gets.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // asBitmap decodes one still frame, so an animated cover does not play. The centre crop
        // runs before the 8-pixel rounded corners, so the corners are cut from the square 180 by
        // 180 result.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(ALBUM_COVER_SIZE, ALBUM_COVER_SIZE)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .placeholder(com.luck.picture.lib.R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Each grid cell is decoded at 200 by 200 pixels and cropped to fill the cell, so the grid
        // never holds a full-size picture.
        Glide.with(context)
                .load(url)
                .override(GRID_SIZE, GRID_SIZE)
                .centerCrop()
                .placeholder(com.luck.picture.lib.R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }
}
