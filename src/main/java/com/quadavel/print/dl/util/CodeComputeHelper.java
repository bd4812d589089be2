/*
 * Snaps a barcode's dragged width to one of five preset widths. Each preset is a module width in
 * millimetres times a pixel-per-millimetre ratio times a per-format module count. getInstance
 * keeps one lazily built helper, and the ratio passed on later calls is ignored. The
 * prepareTotalPxWidthArray methods must be called to change format or ratio before getTargetWidth
 * is used.
 */
package com.quadavel.print.dl.util;

import com.google.zxing.BarcodeFormat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CodeComputeHelper {
    public static CodeComputeHelper mHelper;
    /**
     * Module widths in millimetres, which getMmToPxArray turns into pixels by multiplying by
     * ratio.
     */
    private static final double[] millScopeArray = new double[]{0.13, 0.25, 0.38, 0.50, 0.63};
    /**
     * Static and shared, so every caller sees the targets from the last prepare call.
     */
    private static final double[] targetWidthArray = new double[millScopeArray.length];
    private double[] mmToPxArray;
    private BarcodeFormat currentFormat;
    /**
     * A width at or above 80% of the next larger target snaps up to it.
     */
    private final double THRESHOLD = 0.8;

    public static final int ACTION_DRAG_IDLE = 0;
    public static final int ACTION_DRAG_LEFT = 1;
    public static final int ACTION_DRAG_RIGHT = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionDrag {
    }

    private CodeComputeHelper(float ratio) {
        currentFormat = BarcodeFormat.CODE_128;
        prepareTotalPxWidthArray(ratio, currentFormat);
    }

    /**
     * ratio only matters on the first call, which builds the CODE_128 targets.
     */
    public static CodeComputeHelper getInstance(float ratio) {
        if (mHelper == null) {
            synchronized (CodeComputeHelper.class) {
                if (mHelper == null) {
                    mHelper = new CodeComputeHelper(ratio);
                }
            }
        }
        return mHelper;
    }

    public static double[] getMmToPxArray(float ratio) {
        double[] target = new double[millScopeArray.length];
        for (int i = 0; i < millScopeArray.length; i++) {
            target[i] = millScopeArray[i] * ratio;
        }
        return target;
    }

    /**
     * Example: CODE_128 at ratio 8 gives 0.13*8*128 = 133.12 and 0.25*8*128 = 256, up to 645.12.
     * CODE_39 and ITF keep a count of 1, so their targets are the plain per-module pixel widths.
     */
    public void prepareTotalPxWidthArray(float ratio, BarcodeFormat format) {
        mmToPxArray = getMmToPxArray(ratio);
        currentFormat = format;
        int moduleCount = 1;
        // Module counts per format; any other format keeps moduleCount 1.
        if (format == BarcodeFormat.CODE_128) {
            moduleCount *= 128;
        } else if (format == BarcodeFormat.CODE_93) {
            moduleCount *= 109;
        } else if (format == BarcodeFormat.EAN_13) {
            moduleCount *= 95;
        } else if (format == BarcodeFormat.EAN_8) {
            moduleCount *= 67;
        } else if (format == BarcodeFormat.UPC_A) {
            moduleCount *= 95;
        } else if (format == BarcodeFormat.UPC_E) {
            moduleCount *= 51;
        }

        for (int i = 0; i < mmToPxArray.length; i++) {
            targetWidthArray[i] = mmToPxArray[i] * moduleCount;
        }
    }

    /**
     * This overload scales by unitHeight instead of a module count and leaves mmToPxArray
     * untouched. For formats outside the list it updates currentFormat but keeps the previous
     * targets.
     */
    public void prepareTotalPxWidthArray(float ratio, BarcodeFormat format, int unitHeight){
        currentFormat = format;
        if (format == BarcodeFormat.CODE_128||(format == BarcodeFormat.CODE_39)||(format == BarcodeFormat.CODE_93)||(format == BarcodeFormat.EAN_13)||(format == BarcodeFormat.EAN_8)||(format == BarcodeFormat.UPC_A)|| (format == BarcodeFormat.UPC_E)){
            for (int i = 0; i < millScopeArray.length; i++) {
                targetWidthArray[i] = millScopeArray[i] * unitHeight *ratio;
            }
        }
    }

    /**
     * ITF, CODE_93 and a null format return the width unchanged. Below the smallest target, the
     * width snaps to that target. Example with targets 133.12 and 256: a width of 230 is at least
     * 204.8, so it becomes 256, while 180 becomes 133.12. The three defined actions are all 0 or
     * more, so the first branch decides. The second branch can only return for a negative action.
     * Widths equal to a target or above the largest one fall through unchanged.
     */
    public double getTargetWidth(int currentWidth, @ActionDrag int action) {
        double value = currentWidth;
        if (currentFormat == BarcodeFormat.ITF || currentFormat == BarcodeFormat.CODE_93 || currentFormat == null) {
            return value;
        }

        if (value < targetWidthArray[0]) {
            return targetWidthArray[0];
        }

        for (int i = 0; i < targetWidthArray.length; i++) {
            if (action >= ACTION_DRAG_IDLE && i < targetWidthArray.length - 1 && value > targetWidthArray[i] && value < targetWidthArray[i + 1]) {
                if (value >= (THRESHOLD * targetWidthArray[i + 1])) {
                    return targetWidthArray[i + 1];
                } else {
                    return targetWidthArray[i];
                }
            } else if (action <= ACTION_DRAG_IDLE && i > 0 && value < targetWidthArray[i] && value > targetWidthArray[i - 1]) {
                if (value <= (THRESHOLD * targetWidthArray[i])) {
                    return targetWidthArray[i - 1];
                } else {
                    return targetWidthArray[i];
                }
            }
        }

        return value;
    }
}
