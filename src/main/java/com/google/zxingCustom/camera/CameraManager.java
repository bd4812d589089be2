package com.google.zxingCustom.camera;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxingCustom.Preferences;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera (the android.hardware.Camera API): opens and configures it, shows its
 * preview on the SurfaceView, hands single preview frames to a Handler and turns a frame into a
 * luminance source that reads the same way up as the preview on screen.
 */
public final class CameraManager {

    private final Activity activity;
    private final SurfaceView surfaceView;

    /**
     * Null while closed; every public method checks for it.
     */
    private Camera camera;
    /**
     * Degrees the preview is turned clockwise on screen; frames are turned the same way before
     * decoding.
     */
    private int displayOrientation;
    /**
     * Preview frame size in the camera's own orientation.
     */
    private Point previewSize;
    private boolean previewing;
    private final FrameCallback frameCallback = new FrameCallback();

    public CameraManager(Activity activity, SurfaceView surfaceView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the first back-facing camera (or camera 0 when none faces back), sets its preview
     * size, focus mode and orientation and attaches the preview to the holder.
     *
     * @throws IOException when the device has no camera or the preview display cannot be set
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            int count = Camera.getNumberOfCameras();
            if (count == 0) {
                throw new IOException("No camera on this device");
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Camera 0 is used when no camera faces back.
            int id = 0;
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    id = i;
                    break;
                }
            }
            // Read again for the chosen id, because when no camera faces back the loop leaves info
            // holding the last camera checked.
            Camera.getCameraInfo(id, info);
            Camera opened = Camera.open(id);
            if (opened == null) {
                throw new IOException("Camera " + id + " could not be opened");
            }
            camera = opened;
            // Computed before configure, because choosePreviewSize uses it to swap the view's
            // sides.
            displayOrientation = computeDisplayOrientation(info);
            configure();
        }
        // Runs on every call, including when the camera is already open, so a new holder replaces
        // the old one.
        camera.setPreviewDisplay(holder);
    }

    private void configure() {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = choosePreviewSize(parameters);
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        // Without the auto-focus setting, the camera keeps its default focus mode.
        if (Preferences.hasKEY(Preferences.KEY.SETTING_AUTO_FOCUS, false)) {
            List<String> modes = parameters.getSupportedFocusModes();
            if (modes != null) {
                if (!Preferences.hasKEY(Preferences.KEY.SETTING_DISABLE_CONTINUOUS_FOCUS, false)
                        && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(displayOrientation);
        // Read back from the camera rather than taken from best, so it is correct also when best
        // was null and the default size stayed. FrameCallback reports frame dimensions from this.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = new Point(size.width, size.height);
    }

    /**
     * The largest supported preview size whose shape is closest to the SurfaceView's (compared in
     * the camera's orientation). Before the view is measured, the largest size is taken.
     */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int viewWidth = surfaceView.getWidth();
        int viewHeight = surfaceView.getHeight();
        // The view is measured in display orientation and camera sizes are not. For example, a
        // 1080x1920 portrait view at 90 degrees is compared as 1920x1080, a ratio of about 1.78.
        if (displayOrientation % 180 != 0) {
            int t = viewWidth;
            viewWidth = viewHeight;
            viewHeight = t;
        }
        // 0 means the view is not measured yet.
        float target = viewWidth > 0 && viewHeight > 0 ? viewWidth / (float) viewHeight : 0f;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // With no target every diff is 0, so area alone decides.
            float diff = target == 0f ? 0f : Math.abs(size.width / (float) size.height - target);
            // Ratios within 0.01 count as equal, and the larger area wins. For example, 1920x1080
            // and 1280x720 both give about 1.778, so 1920x1080 is kept.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private int computeDisplayOrientation(Camera.CameraInfo info) {
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored. Example: sensor orientation 270 at rotation 0 gives (360
            // - 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Example: sensor orientation 90 gives 90 at rotation 0, and 0 at rotation 90 (landscape).
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Releases the camera; a new openDriver is needed afterwards.
     */
    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
            // Clearing the target means a frame arriving after release is not passed on.
            frameCallback.set(null, 0);
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            // Same as in closeDriver: a frame delivered after the stop goes nowhere.
            frameCallback.set(null, 0);
            previewing = false;
        }
    }

    /**
     * Switches the flash to torch mode (or plain on where torch is missing) or off.
     */
    public synchronized void setTorch(boolean enabled) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // Null when the camera has no flash; then nothing is changed.
        if (modes == null) {
            return;
        }
        String mode;
        if (!enabled) {
            mode = Camera.Parameters.FLASH_MODE_OFF;
        } else if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            mode = Camera.Parameters.FLASH_MODE_TORCH;
        } else {
            mode = Camera.Parameters.FLASH_MODE_ON;
        }
        // Also covers a camera whose list lacks the chosen mode, including FLASH_MODE_OFF or
        // FLASH_MODE_ON.
        if (modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Asks for the next preview frame. It arrives at the handler as message {@code what} with
     * obj = the NV21 bytes, arg1 = width and arg2 = height (camera orientation).
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            frameCallback.set(handler, what);
            // One-shot: exactly one frame per request, so frames are taken only as fast as the
            // decoder asks for them.
            camera.setOneShotPreviewCallback(frameCallback);
        }
    }

    /**
     * Builds the luminance source of a whole preview frame, turned by the display orientation so
     * that codes read as they appear on screen.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        int rotation = displayOrientation;
        // Only the Y plane is used: the first width*height bytes of NV21 are luminance. At
        // rotation 0 the full array is passed, and the source reads only those bytes.
        byte[] luminance = rotation == 0 ? data : rotate(data, width, height, rotation);
        // At 90 or 270 degrees the sides swap, so a 1920x1080 frame becomes 1080x1920.
        int w = rotation % 180 == 0 ? width : height;
        int h = rotation % 180 == 0 ? height : width;
        return new PlanarYUVLuminanceSource(luminance, w, h, 0, 0, w, h, false);
    }

    /**
     * Turns the Y plane of a frame clockwise by 90, 180 or 270 degrees.
     */
    private static byte[] rotate(byte[] data, int width, int height, int degrees) {
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                byte value = data[row + x];
                if (degrees == 90) {
                    // Pixel (x, y) goes to row x, column height-1-y of an image height pixels
                    // wide. With width 4 and height 2, (0, 0) goes to index 1.
                    out[x * height + (height - 1 - y)] = value;
                } else if (degrees == 180) {
                    out[(height - 1 - y) * width + (width - 1 - x)] = value;
                } else {
                    // Every value other than 90 or 180 is turned as 270.
                    out[(width - 1 - x) * height + y] = value;
                }
            }
        }
        return out;
    }

    /**
     * Passes one frame to the handler set last, then forgets it until the next request.
     */
    private final class FrameCallback implements Camera.PreviewCallback {
        private Handler handler;
        private int what;

        synchronized void set(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler target;
            int message;
            synchronized (this) {
                target = handler;
                message = what;
                // Cleared under the lock so each request yields at most one message, even if the
                // camera delivers again.
                handler = null;
            }
            // Read once, so the width and height sent always come from the same size.
            Point size = previewSize;
            if (target != null && size != null && data != null) {
                target.obtainMessage(message, size.x, size.y, data).sendToTarget();
            }
        }
    }
}
