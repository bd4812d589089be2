/*
 * Stand-in for the uCrop library's UCrop builder (com.yalantis.ucrop, the version with
 * setImageEngine), which no registry here serves. Only the members this app calls; the crop
 * itself is done by UCropActivity in this package.
 */
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Builds the intent that starts {@link UCropActivity} for one source picture and one destination.
 * The result intent carries the destination under {@link #EXTRA_OUTPUT_URI} and the cropped size
 * and offset under the other EXTRA_OUTPUT_* keys.
 */
public class UCrop {

    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";

    public static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    public static final String EXTRA_OUTPUT_CROP_ASPECT_RATIO = EXTRA_PREFIX + ".CropAspectRatio";
    public static final String EXTRA_OUTPUT_IMAGE_WIDTH = EXTRA_PREFIX + ".ImageWidth";
    public static final String EXTRA_OUTPUT_IMAGE_HEIGHT = EXTRA_PREFIX + ".ImageHeight";
    public static final String EXTRA_OUTPUT_OFFSET_X = EXTRA_PREFIX + ".OffsetX";
    public static final String EXTRA_OUTPUT_OFFSET_Y = EXTRA_PREFIX + ".OffsetY";

    /** The engine the crop screen loads its picture with (an engine cannot travel in an Intent). */
    private static UCropImageEngine imageEngine;

    private final Bundle cropOptionsBundle = new Bundle();

    private UCrop(Uri source, Uri destination) {
        cropOptionsBundle.putParcelable(EXTRA_INPUT_URI, source);
        cropOptionsBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    /**
     * A crop of source written to destination (which may be the same file).
     */
    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /**
     * Sets the engine that loads the picture on the crop screen.
     */
    public void setImageEngine(UCropImageEngine engine) {
        imageEngine = engine;
    }

    static UCropImageEngine getImageEngine() {
        return imageEngine;
    }

    /**
     * Applies the options to this crop.
     */
    public UCrop withOptions(Options options) {
        cropOptionsBundle.putAll(options.getOptionBundle());
        return this;
    }

    /**
     * The intent that starts the crop screen.
     */
    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, UCropActivity.class);
        intent.putExtras(cropOptionsBundle);
        return intent;
    }

    /**
     * Settings of the crop output.
     */
    public static class Options {

        public static final String EXTRA_COMPRESSION_FORMAT_NAME = EXTRA_PREFIX + ".CompressionFormatName";

        private final Bundle optionBundle = new Bundle();

        Bundle getOptionBundle() {
            return optionBundle;
        }

        /**
         * Format the cropped picture is written in (JPEG when not set).
         */
        public void setCompressionFormat(Bitmap.CompressFormat format) {
            optionBundle.putString(EXTRA_COMPRESSION_FORMAT_NAME, format.name());
        }
    }
}
