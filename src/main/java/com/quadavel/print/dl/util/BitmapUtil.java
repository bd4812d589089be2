/*
 * Android bitmap helpers that draw images onto white canvases, rotate them and join image files
 * side by side. They also convert bitmaps to and from Base64 text. Each method creates new bitmaps
 * and leaves recycling of the returned one to the caller.
 */
package com.quadavel.print.dl.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;

import com.quadavel.universal.util.CollectionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class BitmapUtil {
    /**
     * Only the height of bounds is used. The whole source is drawn at its own width and squeezed
     * to cropHeight at the top-left, and anything past the view size is clipped. Example: a
     * 200x100 source with a bounds height of 50 is drawn as 200x50.
     */
    public static Bitmap fitXYCropBitmap(Bitmap bitmap, int viewWidth, int viewHeight, Rect bounds) {
        int cropHeight = bounds == null ? bitmap.getHeight() : bounds.height();

        Bitmap ret = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        canvas.drawColor(Color.WHITE);
        Rect matchBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect realBounds = new Rect(0, 0, bitmap.getWidth(), cropHeight);
        canvas.drawBitmap(bitmap, matchBounds, realBounds, null);
        return ret;
    }

    /**
     * The matrix-based createBitmap sizes the result to the rotated bounds, so 90 degrees swaps
     * width and height. Filtering is off, which keeps pixels hard-edged.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float rotationAngleDegree) {
        Matrix matrix = new Matrix();
        matrix.setRotate(rotationAngleDegree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Makes two passes. The first decodes only the bounds to size the canvas, and the second
     * decodes, rotates and draws each file left to right. Example: two 100x40 files with margin 10
     * give a 210x40 canvas at angle 0, and a 90x100 canvas at angle 90.
     */
    public static final Bitmap combineColumnBitmap(List<String> bitmapFiles, int margin, int angle) {
        if (CollectionUtil.isNullOrEmpty(bitmapFiles)) {
            return null;
        }

        int width = 0;
        int height = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        for (String path : bitmapFiles) {
            // The options object is reused for every file, so bounds-only mode is switched on and
            // off around each measurement.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            if (angle == 90) {
                width += options.outHeight;
                if (height < options.outWidth) {
                    height = options.outWidth;
                }
            } else {
                width += options.outWidth;
                if (height < options.outHeight) {
                    height = options.outHeight;
                }
            }
        }

        width += margin * (bitmapFiles.size() - 1);
        Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        canvas.drawColor(Color.WHITE);
        Bitmap image = null;
        int left = 0;
        for (int i = 0; i < bitmapFiles.size(); i++) {
            String f = bitmapFiles.get(i);
            // Recycles the previous file's rotated bitmap before the next decode, so only one
            // decoded image is held at a time.
            if (image != null && !image.isRecycled()) {
                image.recycle();
            }
            image = BitmapFactory.decodeFile(f);
            if (image == null) {
                // An undecodable file is skipped, and left does not advance for it.
                continue;
            }
            image = rotateBitmap(image, angle);
            canvas.drawBitmap(image, left, 0, null);
            left += image.getWidth() + margin;
        }

        if (image != null && !image.isRecycled()) {
            image.recycle();
        }

        return ret;
    }

    /**
     * With change8mode, white rows are added at the bottom so the height becomes a multiple of 8
     * before rotation. Example: a height of 30 gets 2 extra rows and becomes 32. The padded copy
     * is RGB_565 and so has no alpha.
     */
    private static Bitmap rotate(Bitmap src, float degree, boolean change8mode) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        int height = src.getHeight();
        int extra = 0;
        // pad the height up to a multiple of 8 before rotating
        if (change8mode && height % 8 != 0) {
            extra = 8 - height % 8;
            final Bitmap dst = Bitmap.createBitmap(src.getWidth(), height + extra, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(dst);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(src, 0, 0, null);
            src = dst;
        }

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Returns null for null or empty input, and BitmapFactory also returns null when the bytes are
     * not a decodable image.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        if (TextUtils.isEmpty(base64Data)) {
            return null;
        }

        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * PNG is lossless, so quality has no effect. Base64.DEFAULT wraps the output with line breaks.
     * The result is null if an IOException occurs.
     */
    public static String bitmapToBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bos = null;
        String result = null;
        try {
            bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
            byte[] bytes = bos.toByteArray();
            result = Base64.encodeToString(bytes, Base64.DEFAULT);
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
