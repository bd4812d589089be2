/*
 * Runs decoding on its own Looper thread and gives other threads a DecodeHandler to post work to.
 * The constructor builds one hints map: it copies the base hints, then sets POSSIBLE_FORMATS
 * either to the formats passed in or, when those are null or empty, to formats chosen from the
 * Preferences flags, and adds the character set if one is given. run prepares the Looper, creates
 * the handler and releases a latch. getHandler blocks on that latch, so the thread must be started
 * before getHandler is called, or the caller waits indefinitely.
 */
package com.google.zxingCustom;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
final class DecodeThread extends Thread {

    public static final String BARCODE_BITMAP = "barcode_bitmap";
    public static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

    private final CaptureControl control;
    /**
     * Built once in the constructor and handed unchanged to the DecodeHandler in run.
     */
    private final Map<DecodeHintType, Object> hints;
    /**
     * Written on the decoding thread and read by other threads; the latch countdown in run comes
     * before getHandler returns, which makes the written handler visible to those readers.
     */
    private Handler handler;
    private final CountDownLatch handlerInitLatch;

    DecodeThread(CaptureControl control,
                 Collection<BarcodeFormat> decodeFormats,
                 Map<DecodeHintType, ?> baseHints,
                 String characterSet) {

        this.control = control;
        handlerInitLatch = new CountDownLatch(1);

        // Copies the base hints into a new EnumMap, so the caller's map is never modified by the
        // puts below.
        hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }

        // 未指定解码格式时，根据配置选择要解码的格式
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            // With the current Preferences set, only the product and QR flags are present, so the
            // formats become PRODUCT_FORMATS plus QR_CODE_FORMATS.
            decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
            if (Preferences.hasKEY(Preferences.KEY.KEY_DECODE_1D_PRODUCT, false)) {
                decodeFormats.addAll(DecodeFormatManager.PRODUCT_FORMATS);
            }
            if (Preferences.hasKEY(Preferences.KEY.KEY_DECODE_1D_INDUSTRIAL, false)) {
                decodeFormats.addAll(DecodeFormatManager.INDUSTRIAL_FORMATS);
            }
            if (Preferences.hasKEY(Preferences.KEY.KEY_DECODE_QR, false)) {
                decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            }
            if (Preferences.hasKEY(Preferences.KEY.KEY_DECODE_DATA_MATRIX, false)) {
                decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
            }
            if (Preferences.hasKEY(Preferences.KEY.KEY_DECODE_AZTEC, false)) {
                decodeFormats.addAll(DecodeFormatManager.AZTEC_FORMATS);
            }
            if (Preferences.hasKEY(Preferences.KEY.KEY_DECODE_PDF417, false)) {
                decodeFormats.addAll(DecodeFormatManager.PDF417_FORMATS);
            }
        }
        // A non-empty collection passed by the caller is stored as given and overrides all
        // preference flags.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }

        Log.i("DecodeThread", "Hints: " + hints);
    }

    /**
     * If the wait is interrupted, the method returns whatever handler holds at that moment, which
     * can be null.
     */
    Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void run() {
        // The Looper must be prepared before the Handler is created, because the Handler binds to
        // the current thread's Looper. The latch is released only after handler is assigned, and
        // loop then blocks until the Looper is quit.
        Looper.prepare();
        handler = new DecodeHandler(control, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }

}
