/*
 * Static helpers for a label editor whose items are Obj subtypes. The factories build default
 * text, barcode, QR, shape, image and line items, and convertOCRToArtList maps OCR results onto
 * such items; each factory takes a fresh undo/redo id from LinkedStepOperator.getGenerateId().
 * Other helpers turn a bitmap into one-bit black and white, either error-diffused or thresholded,
 * and lay a string along a circular arc: drawArcDown and drawArcUp only report a size through
 * outWH when it is given, and return a bitmap otherwise. Geometry helpers and barcode content
 * checks support them. ArtDefault keeps no mutable static fields, and fonts are resolved through
 * the LoginManager and DirectoryManager singletons.
 */
package com.quadavel.print.dl.article.pojo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.google.zxing.BarcodeFormat;
import com.quadavel.print.dl.App;
import com.quadavel.print.dl.LinkedStepOperator;
import com.quadavel.print.dl.LoginManager;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.pojo.resp.OcrParseModel;
import com.quadavel.universal.dir.DirectoryManager;
import com.quadavel.universal.util.CollectionUtil;
import com.quadavel.universal.util.DensityUtil;
import com.quadavel.universal.util.TS;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ArtDefault {

    /**
     * Stamps obj with a new id from the operator so it gets its own node in the undo/redo chain; a
     * null obj returns at once and the operator is not called.
     */
    public static void generateData(LinkedStepOperator mLinkedStepOperator, Obj obj) {
        if (null == obj) {
            return;
        }
        obj.linkedTransationId = mLinkedStepOperator.getGenerateId();
    }

    /**
     * 计算像素点是原始比例的多少
     *
     * @param ratio
     * @param endX
     * @param startX
     * @return
     */
    public static float calcArtRatio(@NonNull Context context, float ratio, int endX, int startX) {
        // Divides the pixel span by the zoom ratio, floored at 1 so ratios below 1 never enlarge
        // the result, then by the pixels one millimetre takes on this display. Example: endX 200,
        // startX 40, ratio 2 and 10 px per mm give 160 / 2 / 10 = 8 mm. A reversed span, with endX
        // below startX, gives a negative value.
        return (endX - startX) / Math.max(1f, ratio) / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1f, context.getResources().getDisplayMetrics());
    }

    /**
     * 计算像素点是原始比例的多少
     *
     * @param ratio
     * @param endX
     * @param startX
     * @return
     */
    public static float calcArtMM(@NonNull Context context, float ratio, int endX, int startX) {
        // Same as calcArtRatio without the millimetre step, so the result stays in unzoomed
        // pixels: span 160 with ratio 2 gives 80, and ratio 0.5 is floored to 1 and gives 160.
        return (endX - startX) / Math.max(1f, ratio);
    }

    /**
     * 计算一张图片显示在 canvas 上的实际大小
     *
     * @param bitmap  图
     * @param width   画布宽
     * @param height  画布高
     * @return 图片显示在画布上的实际Rect
     */
    public static Rect calcImageRect(Bitmap bitmap, int width, int height) {
        // Fits the bitmap inside a width x height canvas, keeping its aspect ratio, and centres
        // it. Each branch tries full height first (drawn width = height * ratio); when that would
        // be wider than the canvas, it fills the full width instead (drawn height = width /
        // ratio). Example: a 400x200 bitmap (ratio 2) on a 300x200 canvas needs 400 px at full
        // height, so it takes full width at 300x150 with a top margin of (200 - 150) >> 1 = 25,
        // giving (0,25,300,175).
        final Rect rect = new Rect();
        // Float division keeps fractional aspect ratios; an integer division would turn 3:2 into
        // 1.
        final float ratio = (bitmap.getWidth() / (float) 1) / bitmap.getHeight();
        if (ratio == 1) {//1:1
            if (width > height) {
                // The right/bottom assignments before each set() only feed rect.width() and
                // rect.height(), which equal right and bottom while left and top are still 0;
                // set() then replaces all four edges.
                rect.right = height;
                rect.bottom = height;
                if (width > rect.width()) {
                    rect.bottom = height;
                    rect.right = (int) (height * ratio);
                    // Margins come from a right shift, and the far edge is the canvas size minus
                    // that same margin, so an odd leftover pixel goes into the rect: canvas width
                    // 301 with inner width 300 gives margin 0 and a rect 301 wide.
                    rect.set((width - rect.width()) >> 1, 0, width - ((width - rect.width()) >> 1), height);
                } else {
                    rect.right = width;
                    rect.bottom = (int) (width / ratio);
                    rect.set(0, (height - rect.height()) >> 1, width, height - ((height - rect.height()) >> 1));
                }
            } else if (width < height) {
                rect.right = width;
                rect.bottom = width;
                if (height > rect.height()) {
                    rect.right = width;
                    rect.bottom = (int) (width / ratio);
                    rect.set(0, (height - rect.height()) >> 1, width, height - ((height - rect.height()) >> 1));
                } else {
                    rect.bottom = height;
                    rect.right = (int) (height * ratio);
                    rect.set((width - rect.width()) >> 1, 0, width - ((width - rect.width()) >> 1), height);
                }
            } else {
                rect.right = height;
                rect.bottom = height;
                // A square bitmap on a square canvas fills it exactly.
                rect.set(0, 0, height, height);
            }
        } else if (ratio > 1) {//宽大于高
            if (width > height) {
                rect.bottom = height;
                rect.right = (int) (height * ratio);
                if (width > rect.width()) {
                    rect.bottom = height;
                    rect.right = (int) (height * ratio);
                    rect.set((width - rect.width()) >> 1, 0, width - ((width - rect.width()) >> 1), height);
                } else {
                    rect.right = width;
                    rect.bottom = (int) (width / ratio);
                    rect.set(0, (height - rect.height()) >> 1, width, height - ((height - rect.height()) >> 1));
                }
            } else if (width < height) {
                rect.right = width;
                rect.bottom = (int) (width / ratio);
                if (height > rect.height()) {
                    rect.right = width;
                    rect.bottom = (int) (width / ratio);
                    rect.set(0, (height - rect.height()) >> 1, width, height - ((height - rect.height()) >> 1));
                } else {
                    rect.bottom = height;
                    rect.right = (int) (height * ratio);
                    rect.set((width - rect.width()) >> 1, 0, width - ((width - rect.width()) >> 1), height);
                }
            } else {
                // On a square canvas a wide bitmap's full-height width is at least the canvas
                // width, so both remaining branches fill the full width and centre vertically.
                rect.bottom = height;
                rect.right = (int) (height * ratio);
                if (width > rect.width()) {
                    rect.bottom = height;
                    rect.right = (int) (height * ratio);
                    rect.set((width - rect.width()) >> 1, 0, width - ((width - rect.width()) >> 1), height);
                } else if (width < rect.width()) {
                    rect.right = width;
                    rect.bottom = (int) (width / ratio);
                    rect.set(0, (height - rect.height()) >> 1, width, height - ((height - rect.height()) >> 1));
                } else {
                    rect.right = width;
                    rect.bottom = (int) (width / ratio);
                    rect.set(0, (height - rect.height()) >> 1, width, height - ((height - rect.height()) >> 1));
                }
            }
        } else if (ratio < 1) {//宽小于高
            if (width > height) {
                rect.right = width;
                rect.bottom = (int) (width / ratio);
                if (height > rect.height()) {
                    rect.right = width;
                    rect.bottom = (int) (width / ratio);
                    rect.set(0, (height - rect.height()) >> 1, width, height - ((height - rect.height()) >> 1));
                } else {
                    rect.bottom = height;
                    rect.right = (int) (height * ratio);
                    rect.set((width - rect.width()) >> 1, 0, width - ((width - rect.width()) >> 1), height);
                }
            } else if (width < height) {
                rect.bottom = height;
                rect.right = (int) (height * ratio);
                if (width > rect.width()) {
                    rect.bottom = height;
                    rect.right = (int) (height * ratio);
                    rect.set((width - rect.width()) >> 1, 0, width - ((width - rect.width()) >> 1), height);
                } else if (width < rect.width()) {
                    rect.right = width;
                    rect.bottom = (int) (width / ratio);
                    rect.set(0, (height - rect.height()) >> 1, width, height - ((height - rect.height()) >> 1));
                } else {
                    rect.right = width;
                    rect.bottom = (int) (width / ratio);
                    rect.set(0, (height - rect.height()) >> 1, width, height - ((height - rect.height()) >> 1));
                }
            } else {
                // On a square canvas a tall bitmap's full-width height is at least the canvas
                // height, so the full-height branch is the one taken.
                rect.right = width;
                rect.bottom = (int) (width / ratio);
                if (height > rect.height()) {
                    rect.right = width;
                    rect.bottom = (int) (width / ratio);
                    rect.set(0, (height - rect.height()) >> 1, width, height - ((height - rect.height()) >> 1));
                } else {
                    rect.bottom = height;
                    rect.right = (int) (height * ratio);
                    rect.set((width - rect.width()) >> 1, 0, width - ((width - rect.width()) >> 1), height);
                }
            }
        }
        return rect;
    }

    /**
     * 计算垂足
     *
     * @param pedal 存放垂足的对象
     * @param p1x   线段起始点x
     * @param p1y   线段起始点y
     * @param p2x   线段终止点x
     * @param p2y   线段终止点y
     * @param p3x   目标点x
     * @param p3y   目标点y
     * @return
     */
    public static Point calculatePedal(Point pedal, int p1x, int p1y, int p2x, int p2y, int p3x, int p3y) {
        // Projects p3 onto the line through p1 and p2. ρ is the dot product of (p3 - p1) and (p2 -
        // p1) over the squared segment length, and the foot is p1 + ρ(p2 - p1), truncated to int.
        // p1 and p2 must differ because squareL1 is the divisor. Example: p1 (0,0), p2 (10,0) and
        // p3 (4,5) give dot 40, length² 100, ρ 0.4 and foot (4,0).
        final double squareL1 = Math.pow((p2x - p1x), 2) + Math.pow((p2y - p1y), 2);
        final double dotValue = (p3x - p1x) * (double) (p2x - p1x) + (p3y - p1y) * (double) (p2y - p1y);
        final double ρ = dotValue / Math.pow(Math.sqrt(squareL1), 2);
        pedal.x = (int) (p1x + ρ * (p2x - p1x));
        pedal.y = (int) (p1y + ρ * (p2y - p1y));
        // The foot lies outside the segment when its squared distance to either end exceeds the
        // squared segment length.
        final double squareL = Math.abs(squareL1);
        final double squareL2 = Math.abs(Math.pow(p2x - pedal.x, 2) + Math.pow(p2y - pedal.y, 2));
        final double squareL3 = Math.abs(Math.pow(p1x - pedal.x, 2) + Math.pow(p1y - pedal.y, 2));
        // Only a foot beyond the p1 end, farther from p2 than from p1, is replaced by p1. Example:
        // p3 (-3,5) projects to (-3,0); squareL2 169 > 100 and 169 > 9, so the result is (0,0). p3
        // (13,5) projects to (13,0), and since 9 < 169 it is returned as projected.
        if ((squareL2 > squareL || squareL3 > squareL) && squareL2 > squareL3) {//垂足越界，将离p3最近的端点当做垂足
            pedal.x = p1x;
            pedal.y = p1y;
        }
        // The passed-in Point is filled and returned, so a caller can reuse one instance across
        // calls.
        return pedal;
    }

    /**
     * 生成抖动
     *
     * @param bitmap
     * @return
     */
    public static Bitmap createDitherALGBitmap(Bitmap bitmap, @Nullable Float contrastValue) {
        // Draws the source onto a white RGB_565 canvas first, so transparent areas become white
        // and the result carries no alpha; every later step works on this copy.
        final Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        final Canvas outCanvas = new Canvas(out);
        outCanvas.drawColor(Color.WHITE);
        outCanvas.drawBitmap(bitmap, 0, 0, new Paint());
        int i;
        int width = out.getWidth();
        int height = out.getHeight();
        i = width * height;
        // Pixels holds packed colours for read-back and the final write. gPixels holds one gray
        // level per pixel, which the diffusion step lets go below 0 or above 255 before each pixel
        // is thresholded.
        final int[] Pixels = new int[i];
        final int[] gPixels = new int[i];
        out.getPixels(Pixels, 0, width, 0, 0, width, height);
        Integer minGray = null;
        Integer maxGray = null;
        Integer midGray = null;
        long avg = 0;
        int R, G, B, gray, k;
        for (int j = 0; j < height; j++) {
            long avg0 = 0;
            for (k = 0; k < width; k++) {
                final int index = width * j + k;
                R = ((Pixels[index]) & 0x00ff0000) >> 16;
                G = ((Pixels[index]) & 0x0000ff00) >> 8;
                B = ((Pixels[index]) & 0x000000ff);
                // Luma weights 0.299/0.587/0.114 reduce RGB to one gray level 0..255; pure red
                // (255,0,0), for example, gives 76.
                gray = (int) ((float) R * 0.299 + (float) G * 0.587 + (float) B * 0.114);
                gPixels[index] = gray;
                // avg0 sums the row's gray levels. The null check on minGray only matters for the
                // very first pixel of the image, where the sum starts from that pixel. Each row
                // sum is divided by width into a row mean, and avg adds up the row means.
                avg0 = (minGray != null) ? (avg0 + gray) : gray;
                minGray = (minGray != null) ? Math.min(gray, minGray) : gray;
                // maxGray, the brightest level found, is the reference that the gamma step maps to
                // 255.
                maxGray = (maxGray != null) ? Math.max(gray, maxGray) : gray;
                midGray = (midGray != null) ? ((midGray + gray) >> 1) : gray;
                Pixels[index] = 0xff000000 | (gray & 0xff) << 16 | (gray & 0xff) << 8 | (gray & 0xff);
            }
            avg += avg0 / width;
        }
        // gamma is the image's mean gray (the mean of the row means, clamped to 0..255) minus 120,
        // so a negative value means a dark image.
        final long gamma = (Math.max(0, Math.min(255, avg / height)) - 120);
        float depthV;
        // depthV is the exponent divisor. A dark image gets 1.2, plus 1 if the mean is below 100,
        // plus |gamma| / 100: mean 80 gives 1.2 + 1 + 0.4 = 2.6. A bright image gets 1.2, plus 0.2
        // if the mean is above 230 or 1.4 otherwise, minus |gamma| / 200: mean 200 gives 1.2 + 1.4
        // - 0.4 = 2.2, and mean 240 gives 1.2 + 0.2 - 0.6 = 0.8.
        if (gamma < 0) {//偏向暗，亮化以下
            depthV = 1.2f + ((avg / height) < 100 ? 1f : 0) + (float) Math.abs(gamma) / 100f;
        } else {//偏亮，降低亮度
            depthV = 1.2f + ((avg / height) > 230 ? 0.2f : 1.4f) - (float) Math.abs(gamma) / 200f;
        }
        // A contrast value scales depthV by contrastValue * 0.5 + 1, clamped to 0.1..4. Contrast 2
        // doubles it, contrast -2 gives 0 and is raised to 0.1, and null leaves it as computed.
        if (null != contrastValue) {
            depthV *= Math.min(4.0f, Math.max(0.1f, contrastValue * 0.5f + 1.0f));
        }
        for (int j = 0; j < height; j++) {
            for (k = 0; k < width; k++) {//gamma校正，校正曝光度
                int index = width * j + k;
                gPixels[index] &= 0xFF;
                // Maps each level g to 255 * (g / maxGray)^(1 / depthV), with both bases raised to
                // at least 1. The brightest pixel becomes 255, and a depthV above 1 lifts mid
                // tones. Example: maxGray 200, g 50 and depthV 2 give 255 * sqrt(0.25) = 127.
                gPixels[index] = (int) (255 / Math.pow(Math.max(1, maxGray), (1.0 / depthV)) * Math.pow(Math.max(1, gPixels[index]), (1.0 / depthV)));
            }
        }
        // Stucki dithering 位图抖动
        int error;
        // Error diffusion in raster order. Each pixel becomes 255 if above 127 and 0 otherwise,
        // and its error (old value minus new) is spread in 32nds to pixels not yet visited: 5 and
        // 3 to the next two on this row, 2, 4, 5, 4, 2 to x-2..x+2 on the next row, and 2, 3, 2 to
        // x-2..x on the row after. The weights sum to 32, and shares that would land outside the
        // image are dropped by the bounds checks.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int idx = y * width + x;
                error = gPixels[idx];
                // Every pixel passes through this threshold, so once the loop ends gPixels holds
                // only 0 or 255.
                if (error > 127) {
                    gPixels[idx] = 255;
                    error -= 255;
                } else {
                    gPixels[idx] = 0;
                }
                // Integer division truncates toward zero, so small errors lose their shares. An
                // error of -100 gives -15 for the 5/32 share, and an error of 6 spreads nothing,
                // since 30/32, 24/32, 18/32 and 12/32 all truncate to 0.
                int error2 = 2 * error / 32;
                int error3 = 3 * error / 32;
                int error4 = 4 * error / 32;
                int error5 = 5 * error / 32;
                if (x < width - 1) {
                    gPixels[idx + 1] += error5;
                }
                if (x < width - 2) {
                    gPixels[idx + 2] += error3;
                }
                if (y < height - 1) {
                    gPixels[idx + width] += error5;
                    if (x > 1)
                        gPixels[idx + width - 2] += error2;
                    if (x > 0)
                        gPixels[idx + width - 1] += error4;
                    if (x < width - 1)
                        gPixels[idx + width + 1] += error4;
                    if (x < width - 2)
                        gPixels[idx + width + 2] += error2;
                }
                if (y < height - 2) {
                    gPixels[idx + 2 * width] += error2;
                    if (x > 1)
                        gPixels[idx + 2 * width - 2] += error2;
                    if (x > 0)
                        gPixels[idx + 2 * width - 1] += error3;
                }
            }
        }
        for (int j = 0; j < height; j++) {
            for (k = 0; k < width; k++) {
                int idx = width * j + k;
                // Writes each result as opaque gray, which after the diffusion is pure black or
                // pure white.
                Pixels[idx] = (0xff & 0xff) << 24 | (gPixels[idx] & 0xff) << 16 | (gPixels[idx] & 0xff) << 8 | (gPixels[idx] & 0xff);
            }
        }
        // Pure black and pure white survive the RGB_565 format exactly, so the output is strictly
        // two-toned.
        out.setPixels(Pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /**
     * 生成二值化图像
     *
     * @param bitmap
     * @return
     */
    public static Bitmap createBinaryLGBitmap(Bitmap bitmap) {
        // Same white RGB_565 flattening as the dither path, followed by a fixed threshold: luma
        // below 150 becomes opaque black and anything else opaque white. Pure red (luma 76) turns
        // black, and a gray of 160 turns white.
        final Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        final Canvas outCanvas = new Canvas(out);
        outCanvas.drawColor(Color.WHITE);
        outCanvas.drawBitmap(bitmap, 0, 0, new Paint());
        final int[] pixels = new int[out.getWidth() * out.getHeight()];
        out.getPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int red = (pixels[i] >>> 16) & 0xFF;
            int green = (pixels[i] >>> 8) & 0xFF;
            int blue = pixels[i] & 0xFF;
            pixels[i] = (int) ((float) red * 0.299 + (float) green * 0.587 + (float) blue * 0.114) < 150 ? 0xFF000000 : 0xFFFFFFFF;
        }
        out.setPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        return out;
    }

    /**
     * 下弧
     *
     * @param receiver   receiver
     * @param scale      整个盒子缩放比例
     * @param parentView ArtView
     * @param item       要绘制的文字
     * @param bulge      [0,1] 弓形参数
     * @param outWH      [0] width [1] height out
     * @param artText    文本属性
     * @return 弧形Bitmap
     */
    @SuppressLint("WrongConstant")
    public static Bitmap drawArcDown(@NonNull Context receiver, float scale, @NonNull View parentView, @Size(min = 1) String item, float bulge, @Nullable int[] outWH, ArtText artText) {
        // The text size is artText.textSize in points, converted to pixels for this display and
        // multiplied by scale. The 1 dp stroke width is used for the optional arcs and as padding
        // in the sizes below.
        final TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, artText.textSize, parentView.getResources().getDisplayMetrics()) * scale);
        textPaint.setStrokeWidth(DensityUtil.dp2px(parentView.getContext(), 1));
        textPaint.setLetterSpacing(0);
        // fontStyle bits read here: 1 and 2 add arcs, 4 is bold, 8 is italic and 0x10 inverts
        // colours. typeStyle is the style for the default typeface: both bold and italic give
        // BOLD_ITALIC, one of them gives BOLD or ITALIC, and neither gives NORMAL.
        int typeStyle = (0 == (artText.fontStyle & 4) || 0 == (artText.fontStyle & 8)) ? 0 : Typeface.BOLD_ITALIC;
        if (typeStyle == 0) {
            if ((artText.fontStyle & 4) != 0) {
                typeStyle = Typeface.BOLD;
            } else if ((artText.fontStyle & 8) != 0) {
                typeStyle = Typeface.ITALIC;
            } else {
                typeStyle = Typeface.NORMAL;
            }
        }
        File fontFile;
        // The font file is looked up under the current user id. An empty fontTypeface, or a named
        // font whose file does not exist, falls back to the AppFont file.
        String uid = LoginManager.getInstance().getCreateFileUserId();
        if (TextUtils.isEmpty(artText.fontTypeface)) {
            fontFile = DirectoryManager.getInstance().createFontFile(receiver, uid, "AppFont");
        } else {
            fontFile = DirectoryManager.getInstance().createFontFile(receiver, uid, artText.fontTypeface);
            if (!fontFile.exists() || !fontFile.isFile()) {
                fontFile = DirectoryManager.getInstance().createFontFile(receiver, uid, "AppFont");
            }
        }
        // With a font file, bold and italic are imitated by fake bold and a -0.3 skew on the
        // loaded typeface. If loading throws, or no file exists, the default typeface with
        // typeStyle is used instead and fake bold and skew are turned off.
        if (fontFile.exists() && fontFile.isFile()) {
            textPaint.setFakeBoldText((artText.fontStyle & 4) != 0);
            textPaint.setTextSkewX(0 == (artText.fontStyle & 8) ? 0 : -0.3f);
            try {
                textPaint.setTypeface(Typeface.createFromFile(fontFile));
            } catch (Exception e) {
                textPaint.setFakeBoldText(false);
                textPaint.setTextSkewX(0);
                textPaint.setTypeface(Typeface.defaultFromStyle(typeStyle));
            }
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0);
            textPaint.setTypeface(Typeface.defaultFromStyle(typeStyle));
        }
        int colorBg;
        // Inverted mode draws white text, or red when colorFlag is COLOR_FLAG_RED, on a black
        // background. Normal mode draws black or red text on colour 0, a transparent background.
        if ((artText.fontStyle & 0x10) != 0) {//反色标记
            textPaint.setColor(artText.colorFlag != ArtConst.COLOR_FLAG_RED ? Color.WHITE : Color.RED);
            colorBg = Color.BLACK;
        } else {//正色
            textPaint.setColor(artText.colorFlag != ArtConst.COLOR_FLAG_RED ? Color.BLACK : Color.RED);
            colorBg = 0;
        }
        // item must be non-empty, as @Size states, because arr[0] is read below. arr[i] holds
        // twice each character's truncated width, so arr[i] >> 1 is the width and arr[i] >> 2 half
        // of it; totalLen is twice the total width.
        final int len = item.length();
        final int[] arr = new int[len];//每个字符宽度的两倍
        final float[] ratioArr = new float[len];//线段距首部的比例
        int totalLen = 0;
        int max = 0;
        for (int i = 0; i < len; i++) {
            arr[i] = (int) textPaint.measureText(String.valueOf(item.charAt(i)));
            max = Math.max(max, arr[i]);
            arr[i] <<= 1;
            totalLen += arr[i];
        }
        // ratioArr[i] is the centre of character i as a fraction of the whole width. emWidth
        // starts at w0, and each step adds half of the previous doubled width and half of the
        // current one. Example: widths 10 and 20 give arr 20 and 40, totalLen 60, and ratios 10/60
        // = 0.17 and 40/60 = 0.67, the centres 5 and 20 of a 30 px string.
        int emWidth = arr[0] >> 1;
        ratioArr[0] = (float) emWidth / 1 / totalLen;
        for (int i = 1; i < len; i++) {
            emWidth += ((arr[i - 1] >> 1) + (arr[i] >> 1));
            ratioArr[i] = (float) emWidth / 1 / totalLen;
        }
        final float textHeight = (textPaint.descent() - textPaint.ascent());
        // Adding 0.5 before truncation rounds the measured width and height to the nearest pixel.
        final int textWidth = (int) (textPaint.measureText(item) + 0.5f);
        final int textHeightTake = (int) (textHeight + 0.5f);
        final int halfBottomLen = textWidth >> 1;//底边的一半
        // rPedalPosition is the radius of a circle whose circumference equals the text width (2πr
        // = textWidth, so r = halfBottomLen / π), and it is the smallest radius used. textWidth
        // 200 gives halfBottomLen 100 and radius 31.
        final int rPedalPosition = (int) (halfBottomLen / Math.PI);//垂足
        final int offsetMode = halfBottomLen;
        final DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        // The 0..1 bulge is split into two halves, each rounded HALF_UP to two decimals. ρ rises
        // from 0 to 1 over the first half and stays at 1, while the reused bulge falls from 1 to 0
        // over the second half. Example: 0.25 gives ρ 0.5 and bulge 1, and 0.75 gives ρ 1 and
        // bulge 0.5. An input small enough for ρ to round to 0.00 behaves like 0.
        final float ρ = Float.parseFloat(df.format(Math.min(0.5f, bulge) * 2));//0~1
        bulge = Float.parseFloat(df.format(1 - Math.max(0, bulge - 0.5f) * 2));//1~0
        // umbilicus is half the chord between the arc's end points, 0.64 * H * bulge + 0.36 * H *
        // (1 - ρ) with H = halfBottomLen: it is H at input 0, 0.64H at 0.5 and 0 at 1.
        final int umbilicus = (int) (0.64f * offsetMode * bulge + offsetMode * 0.36f * (1 - ρ));
        final int big = (rPedalPosition << 1);
        // The end points sit big * ρ below the top point bottomCenter, so the arc's depth grows
        // with ρ up to twice the minimum radius.
        int offcut = textHeightTake + (int) (big * ρ);
        final Point bottomCenter = new Point(halfBottomLen, textHeightTake);
        ArtArcModel arcModel = null;
        Point pa = new Point(bottomCenter.x - umbilicus, offcut);
        Point pb = new Point(bottomCenter.x + umbilicus, pa.y);
        // The radius is that of the circle through both end points and the top point. Example: H
        // 100, minimum radius 31, big 62 and input 0.5 give umbilicus 64 and end points 62 below
        // the top, so r = (64² + 62²) / (2 * 62) ≈ 64.
        double r = calculateRadius(pa, bottomCenter, pb);
        // At input 0 the three points lie on one horizontal line, calculateRadius returns NaN, and
        // the straight-line branch runs. At input 1 the end points coincide and the radius formula
        // is also degenerate; pa.equals(pb) keeps the arc path with the minimum radius, which
        // yields a full circle.
        if (pa.equals(pb) || !Double.isNaN(r)) {//正常逻辑
            r = Math.max(Double.isNaN(r) ? 0 : r, rPedalPosition);//半径最小为 rPedalPosition
            // The centre is r below the top point, on the vertical through the middle of the text;
            // the model's angles, sweep and drawItems are filled in below.
            arcModel = new ArtArcModel(new Point(halfBottomLen, textHeightTake + (int) r), (int) r, pa, pb);
        } else {//半径无效时按直线绘制
            // In the straight fallback, outWH receives the plain text width and height and no
            // bitmap is made. Otherwise each character is centred at its ratioArr share of the
            // chord pa..pb on a one-line bitmap.
            if (null != outWH) {
                outWH[0] = textWidth;
                outWH[1] = textHeightTake;
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeightTake, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(colorBg);
            for (int i = 0; i < len; i++) {
                final float left = pa.x + (pb.x - pa.x) * ratioArr[i];
                canvas.drawText("" + item.charAt(i), left - (arr[i] >> 2), textHeightTake - textPaint.descent(), textPaint);
            }
            return bitmap;
        }
        // Both end-point angles around the centre are shifted into 0..2π; with y pointing down,
        // 90° is straight below the centre and 270° straight above it.
        arcModel.splitRadainLeft = Math.atan2(arcModel.splitPointLeft.y - arcModel.circle.y, arcModel.splitPointLeft.x - arcModel.circle.x);
        if (0 > arcModel.splitRadainLeft) {
            arcModel.splitRadainLeft += Math.PI * 2;
        }
        final double splitDegreeLeft = Math.toDegrees(arcModel.splitRadainLeft);
        arcModel.splitRadainRight = Math.atan2(arcModel.splitPointRight.y - arcModel.circle.y, arcModel.splitPointRight.x - arcModel.circle.x);
        if (0 > arcModel.splitRadainRight) {
            arcModel.splitRadainRight += Math.PI * 2;
        }
        final double splitDegreeRight = Math.toDegrees(arcModel.splitRadainRight);
        // rotateDelta is the sweep from the left end to the right end, turning clockwise as seen
        // on screen. In the example above, with centre (100, h+64), pa (36, h+62) lies at about
        // 181.8° and pb at 358.2°, so the sweep is 176.4°. With coinciding end points both angles
        // are 90° and the sweep is 360 - 0 = 360, a full circle.
        arcModel.rotateDelta = splitDegreeLeft > 180
                ? splitDegreeRight - splitDegreeLeft
                : 360 - (splitDegreeLeft - splitDegreeRight);
        // arcLength is the arc between the ends at radius r, so arcLength * ratio / radius below
        // is simply ratio times the sweep in radians.
        arcModel.arcLength = arcModel.radius * Math.toRadians(Math.abs(arcModel.rotateDelta));
        // rect starts as a vertical segment from the top of the text band down to the centre, and
        // it grows to enclose the points computed next.
        final Rect rect = new Rect();
        rect.set(arcModel.circle.x,
                textHeightTake,
                arcModel.circle.x,
                arcModel.circle.y);
        // bt is the left end pushed out by the stroke width, and lt is pushed out a further text
        // height. rt and brt are those two points turned to the right end, so all four extend rect
        // at both ends.
        Point bt = rotatePoint(arcModel.circle.x,
                arcModel.circle.y,
                (arcModel.circle.x + (int) r) + (int) textPaint.getStrokeWidth(),
                arcModel.circle.y,
                splitDegreeLeft);
        Point lt = rotatePoint(arcModel.circle.x,
                arcModel.circle.y,
                (arcModel.circle.x + (int) r + (int) textPaint.getStrokeWidth() + textHeightTake),
                arcModel.circle.y,
                splitDegreeLeft);
        Point left = new Point(bt.x, bt.y);
        Point bLeft = new Point(lt.x, lt.y);
        Point rt = rotatePoint(arcModel.circle.x,
                arcModel.circle.y,
                bt.x,
                bt.y,
                splitDegreeRight - splitDegreeLeft);
        Point right = new Point(rt.x, rt.y);
        Point brt = rotatePoint(arcModel.circle.x,
                arcModel.circle.y,
                bLeft.x,
                bLeft.y,
                splitDegreeRight - splitDegreeLeft);
        Point bRight = new Point(brt.x, brt.y);
        rect.left = Math.min(rect.left, bLeft.x);
        rect.left = Math.min(rect.left, bRight.x);
        rect.right = Math.max(rect.right, bLeft.x);
        rect.right = Math.max(rect.right, bRight.x);
        rect.bottom = Math.max(rect.bottom, left.y);
        rect.bottom = Math.max(rect.bottom, bLeft.y);
        rect.bottom = Math.max(rect.bottom, right.y);
        rect.bottom = Math.max(rect.bottom, bRight.y);
        for (int i = 0; i < len; i++) {
            final ArtArcModel.ArcItem ai = new ArtArcModel.ArcItem();
            // Each character's angle is the left angle plus its ratioArr share of the sweep: with
            // a 360° sweep starting at 90°, centres at 0.17 and 0.67 land at 150° and 330°. tmp is
            // the matching point on the circle, and tmpb, at radius r plus the stroke width,
            // widens rect.
            ai.deg = (float) Math.toDegrees(arcModel.splitRadainLeft + arcModel.arcLength * ratioArr[i] / arcModel.radius);
            final Point tmp = rotatePoint(arcModel.circle.x,
                    arcModel.circle.y,
                    arcModel.splitPointLeft.x,
                    arcModel.splitPointLeft.y,
                    ai.deg - splitDegreeLeft);
            ai.x = tmp.x;
            ai.y = tmp.y;
            ai.item = String.valueOf(item.charAt(i));
            arcModel.drawItems.add(ai);
            final Point tmpb = rotatePoint(arcModel.circle.x,
                    arcModel.circle.y,
                    left.x,
                    left.y,
                    ai.deg - splitDegreeLeft);
            rect.left = Math.min(rect.left, tmpb.x);
            rect.top = Math.min(rect.top, tmpb.y);
            rect.right = Math.max(rect.right, tmpb.x);
            rect.bottom = Math.max(rect.bottom, tmpb.y);
        }
        // innerSize holds while the radius is at most twice the minimum radius. Such arcs are
        // sized from the whole circle, 2r plus two text heights. Flatter arcs take the larger of
        // big plus a text height and rect's width, and their height comes from offcut plus stroke
        // padding.
        final boolean innerSize = (int) r <= big;
        // With outWH given, only the size is reported, null is returned and nothing is drawn.
        if (null != outWH) {
            outWH[0] = (innerSize ? (((int) r << 1) + (textHeightTake << 1)) : Math.max(big + textHeightTake, rect.width())) + (int) textPaint.getStrokeWidth();
            outWH[1] = (innerSize ? (rect.height() + textHeightTake + (int) textPaint.getStrokeWidth()) : (offcut + (int) textPaint.getStrokeWidth())) + (int) textPaint.getStrokeWidth() * 2;
            return null;
        }
        final Bitmap bitmap = Bitmap.createBitmap(
                (innerSize ? (((int) r << 1) + (textHeightTake << 1)) : Math.max(big + textHeightTake, rect.width())) + (int) textPaint.getStrokeWidth(),
                (innerSize ? (rect.height() + textHeightTake + (int) textPaint.getStrokeWidth()) : (offcut + (int) textPaint.getStrokeWidth())) + (int) textPaint.getStrokeWidth(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Colour 0 clears to transparent in normal mode; inverted mode fills black.
        canvas.drawColor(colorBg);
        // Shifts the drawing so the circle's centre x falls at the bitmap's horizontal middle.
        canvas.translate(-(arcModel.circle.x - (bitmap.getWidth() >> 1)), 0);
        for (int i = 0; i < arcModel.drawItems.size(); i++) {
            final ArtArcModel.ArcItem ai = arcModel.drawItems.get(i);
            canvas.save();
            // Each glyph is rotated about its own anchor by its angle + 90 so it stands along the
            // tangent, outside the circle, and is shifted left by half its width (arr[i] >> 2) to
            // centre it. save/restore keep the rotations from accumulating.
            canvas.rotate(ai.deg + 90, ai.x, ai.y);
            canvas.drawText(ai.item, ai.x - (arr[i] >> 2), ai.y - textPaint.descent(), textPaint);
            canvas.restore();
        }
        // Bit 1 strokes the circle at radius r, the inner edge of the glyph band, and bit 2
        // strokes it at r plus half a text height. Both use the same start and sweep as the text,
        // and the paint is set back to FILL afterwards.
        if (0 != (artText.fontStyle & 1)) {
            textPaint.setStyle(Paint.Style.STROKE);//STROKE:画笔描边 FILL:画笔内填充
            canvas.drawArc(arcModel.circle.x - (int) r,
                    arcModel.circle.y - (int) r,
                    arcModel.circle.x + (int) r,
                    arcModel.circle.y + (int) r,
                    (float) splitDegreeLeft,
                    (float) arcModel.rotateDelta,
                    false,
                    textPaint);
            textPaint.setStyle(Paint.Style.FILL);
        }
        if (0 != (artText.fontStyle & 2)) {
            textPaint.setStyle(Paint.Style.STROKE);//STROKE:画笔描边 FILL:画笔内填充
            canvas.drawArc((arcModel.circle.x - (int) r - (textHeightTake >> 1)),
                    (arcModel.circle.y - (int) r - (textHeightTake >> 1)),
                    (arcModel.circle.x + (int) r + (textHeightTake >> 1)),
                    (arcModel.circle.y + (int) r + (textHeightTake >> 1)),
                    (float) splitDegreeLeft,
                    (float) arcModel.rotateDelta,
                    false,
                    textPaint);
            textPaint.setStyle(Paint.Style.FILL);
        }
        return bitmap;
    }

    /**
     * 上弧
     *
     * @param receiver   receiver
     * @param scale      整个盒子缩放比例
     * @param parentView ArtView
     * @param item       要绘制的文字
     * @param bulge      [0,1] 弓形参数
     * @param outWH      [0] width [1] height out
     * @param artText    文本属性
     * @return 弧形Bitmap
     */
    @SuppressLint("WrongConstant")
    public static Bitmap drawArcUp(@NonNull Context receiver, float scale, @NonNull View parentView, @Size(min = 1) String item, float bulge, @Nullable int[] outWH, ArtText artText) {
        // Paint, font, colour and character measuring follow the same steps as drawArcDown. The
        // geometry is mirrored: the top point becomes the circle's lowest point, and the end
        // points rise arcDepth above it.
        final TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, artText.textSize, parentView.getResources().getDisplayMetrics()) * scale);
        textPaint.setStrokeWidth(DensityUtil.dp2px(parentView.getContext(), 1));
        textPaint.setLetterSpacing(0);
        int typeStyle = (0 == (artText.fontStyle & 4) || 0 == (artText.fontStyle & 8)) ? 0 : Typeface.BOLD_ITALIC;
        if (typeStyle == 0) {
            if ((artText.fontStyle & 4) != 0) {
                typeStyle = Typeface.BOLD;
            } else if ((artText.fontStyle & 8) != 0) {
                typeStyle = Typeface.ITALIC;
            } else {
                typeStyle = Typeface.NORMAL;
            }
        }
        File fontFile;
        String uid = LoginManager.getInstance().getCreateFileUserId();
        if (TextUtils.isEmpty(artText.fontTypeface)) {
            fontFile = DirectoryManager.getInstance().createFontFile(receiver, uid, "AppFont");
        } else {
            fontFile = DirectoryManager.getInstance().createFontFile(receiver, uid, artText.fontTypeface);
            if (!fontFile.exists() || !fontFile.isFile()) {
                fontFile = DirectoryManager.getInstance().createFontFile(receiver, uid, "AppFont");
            }
        }
        if (fontFile.exists() && fontFile.isFile()) {
            textPaint.setFakeBoldText((artText.fontStyle & 4) != 0);
            textPaint.setTextSkewX(0 == (artText.fontStyle & 8) ? 0 : -0.3f);
            try {
                textPaint.setTypeface(Typeface.createFromFile(fontFile));
            } catch (Exception e) {
                textPaint.setFakeBoldText(false);
                textPaint.setTextSkewX(0);
                textPaint.setTypeface(Typeface.defaultFromStyle(typeStyle));
            }
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0);
            textPaint.setTypeface(Typeface.defaultFromStyle(typeStyle));
        }
        int colorBg;
        if ((artText.fontStyle & 0x10) != 0) {//反色标记
            textPaint.setColor(artText.colorFlag != ArtConst.COLOR_FLAG_RED ? Color.WHITE : Color.RED);
            colorBg = Color.BLACK;
        } else {//正色
            textPaint.setColor(artText.colorFlag != ArtConst.COLOR_FLAG_RED ? Color.BLACK : Color.RED);
            colorBg = 0;
        }
        final int len = item.length();
        final int[] arr = new int[len];//每个字符宽度的两倍
        final float[] ratioArr = new float[len];//线段距首部的比例
        int totalLen = 0;
        int max = 0;
        for (int i = 0; i < len; i++) {
            arr[i] = (int) textPaint.measureText(String.valueOf(item.charAt(i)));
            max = Math.max(max, arr[i]);
            arr[i] <<= 1;
            totalLen += arr[i];
        }
        int emWidth = arr[0] >> 1;
        ratioArr[0] = (float) emWidth / 1 / totalLen;
        for (int i = 1; i < len; i++) {
            emWidth += ((arr[i - 1] >> 1) + (arr[i] >> 1));
            ratioArr[i] = (float) emWidth / 1 / totalLen;
        }
        final float textHeight = (textPaint.descent() - textPaint.ascent());
        final int textWidth = (int) (textPaint.measureText(item) + 0.5f);
        final int halfBottomLen = textWidth >> 1;//底边的一半
        // topLimit, the stroke width as a whole number, is the y of the arc's lowest point before
        // the canvas translation.
        final int topLimit = (int) (textPaint.getStrokeWidth() - 0);
        final int welt = (int) (halfBottomLen / Math.PI);
        final int offsetMode = halfBottomLen;

        final DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        final int textHeightTake = (int) (textHeight + 0.5f);
        final float ρ = Float.parseFloat(df.format(Math.min(0.5f, bulge) * 2));//0~1
        bulge = Float.parseFloat(df.format(1 - Math.max(0, bulge - 0.5f) * 2));//1~0
        final int umbilicus = (int) (0.64f * offsetMode * bulge + offsetMode * 0.36f * (1 - ρ));
        final int big = (welt << 1);
        final int arcDepth = (int) (big * ρ);
        // offcut puts the end points arcDepth above the lowest point and can be negative; the
        // canvas translation later moves the drawing back into view.
        final int offcut = topLimit - arcDepth;
        final Point bottomCenter = new Point(halfBottomLen, offcut + arcDepth);
        ArtArcModel arcModel = null;
        Point pa = new Point(halfBottomLen - umbilicus, offcut);
        Point pb = new Point(umbilicus + halfBottomLen, pa.y);
        // Same three-point radius as drawArcDown, with the same NaN and coinciding-point cases;
        // here the centre lies r above the lowest point.
        double r = calculateRadius(pa, bottomCenter, pb);

        if (pa.equals(pb) || !Double.isNaN(r)) {//正常逻辑
            r = Math.max(Double.isNaN(r) ? 0 : r, welt);//半径最小为 welt
            arcModel = new ArtArcModel(new Point(halfBottomLen, bottomCenter.y - (int) r), (int) r, pa, pb);
        } else {//半径无效时按直线绘制
            if (null != outWH) {
                outWH[0] = textWidth;
                outWH[1] = textHeightTake;
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeightTake, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(colorBg);
            for (int i = 0; i < len; i++) {
                final float left = pa.x + (pb.x - pa.x) * ratioArr[i];
                // The straight-fallback baseline is offcut + text height - descent, so the text's
                // bottom sits at offcut + text height.
                canvas.drawText("" + item.charAt(i), left - (arr[i] >> 2), offcut - textPaint.descent() + textHeightTake, textPaint);
            }
            return bitmap;
        }
        arcModel.splitRadainLeft = Math.atan2(arcModel.splitPointLeft.y - arcModel.circle.y, arcModel.splitPointLeft.x - arcModel.circle.x);
        if (0 > arcModel.splitRadainLeft) {
            arcModel.splitRadainLeft += Math.PI * 2;
        }
        final double splitDegreeLeft = Math.toDegrees(arcModel.splitRadainLeft);
        arcModel.splitRadainRight = Math.atan2(arcModel.splitPointRight.y - arcModel.circle.y, arcModel.splitPointRight.x - arcModel.circle.x);
        if (0 > arcModel.splitRadainRight) {
            arcModel.splitRadainRight += Math.PI * 2;
        }
        final double splitDegreeRight = Math.toDegrees(arcModel.splitRadainRight);
        // The sweep here runs counter-clockwise on screen, since characters step by decreasing
        // angle. Example: with the centre 64 above the lowest point, pa lies at about 178.2° and
        // pb at 1.8°, giving 176.4° through 90°. Coinciding end points both lie at 270°, giving
        // 360 - 0 = 360.
        arcModel.rotateDelta = splitDegreeLeft > 180
                ? 360 - (splitDegreeRight - splitDegreeLeft)
                : splitDegreeLeft - splitDegreeRight;
        arcModel.arcLength = arcModel.radius * Math.toRadians(Math.abs(arcModel.rotateDelta));
        final Rect rect = new Rect();
        // rect starts at the centre point and is extended only by the end-point offsets and the
        // per-character points.
        rect.set(arcModel.circle.x,
                arcModel.circle.y,
                arcModel.circle.x,
                arcModel.circle.y);
        Point bt = rotatePoint(arcModel.circle.x,
                arcModel.circle.y,
                (arcModel.circle.x + (int) r) + (int) textPaint.getStrokeWidth(),
                arcModel.circle.y,
                splitDegreeLeft);
        Point lt = rotatePoint(arcModel.circle.x,
                arcModel.circle.y,
                (arcModel.circle.x + (int) r + textHeightTake + (int) textPaint.getStrokeWidth()),
                arcModel.circle.y,
                splitDegreeLeft);
        Point left = new Point(bt.x, bt.y);
        Point bLeft = new Point(lt.x, lt.y);
        Point rt = rotatePoint(arcModel.circle.x,
                arcModel.circle.y,
                bt.x,
                bt.y,
                splitDegreeRight - splitDegreeLeft);
        Point right = new Point(rt.x, rt.y);
        Point brt = rotatePoint(arcModel.circle.x,
                arcModel.circle.y,
                bLeft.x,
                bLeft.y,
                splitDegreeRight - splitDegreeLeft);
        Point bRight = new Point(brt.x, brt.y);
        rect.left = Math.min(rect.left, left.x);
        rect.left = Math.min(rect.left, bLeft.x);
        rect.top = Math.min(rect.top, left.y);
        rect.top = Math.min(rect.top, bLeft.y);
        rect.top = Math.min(rect.top, right.y);
        rect.top = Math.min(rect.top, bRight.y);
        rect.right = Math.max(rect.right, right.x);
        rect.right = Math.max(rect.right, bRight.x);
        for (int i = 0; i < len; i++) {
            final ArtArcModel.ArcItem ai = new ArtArcModel.ArcItem();
            // Angles decrease from the left end by each ratioArr share of the sweep, so the
            // characters run from left to right through the lowest point.
            ai.deg = (float) Math.toDegrees(arcModel.splitRadainLeft - arcModel.arcLength * ratioArr[i] / arcModel.radius);
            final Point tmp = rotatePoint(arcModel.circle.x,
                    arcModel.circle.y,
                    arcModel.splitPointLeft.x,
                    arcModel.splitPointLeft.y,
                    ai.deg - splitDegreeLeft);
            ai.x = tmp.x;
            ai.y = tmp.y;
            ai.item = String.valueOf(item.charAt(i));
            arcModel.drawItems.add(ai);
            final Point tmpb = rotatePoint(arcModel.circle.x,
                    arcModel.circle.y,
                    left.x,
                    left.y,
                    ai.deg - splitDegreeLeft);
            rect.left = Math.min(rect.left, tmpb.x);
            rect.top = Math.min(rect.top, tmpb.y);
            rect.right = Math.max(rect.right, tmpb.x);
            rect.bottom = Math.max(rect.bottom, tmpb.y);
        }
        final boolean innerSize = (int) r <= big;
        if (null != outWH) {
            outWH[0] = (innerSize ? (((int) r << 1) + (textHeightTake << 1)) : Math.max(big + textHeightTake, rect.width())) + (int) textPaint.getStrokeWidth();
            // Flatter arcs take their height from the arc depth plus one text height plus stroke
            // padding.
            outWH[1] = (innerSize ? (rect.height() + textHeightTake + (int) textPaint.getStrokeWidth()) : ((int) textPaint.getStrokeWidth() + (arcDepth + textHeightTake))) + (int) textPaint.getStrokeWidth() * 2;
            return null;
        }
        final Bitmap bitmap = Bitmap.createBitmap(
                (innerSize ? (((int) r << 1) + (textHeightTake << 1)) : Math.max(big + textHeightTake, rect.width())) + (int) textPaint.getStrokeWidth(),
                (innerSize ? (rect.height() + textHeightTake + (int) textPaint.getStrokeWidth()) : ((int) textPaint.getStrokeWidth() + (arcDepth + textHeightTake))) + (int) textPaint.getStrokeWidth() * 2,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(colorBg);
        // For tight arcs the vertical shift reduces to -rect.top, bringing the highest extent to y
        // 0. Otherwise it is arcDepth, which moves the end points from offcut down to topLimit.
        canvas.translate(-(arcModel.circle.x - (bitmap.getWidth() >> 1)), innerSize ? arcDepth - (rect.top + arcDepth) : arcDepth);
        for (int i = 0; i < arcModel.drawItems.size(); i++) {
            final ArtArcModel.ArcItem ai = arcModel.drawItems.get(i);
            canvas.save();
            // Rotating by angle - 90 and placing the baseline one text height minus descent past
            // the anchor puts each glyph in the band from radius r to about r plus a text height.
            canvas.rotate(ai.deg - 90, ai.x, ai.y);
            canvas.drawText(ai.item, ai.x - (arr[i] >> 2), ai.y + textHeightTake - textPaint.descent(), textPaint);
            canvas.restore();
        }
        // Bit 1 strokes the outer edge of the glyph band, at r plus a text height, and bit 2 its
        // middle. Both sweep by -rotateDelta to follow the decreasing angles.
        if (0 != (artText.fontStyle & 1)) {
            textPaint.setStyle(Paint.Style.STROKE);//STROKE:画笔描边 FILL:画笔内填充
            canvas.drawArc((arcModel.circle.x - (int) r - textHeightTake),
                    (arcModel.circle.y - (int) r - textHeightTake),
                    (arcModel.circle.x + (int) r + textHeightTake),
                    (arcModel.circle.y + (int) r + textHeightTake),
                    (float) splitDegreeLeft,
                    -(float) arcModel.rotateDelta,
                    false,
                    textPaint);
            textPaint.setStyle(Paint.Style.FILL);
        }
        if (0 != (artText.fontStyle & 2)) {
            textPaint.setStyle(Paint.Style.STROKE);//STROKE:画笔描边 FILL:画笔内填充
            canvas.drawArc((arcModel.circle.x - (int) r - (textHeightTake >> 1)),
                    (arcModel.circle.y - (int) r - (textHeightTake >> 1)),
                    (arcModel.circle.x + (int) r + (textHeightTake >> 1)),
                    (arcModel.circle.y + (int) r + (textHeightTake >> 1)),
                    (float) splitDegreeLeft,
                    -(float) arcModel.rotateDelta,
                    false,
                    textPaint);
            textPaint.setStyle(Paint.Style.FILL);
        }
        return bitmap;
    }

    /**
     * 计算三点所在圆的半径
     */
    protected static double calculateRadius(Point start, Point middle, Point end) {
        // Solves the two perpendicular-bisector equations, firstDx * cx + firstDy * cy = now and
        // secondDx * cx + secondDy * cy = next, by Cramer's rule for the circumcentre, then
        // returns its distance to start. Subtraction binds before the shift, so firstDx is 2 *
        // (middle.x - start.x).
        double middleXSquare = Math.pow(middle.x, 2);
        double middleYSquare = Math.pow(middle.y, 2);
        float firstDx = middle.x - start.x << 1;
        float firstDy = middle.y - start.y << 1;
        double now = middleXSquare + middleYSquare - start.x * start.x - start.y * start.y;
        float secondDx = end.x - middle.x << 1;
        float secondDy = end.y - middle.y << 1;
        double next = Math.pow(end.x, 2) + Math.pow(end.y, 2) - middleXSquare - middleYSquare;
        // det is zero for collinear points. For three points on one horizontal line both
        // numerators are zero as well and the result is NaN, which the arc methods treat as a
        // straight line. Example: (0,0), (1,1), (2,0) give det 8, centre (1,0) and radius 1.
        double det = firstDy * secondDx - secondDy * firstDx;
        return Math.sqrt(Math.pow((firstDy * next - secondDy * now) / det - start.x, 2)
                + Math.pow((secondDx * now - firstDx * next) / det - start.y, 2));
    }

    /**
     * 绕一个点旋转
     *
     * @param centerX        旋转点x
     * @param centerY        旋转点y
     * @param rotatePointX   旋转点的对象x
     * @param rotatePointY  旋转点的对象y
     * @param rotateDegree   旋转角度
     * @return 旋转后的点
     */
    protected static Point rotatePoint(int centerX, int centerY, int rotatePointX, int rotatePointY, double rotateDegree) {
        //设半径r大小，为旋转圆心,则Sx-Rx=r*cos（角度）即rotatePoint.x-rotateCenter.x = r * cosRotate;
        final double rotate = (rotateDegree * Math.PI / 180);
        // Rotates the offset from the centre; with screen y pointing down, a positive angle turns
        // clockwise as seen. Results are truncated, not rounded: (10,0) about (0,0) by 90° gives
        // (0,10) because the tiny cosine term truncates to 0, 45° gives (7,7) from 7.07, and a
        // value like 9.9999 becomes 9.
        final Point ap = new Point();
        //Sx=Rx+Cx-Cx=r*cos（原始角度+旋转角度）+Rx-Cx=（r*cos（原始角度）+Rx)*cos（旋转角度）-r*sin（原始角度）*sin（旋转角度）+Cx-Cx，
        //r*cos（原始角度）+Rx即为Sx，r*sin（原始角度）即为Sx-Rx
        ap.x = (int) ((rotatePointX - centerX) * Math.cos(rotate) - (rotatePointY - centerY)
                * Math.sin(rotate) + centerX);
        //Sy=Ry+Cy-Cy=r*sin（原始角度+旋转角度）+Ry-Cy=（r*cos（原始角度）+Rx)*sin（旋转角度）+r*sin（原始角度）*cos（旋转角度）+Ry-Cy，
        ap.y = (int) ((rotatePointX - centerX) * Math.sin(rotate) + (rotatePointY - centerY)
                * Math.cos(rotate) + centerY);
        return ap;
    }

    public static boolean pointInRect(float targetX, float targetY, PointF[] polygon) {
        // Ray casting: counts polygon edges crossed by a ray from the target toward +x, and an odd
        // count means inside. The modulo joins the last vertex back to the first, and an empty
        // array gives 0 crossings and false. Example: square (0,0), (10,0), (10,10), (0,10) with
        // target (5,5): the edge at x 10 is crossed and the one at x 0 is not, so the count is 1,
        // inside.
        int nCount = polygon.length;
        int nCross = 0;
        for (int i = 0; i < nCount; i++) {
            PointF p1 = polygon[i];
            PointF p2 = polygon[(i + 1) % nCount];
            // Skipping edges with equal y also keeps p2.y - p1.y below from being zero.
            if (p1.y == p2.y || targetY < Math.min(p1.y, p2.y) || targetY > Math.max(p1.y, p2.y)) {
                continue;// 水平边或不跨越该高度的边
            }
            // Linear interpolation gives the x where the edge meets the horizontal line y =
            // targetY.
            double x = (double) (targetY - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;// 水平线交点,记录交点的个数
            if (x > targetX) {
                nCross++;
            }
        }
        return (nCross % 2 == 1);
    }

    /**
     * 校验拼接后的内容是否符合条码格式
     */
    public static boolean checktext(BarcodeFormat format, ArrayList<String> textBox) {
        // Checks the concatenation of all parts, so the format rule applies to the joined text and
        // not to each part alone.
        return checktext(format, appendString(textBox));
    }

    public static String appendString(ArrayList<String> textBox) {
        // A null or empty list gives an empty string; StringBuilder appends a null element as the
        // text "null".
        if (CollectionUtil.isNullOrEmpty(textBox)) {
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        for (String s : textBox) {
            builder.append(s);
        }
        return builder.toString();
    }

    /**
     * 校验内容是否符合条码格式
     */
    public static boolean checktext(BarcodeFormat format, String content) {
        // Returns false for a null format and for any format without a pattern below, such as
        // QR_CODE or DATA_MATRIX. matches() tests the whole content, not a prefix.
        if (null == format) {
            return false;
        }
        Pattern pattern;
        switch (format) {
            case CODE_128:
                // CODE_128 accepts letters, digits, space and a fixed set of punctuation, in any
                // number, so empty content passes.
                pattern = Pattern.compile("^[A-Za-z0-9 ^%&'*;=?$+#\\(\\)\\!:/@+\\.<>\\,\\|\\[\\]\\- _ \\{ \\} ~ \\\\ \\x22]*");
                break;
            case CODE_39:
            case CODE_93:
                // CODE_39 and CODE_93 accept upper-case letters, digits, whitespace and - % $ . +
                // / *, at least one character. A12345 passes; a12345 fails on the lower-case
                // letter.
                pattern = Pattern.compile("^[0-9A-Z-%$.+/\\s*]+$");
                break;
            case EAN_8:
            case EAN_13:
            case UPC_A:
            case UPC_E:
                // The EAN and UPC formats, and ITF below, accept digits only. No length or
                // check-digit test is made here, and an empty string passes.
                pattern = Pattern.compile("[0-9]*");
                break;
            case ITF:
                pattern = Pattern.compile("^[0-9]*");
                break;
            default:
                pattern = null;
                break;
        }
        if (null == pattern) {
            return false;
        }
        return pattern.matcher(content).matches();
    }

    /**
     * 检查子控件数量是否超出上限
     */
    public static boolean checkSubViewCount(ViewGroup group) {
        // Returns false with a toast once the group holds 107 or more children; a group of 106
        // still passes.
        if (group.getChildCount() >= 107) {
            TS.showToast(group.getContext(), group.getContext().getString(R.string.editing_dashboard_too_much));
            return false;
        }
        return true;
    }

    /**
     * Base type of the editor items that the factories below build and that convertOCRToArtList
     * collects, including ArtText, ArtBarCode and ArtQrCode. It holds position, size, rotation,
     * selection, lock, colour and creation flags plus the undo/redo id; concrete subclasses supply
     * deepCopy and the Parcelable methods, which Obj leaves abstract.
     */
    public static abstract class Obj implements Parcelable {

        /**
         * Values for createType; every factory here sets CRATE_TYPE_MANUAL, which is also the
         * field default.
         */
        public static final int CRATE_TYPE_MANUAL = -1;//手动
        public static final int CREATE_TYPE_AUTO = 1;//自动创建

        public static final long INTERVAL_CLICK = 2000;//点击间隔

        /**
         * Set from LinkedStepOperator.getGenerateId() by generateData and by every factory in
         * ArtDefault.
         */
        public long linkedTransationId;//撤销重做要用到的链式id节点
        public long linkedTransationStamp;//撤销重做链式节点的时间戳
        public int attrIndex = 0;

        public int cacheFixedLeft;
        public int cacheFixedTop;
        public int cacheFixedRight;
        public int cacheFixedBottom;
        public int rotateDegree;//旋转角度
        public int rotateMinX;//最小x
        public int rotateMinY;//最小y
        public int rotateMaxX;//最大x
        public int rotateMaxY;//最大y

        /**
         * convertOCRToArtList fills these from OCR boxes multiplied by the image aspect ratio and
         * divided by the editor scale; the factories use small defaults such as 30 x 30 for a
         * shape.
         */
        public float width;//宽
        public float height;//高
        public float startX;//起始x
        public float startY;//起始y

        /**
         * Defaults to 1; generateIcon and generateImage overwrite it with ArtConst image types.
         */
        public int type = 1;

        public int anchor = ArtConst.ANCHOR_CENTER;
        public boolean isLocked;
        public boolean isSelected = false;
        public boolean isMultiSelected = false;//是否被多选
        public boolean isVIP;
        public boolean isPreview;//是否仅预览
        public int resourceId;//资源ID

        public int colorFlag = 0;//颜色标记
        public int createType = CRATE_TYPE_MANUAL;//创建方式

        /**
         * 实现深度拷贝
         *
         * @param <T> 返回对象本身的类型
         * @return 对象本身
         */
        public abstract <T extends Obj> T deepCopy();

        /**
         * 判断是否包含VIP内容
         *
         * @return
         */
        public boolean containsVIP() {
            // Every containsVIP* check returns false here, so a subclass that does not override
            // one is treated as free of that content.
            return false;
        }

        /**
         * 序列号进制属性
         *
         * @return 是否有VIP序列号进制属性
         */
        public boolean containsVIPSerialHex() {
            return false;
        }

        /**
         * 动态属性
         *
         * @return
         */
        public boolean containsVIPDateLive() {
            return false;
        }

        /**
         * 字体属性
         *
         * @return
         */
        public boolean containsVIPFont() {
            return false;
        }

        /**
         * 判断是否有VIP图标
         *
         * @return 是否有VIP图标
         */
        public boolean containsVIPIcon() {
            return false;
        }

        /**
         * 判断是否有VIP艺术字
         *
         * @return 是否有VIP艺术字
         */
        public boolean containsVIPTextArc() {
            return false;
        }
    }

    /**
     * 转换OCR模型为Art模型
     *
     * @param scale       编辑器缩放比例
     * @param uw          图片原始宽
     * @param uh          图片原始高
     * @param ocrBaseData 模型实体
     * @return 艺术对象结果集
     * @see OcrParseModel
     */
    @Deprecated
    public static ArrayList<Obj> convertOCRToArtList(float scale, int uw, int uh, OcrParseModel ocrBaseData, @NonNull LinkedStepOperator linkedStepOperator) {
        // The count only sizes the list; the loop runs over wordResults.size().
        final int len = ocrBaseData.getWordsResultNum();
        final ArrayList<Obj> objs = new ArrayList<>(len);
        final List<OcrParseModel.OcrWordsResult> wordResults = ocrBaseData.getWordsResult();
        //坐标修正比例
        final float ratio = uw > 0 ? uw / (float) 1 / (uh > 0 ? uh : 1) : 1;
        for (int i = 0; i < wordResults.size(); i++) {
            OcrParseModel.OcrWordsResult item = wordResults.get(i);
            OcrParseModel.OcrLocation location = item.getLocation();
            String words = item.getWords();
            String codeType = item.getCodeType();
            //相同word去重合对象
            if ("text".equals(codeType)) {
                // A text result is dropped when any result with the same words has a non-text
                // codeType, so content already present as a code is not added again as text.
                boolean isExistText = false;
                //是否已有相同内容的码对象
                for (OcrParseModel.OcrWordsResult m : wordResults) {
                    if (m.getWords().equals(words)
                            && !"text".equals(m.getCodeType())) {
                        isExistText = true;
                        break;
                    }
                }
                if (!isExistText) {
                    // generateText supplies the defaults and a new id; geometry is then
                    // overwritten from the OCR box.
                    ArtText artText = generateText(linkedStepOperator, words);
                    artText.startX = location.getLeft() * ratio / scale;
                    artText.startY = location.getTop() * ratio / scale;
                    artText.width = location.getWidth() * ratio / scale;
                    artText.height = location.getHeight() * ratio / scale;
                    // textSize uses the box's raw pixel height, before ratio and scale, converted
                    // to points and clamped to 3..100.
                    artText.textSize = DensityUtil.px2pt(App.getInstance(), location.getHeight());
                    artText.textSize = Math.max(3, artText.textSize);
                    artText.textSize = Math.min(100, artText.textSize);
                    objs.add(artText);
                }
            } else if ("CODE39".equals(codeType) || "CODE93".equals(codeType) || "CODE128".equals(codeType) || "EAN8".equals(codeType) || "EAN13".equals(codeType) || "I25".equals(codeType)) {
                ArtBarCode artBarCode = new ArtBarCode();
                artBarCode.linkedTransationId = linkedStepOperator.getGenerateId();
                artBarCode.width = location.getWidth() * ratio / scale;
                artBarCode.height = location.getHeight() * ratio / scale;
                artBarCode.startX = location.getLeft() * ratio / scale;
                artBarCode.startY = location.getTop() * ratio / scale;
                artBarCode.isOcrMode = true;
                artBarCode.textSize = 6;
                // textBox uses the same three slots as the factories: empty, content, empty. An
                // empty or missing word leaves the middle slot empty.
                artBarCode.textBox = new ArrayList<>();
                artBarCode.textBox.add("");
                if (TextUtils.isEmpty(words)) {
                    artBarCode.textBox.add("");
                } else {
                    artBarCode.textBox.add(words);
                }
                artBarCode.textBox.add("");
                // CODE39, CODE93, EAN8 and EAN13 map to their own BarcodeFormat, while CODE128 and
                // I25 both reach the default branch and become CODE_128.
                switch (codeType) {
                    case "CODE39":
                        artBarCode.formatStr = BarcodeFormat.CODE_39.toString();
                        break;
                    case "EAN8":
                        artBarCode.formatStr = BarcodeFormat.EAN_8.toString();
                        break;
                    case "EAN13":
                        artBarCode.formatStr = BarcodeFormat.EAN_13.toString();
                        break;
                    case "CODE93":
                        artBarCode.formatStr = BarcodeFormat.CODE_93.toString();
                        break;
                    default:
                        artBarCode.formatStr = BarcodeFormat.CODE_128.toString();
                        break;
                }
                objs.add(artBarCode);
            } else if ("QRCODE".equals(codeType) || "DATABAR".equals(codeType)) {
                ArtQrCode artQrCode = new ArtQrCode();
                artQrCode.linkedTransationId = linkedStepOperator.getGenerateId();
                artQrCode.width = location.getWidth() * ratio / scale;
                artQrCode.height = location.getHeight() * ratio / scale;
                artQrCode.startX = location.getLeft() * ratio / scale;
                artQrCode.startY = location.getTop() * ratio / scale;
                artQrCode.textBox = new ArrayList<>();
                artQrCode.textBox.add("");
                if (TextUtils.isEmpty(words)) {
                    artQrCode.textBox.add("");
                } else {
                    artQrCode.textBox.add(words);
                }
                artQrCode.textBox.add("");
                // DATABAR results are stored as DATA_MATRIX; a codeType matching none of these
                // branches adds nothing to the list.
                if ("QRCODE".equals(codeType)) {
                    artQrCode.formatStr = BarcodeFormat.QR_CODE.toString();
                } else {
                    artQrCode.formatStr = BarcodeFormat.DATA_MATRIX.toString();
                }
                objs.add(artQrCode);
            }
        }
        return objs;
    }

    /**
     * 生成默认文本对象 附带数据
     *
     * @param linkedStepOperator 链式节点事务管理器
     * @param data               字符
     * @return 艺术字文本对象
     */
    public static ArtText generateText(LinkedStepOperator linkedStepOperator, String data) {
        // Order matters below: arcAnchorX/Y read startX, startY and width, anchor reads artStyle,
        // and customDate/customTime index the format lists with dateFormatIndex/timeFormatIndex,
        // so those fields must be set first.
        final ArtText newArtText = new ArtText();
        newArtText.linkedTransationId = linkedStepOperator.getGenerateId();
        newArtText.startX = 0;
        newArtText.startY = 0;
        newArtText.width = 30;
        newArtText.textSize = 8;
        newArtText.letterSpacing = 0;
        newArtText.fitAutoScaleX = 1;
        newArtText.fitAutoScaleY = 1;
        newArtText.isLocked = false;
        newArtText.rotateDegree = 0;
        newArtText.colorFlag = 0;
        newArtText.createType = Obj.CRATE_TYPE_MANUAL;
        newArtText.textBox = new ArrayList<>();
        newArtText.textBox.add("");
        // Inserting at index 1 of a one-element list appends, giving the slots empty, content,
        // empty; null data puts the input hint string in the middle slot.
        newArtText.textBox.add(1, null == data ? App.getInstance().getString(R.string.art_input_hint) : data);
        newArtText.textBox.add("");
        newArtText.fontTypeface = "AppFont";
        newArtText.radix = 1;
        newArtText.alignStyle = 1;
        newArtText.timeEnum = 0;
        newArtText.dateFormatIndex = 1;
        newArtText.timeFormatIndex = 1;

        // Stepping defaults, repeat 1, offset 1, page 1 and empty prefix, value and suffix, match
        // those in the barcode and QR factories except for stepValue.
        newArtText.stepRepeat = 0x0001;
        newArtText.stepVarType = 0;
        newArtText.stepOffset = 1;
        newArtText.stepPage = 0x0001;
        newArtText.stepPrefix = "";
        newArtText.stepValue = "";
        newArtText.stepSuffix = "";

        newArtText.dateYearOffset = 0;
        newArtText.dateMonthOffset = 0;
        newArtText.dateDayOffset = 0;

        newArtText.timeHourOffset = 0;
        newArtText.timeMinutesOffset = 0;
        newArtText.timeSecondOffset = 0;
        newArtText.excelShowTableHeader = false;
        newArtText.arcPercent = 0.5f;//默认艺术字饱满程度
        // The arc anchor starts at the middle of the top edge: 0 + 30 / 2 = 15.
        newArtText.arcAnchorX = newArtText.startX + newArtText.width / 2;//默认艺术字弧锚点
        newArtText.arcAnchorY = newArtText.startY;//默认艺术字弧锚点

        newArtText.artStyle = 0;
        // With artStyle 0 this yields ANCHOR_CENTER; ANCHOR_CENTER_H applies only when artStyle is
        // 2.
        newArtText.anchor = newArtText.artStyle == 2 ? ArtConst.ANCHOR_CENTER_H : ArtConst.ANCHOR_CENTER;

        newArtText.showCustomDate = false;
        newArtText.customDate = ArtConst.dateFormatList[newArtText.dateFormatIndex];
        newArtText.showCustomTime = false;
        newArtText.customTime = ArtConst.timeFormatList[newArtText.timeFormatIndex];
        return newArtText;
    }

    /**
     * 默认条形码
     *
     * @param linkedStepOperator 链式节点事务管理器
     * @return 条形码对象
     */
    public static ArtBarCode generateBarcode(LinkedStepOperator linkedStepOperator) {
        // The default barcode is CODE_128 with content A12345, which passes the CODE_128 pattern
        // in checktext; stepValue holds the same content.
        final ArtBarCode newArtBarCode = new ArtBarCode();
        newArtBarCode.linkedTransationId = linkedStepOperator.getGenerateId();
        newArtBarCode.textBox = new ArrayList<>();
        newArtBarCode.textBox.add("");
        newArtBarCode.textBox.add("A12345");
        newArtBarCode.textBox.add("");
        newArtBarCode.setBarCodeFormat(BarcodeFormat.CODE_128);
        newArtBarCode.type = 1;
        newArtBarCode.dateFormatIndex = 7;
        newArtBarCode.timeFormatIndex = 0;

        newArtBarCode.stepRepeat = 0x0001;
        newArtBarCode.stepVarType = 0;
        newArtBarCode.stepOffset = 1;
        newArtBarCode.stepPage = 0x0001;
        newArtBarCode.stepPrefix = "";
        newArtBarCode.stepValue = "A12345";
        newArtBarCode.stepSuffix = "";

        newArtBarCode.dateYearOffset = 0;
        newArtBarCode.dateMonthOffset = 0;
        newArtBarCode.dateDayOffset = 0;

        newArtBarCode.timeHourOffset = 0;
        newArtBarCode.timeMinutesOffset = 0;
        newArtBarCode.timeSecondOffset = 0;
        newArtBarCode.fontTypeface = "AppFont";
        newArtBarCode.letterSpacing = 0;
        newArtBarCode.textSize = 7;
        newArtBarCode.rotateDegree = 0;
        newArtBarCode.isLocked = false;
        newArtBarCode.width = 20;
        newArtBarCode.height = 10;
        newArtBarCode.startX = 0;
        newArtBarCode.startY = 0;
        newArtBarCode.colorFlag = 0;
        newArtBarCode.excelShowTableHeader = false;
        newArtBarCode.createType = Obj.CRATE_TYPE_MANUAL;
        newArtBarCode.scaleStyle = 1;
        newArtBarCode.radix = 1;
        newArtBarCode.alignStyle = 2;
        newArtBarCode.textPosition = 0;

        newArtBarCode.timeEnum = 0;

        newArtBarCode.showCustomDate = false;
        newArtBarCode.customDate = ArtConst.dateFormatList[4];
        newArtBarCode.showCustomTime = false;
        newArtBarCode.customTime = ArtConst.timeFormatList[1];

        return newArtBarCode;
    }

    /**
     * 默认形状对象
     *
     * @param linkedStepOperator 链式节点事务管理器
     * @return 形状对象
     */
    public static ArtShape generateShape(LinkedStepOperator linkedStepOperator) {
        // A 30 x 30 shape with shapeStyle 1, strokeStyle 1, dash index 0, no corner rounding and
        // border width 1; unlike the code factories it sets no textBox.
        final ArtShape newShape = new ArtShape();
        newShape.linkedTransationId = linkedStepOperator.getGenerateId();
        newShape.shapeStyle = 1;
        newShape.strokeStyle = 1;
        newShape.dashStyleIndex = 0;
        newShape.cornerPercent = 0;
        newShape.width = 30;
        newShape.height = 30;
        newShape.borderWidth = 1;
        newShape.startX = 0;
        newShape.startY = 0;
        newShape.colorFlag = 0;

        return newShape;
    }

    /**
     * 默认二维码对象
     *
     * @param linkedStepOperator 链式节点事务管理器
     * @return 二维码对象
     */
    public static ArtQrCode generateQrcode(LinkedStepOperator linkedStepOperator) {
        // Follows generateBarcode's settings except for the QR_CODE format, a 10 x 10 size,
        // textPosition 2 and customDate taken from index 1 of the date list.
        final ArtQrCode newArtQrcode = new ArtQrCode();
        newArtQrcode.linkedTransationId = linkedStepOperator.getGenerateId();
        newArtQrcode.textBox = new ArrayList<>();
        newArtQrcode.textBox.add("");
        newArtQrcode.textBox.add("A12345");
        newArtQrcode.textBox.add("");
        newArtQrcode.setBarCodeFormat(BarcodeFormat.QR_CODE);
        newArtQrcode.type = 1;
        newArtQrcode.dateFormatIndex = 7;
        newArtQrcode.timeFormatIndex = 0;

        newArtQrcode.stepRepeat = 0x0001;
        newArtQrcode.stepVarType = 0;
        newArtQrcode.stepOffset = 1;
        newArtQrcode.stepPage = 0x0001;
        newArtQrcode.stepPrefix = "";
        newArtQrcode.stepValue = "A12345";
        newArtQrcode.stepSuffix = "";

        newArtQrcode.dateYearOffset = 0;
        newArtQrcode.dateMonthOffset = 0;
        newArtQrcode.dateDayOffset = 0;

        newArtQrcode.timeHourOffset = 0;
        newArtQrcode.timeMinutesOffset = 0;
        newArtQrcode.timeSecondOffset = 0;
        newArtQrcode.rotateDegree = 0;
        newArtQrcode.isLocked = false;
        newArtQrcode.width = 10;
        newArtQrcode.height = 10;
        newArtQrcode.startX = 0;
        newArtQrcode.startY = 0;
        newArtQrcode.colorFlag = 0;
        newArtQrcode.excelShowTableHeader = false;
        newArtQrcode.createType = Obj.CRATE_TYPE_MANUAL;

        newArtQrcode.radix = 1;
        newArtQrcode.alignStyle = 2;
        newArtQrcode.scaleStyle = 1;
        newArtQrcode.textPosition = 2;
        newArtQrcode.textSize = 7;
        newArtQrcode.fontTypeface = "AppFont";

        newArtQrcode.timeEnum = 0;

        newArtQrcode.showCustomDate = false;
        newArtQrcode.customDate = ArtConst.dateFormatList[1];
        newArtQrcode.showCustomTime = false;
        newArtQrcode.customTime = ArtConst.timeFormatList[1];

        return newArtQrcode;
    }

    /**
     * 默认图片对象，icon写入用
     *
     * @param linkedStepOperator 链式节点事务管理器
     * @return 图片对象，icon写入用
     */
    public static ArtImage generateIcon(LinkedStepOperator linkedStepOperator) {
        // Icon and picture defaults differ only in type, TYPE_IMAGE_ICON here; both are 10 x 10 at
        // the origin with colorMode 2, shake 100, bright 0, contrast 50, saturation 50 and dither
        // 100.
        final ArtImage icon = new ArtImage();
        icon.linkedTransationId = linkedStepOperator.getGenerateId();
        icon.startX = 0;
        icon.startY = 0;
        icon.width = 10;
        icon.height = 10;
        icon.type = ArtConst.TYPE_IMAGE_ICON;
        icon.colorMode = 2;
        icon.shakeValue = 100;
        icon.brightValue = 0;
        icon.contrastValue = 50;
        icon.saturValue = 50;
        icon.colorFlag = 0;
        icon.ditherValue = 100;
        return icon;
    }

    /**
     * 默认图片对象
     *
     * @param linkedStepOperator 链式节点事务管理器
     * @return 图片对象
     */
    public static ArtImage generateImage(LinkedStepOperator linkedStepOperator) {
        final ArtImage newArtImage = new ArtImage();
        newArtImage.linkedTransationId = linkedStepOperator.getGenerateId();
        newArtImage.startX = 0;
        newArtImage.startY = 0;
        newArtImage.width = 10;
        newArtImage.height = 10;
        // TYPE_IMAGE_PICTURE is the only setting that differs from generateIcon.
        newArtImage.type = ArtConst.TYPE_IMAGE_PICTURE;
        newArtImage.colorMode = 2;
        newArtImage.shakeValue = 100;
        newArtImage.brightValue = 0;
        newArtImage.contrastValue = 50;
        newArtImage.saturValue = 50;
        newArtImage.colorFlag = 0;
        newArtImage.ditherValue = 100;
        return newArtImage;
    }

    /**
     * 默认线段对象
     *
     * @param linkedStepOperator 链式节点事务管理器
     * @return 线段对象
     */
    public static ArtLine generateLine(LinkedStepOperator linkedStepOperator) {
        // Lines use ANCHOR_LINE instead of the default ANCHOR_CENTER and get width 20, lineSize
        // 0.5, dash index 0 and a start y of 3, with no height set.
        final ArtLine newArtLine = new ArtLine();
        newArtLine.linkedTransationId = linkedStepOperator.getGenerateId();
        newArtLine.anchor = ArtConst.ANCHOR_LINE;
        newArtLine.width = 20;
        newArtLine.lineSize = 0.5f;
        newArtLine.dashStyleIndex = 0;
        newArtLine.lineType = 0;
        newArtLine.startX = 0;
        newArtLine.startY = 3;
        newArtLine.colorFlag = 0;
        return newArtLine;
    }
}
