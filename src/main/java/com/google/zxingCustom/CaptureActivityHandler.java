package com.google.zxingCustom;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxingCustom.camera.CameraManager;

import java.util.Collection;
import java.util.Map;

/**
 * Runs the scan loop on the main thread: starts the preview and the decode thread, asks for one
 * frame at a time, and hands each decoded result to the {@link CaptureControl}. After a result
 * the loop waits for {@link Ids#restart_preview}.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * PREVIEW: a frame is requested or being decoded. SUCCESS: idle until restart_preview. DONE:
     * shut down, and no further frame is requested.
     */
    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final CaptureControl control;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    private State state;

    CaptureActivityHandler(CaptureControl control,
                           Collection<BarcodeFormat> decodeFormats,
                           Map<DecodeHintType, ?> baseHints,
                           String characterSet,
                           CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.control = control;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(control, decodeFormats, baseHints, characterSet);
        decodeThread.start();
        // Starting in SUCCESS lets restartPreviewAndDecode below pass its check and request the
        // first frame.
        state = State.SUCCESS;

        // The preview must run first, because requestPreviewFrame does nothing while the camera is
        // not previewing.
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case Ids.restart_preview:
                restartPreviewAndDecode();
                break;
            case Ids.decode_succeeded:
                // In SUCCESS no further frame is requested until restart_preview arrives.
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                Bitmap barcode = null;
                float scaleFactor = 1.0f;
                if (bundle != null) {
                    barcode = bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
                    // A missing bundle or key leaves the scale at 1.0 and the bitmap null.
                    scaleFactor = bundle.getFloat(DecodeThread.BARCODE_SCALED_FACTOR, 1.0f);
                }
                control.handleDecode((Result) message.obj, barcode, scaleFactor);
                break;
            case Ids.decode_failed:
                // Nothing found in that frame: try the next one.
                state = State.PREVIEW;
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), Ids.decode);
                break;
        }
    }

    /**
     * Stops the preview and the decode thread, and drops results still queued.
     */
    public void quitSynchronously() {
        state = State.DONE;
        // Stopping the preview also clears the frame callback's target, so no frame reaches the
        // decode thread after it is told to quit.
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), Ids.quit).sendToTarget();
        try {
            // Waits at most half a second for the thread to finish its current frame.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // These drop replies the decode thread posted before it quit, so no result reaches control
        // after shutdown.
        removeMessages(Ids.decode_succeeded);
        removeMessages(Ids.decode_failed);
        removeMessages(Ids.restart_preview);
    }

    private void restartPreviewAndDecode() {
        // Only from SUCCESS: a restart while a frame is in flight (PREVIEW) or after DONE is
        // ignored, so at most one frame is requested at a time.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), Ids.decode);
        }
    }
}
