/*
 * Decodes camera preview frames on the thread that builds this handler, one frame per decode
 * message, with a MultiFormatReader configured once from the hints. For each frame the camera
 * manager builds a luminance source, a HybridBinarizer turns it into a BinaryBitmap, and the
 * outcome is posted to the control's handler. A success carries the Result and a thumbnail bundle;
 * a failure carries nothing. A quit message stops the looper and makes this handler ignore later
 * messages.
 */
package com.google.zxingCustom;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Lives on the decode thread: decodes one preview frame per {@link Ids#decode} message and
 * answers the capture handler with {@link Ids#decode_succeeded} (with a greyscale thumbnail of
 * the frame) or {@link Ids#decode_failed}.
 */
final class DecodeHandler extends Handler {

    private final CaptureControl control;
    private final MultiFormatReader multiFormatReader;
    /**
     * Set to false by quit; any message dispatched after that returns without decoding.
     */
    private boolean running = true;

    DecodeHandler(CaptureControl control, Map<DecodeHintType, Object> hints) {
        // Binds to the calling thread's looper, so the constructor has to run on the decode
        // thread, which needs a looper of its own.
        super(Looper.myLooper());
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
        this.control = control;
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        switch (message.what) {
            case Ids.decode:
                // arg1 and arg2 are the frame's width and height in the camera's orientation, as
                // CameraManager posts them.
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case Ids.quit:
                running = false;
                Looper.myLooper().quit();
                break;
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = control.getCameraManager().buildLuminanceSource(data, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            // Resetting in finally clears the reader's state after every frame, whether a code was
            // found or an exception was thrown, so nothing carries over into the next frame.
            multiFormatReader.reset();
        }

        Handler handler = control.getHandler();
        // With no handler to answer, the result is dropped and no reply is sent, so no next frame
        // is requested.
        if (handler == null) {
            return;
        }
        if (rawResult != null) {
            Message message = Message.obtain(handler, Ids.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            bundleThumbnail(source, bundle);
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(handler, Ids.decode_failed).sendToTarget();
        }
    }

    /**
     * Puts a half-size greyscale picture of the frame and its scale (thumbnail width / frame
     * width) into the bundle.
     */
    private static void bundleThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
        bundle.putParcelable(DecodeThread.BARCODE_BITMAP, bitmap);
        // The source's width is taken after rotation; for example, a 1080-wide source with a
        // 540-wide thumbnail gives a factor of 0.5, which the receiver uses to map thumbnail
        // coordinates back to the frame.
        bundle.putFloat(DecodeThread.BARCODE_SCALED_FACTOR, (float) width / source.getWidth());
    }
}
