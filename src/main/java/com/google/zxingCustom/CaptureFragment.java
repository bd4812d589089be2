/*
 * Hosts a barcode scanner inside a layout the caller supplies and reports results through
 * DecodeCallback. The factory methods store resource ids and hint text in the arguments bundle.
 * onCreateView inflates the layout, and onViewCreated finds the surface, sizes the scan window,
 * attaches the scan line animation and builds the beep, light and inactivity helpers. Each
 * onResume creates a new CameraManager and opens the camera either at once or from surfaceCreated,
 * depending on the hasSurface flag that the surface callbacks maintain; initCamera then creates
 * the CaptureActivityHandler. onPause undoes this, stopping the handler before the camera driver
 * is closed.
 */
package com.google.zxingCustom;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.R;
import com.google.zxing.Result;
import com.google.zxingCustom.camera.CameraManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 基于 {@link Fragment} 的扫码控件，使用自定义布局显示扫码界面，扫码结果通过 {@link DecodeCallback} 回调。
 * <p>
 * 通过 {@link #newInstance(int, int)} 或 {@link #newInstance(int, int, int, int, int, String)} 创建，
 * 布局中必须包含一个 {@link SurfaceView}。
 * </p>
 */
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback, CaptureControl {

    private static final String TAG = CaptureFragment.class.getSimpleName();

    //********************对外提供配置的参数*** start ***********************************//
    public static final String EXTRA_LAYOUT_ID = "extra_layout_id";
    /**
     * Argument keys shared by the newInstance factories and the view callbacks; an id stored or
     * defaulted as -1 means the caller supplied no such view.
     */
    public static final String EXTRA_SURFACE_ID = "extra_surface_id";
    public static final String EXTRA_SCAN_RECT_ID = "extra_scan_rect_id";
    public static final String EXTRA_SCAN_LINE_ID = "extra_scan_line_id";
    public static final String EXTRA_SCAN_HINT_ID = "extra_scan_hint";
    public static final String EXTRA_SCAN_HINT_VALUE = "extra_scan_hint_value";

    /**
     * Read in onCreateView; the remaining ids and the hint text are read later, in onViewCreated.
     */
    private int mLayoutId;
    private int mSurfaceViewId;
    private int mScanRectId;//扫码范围的占位使用的 view id
    private int mScanLineId;//扫码线的占位使用的 view id
    /**
     * Stays -1 when the two-argument factory was used, because that factory writes no hint id and
     * the getter defaults to -1.
     */
    private int mScanHintId;
    private String mScanHintStr;
    //********************对外提供配置的参数*** end ***********************************//

    private Activity activity;
    /**
     * May be null, and every call site checks for that. It must be set before onViewCreated runs
     * for onViewRenderCompleted to be delivered.
     */
    private DecodeCallback decodeCallback;

    /**
     * Replaced on every onResume and closed in onPause, so it is null until the first resume.
     */
    private CameraManager cameraManager;
    /**
     * Null until initCamera succeeds, and cleared again in onPause; while it is null, getHandler
     * returns null and restartPreviewAfterDelay does nothing.
     */
    private CaptureActivityHandler handler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to choose between
     * opening the camera immediately and waiting for the surface callback.
     */
    private boolean hasSurface;
    private SurfaceView surfaceView;
    private TextView hintView;

    /**
     * Create instances with newInstance so the arguments bundle is set; the system reuses it on re-creation.
     */
    public CaptureFragment() {
    }

    /**
     * Stores -1 for the scan rect and scan line ids, so onViewCreated finds no such views and
     * skips the resizing and the animation.
     */
    public static CaptureFragment newInstance(@LayoutRes int layoutId, @IdRes int surfaceViewId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_LAYOUT_ID, layoutId);
        bundle.putInt(EXTRA_SURFACE_ID, surfaceViewId);
        bundle.putInt(EXTRA_SCAN_RECT_ID, -1);
        bundle.putInt(EXTRA_SCAN_LINE_ID, -1);
        CaptureFragment captureFragment = new CaptureFragment();
        captureFragment.setArguments(bundle);
        return captureFragment;
    }

    /**
     * Stores every id plus the hint text; passing -1 for an optional id leaves that decoration
     * out.
     */
    public static CaptureFragment newInstance(@LayoutRes int layoutId,
                                              @IdRes int surfaceViewId,
                                              @IdRes int scanRectId,  //扫码区域
                                              @IdRes int scanLineId,
                                              @IdRes int scanHintId, String scanHint) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_LAYOUT_ID, layoutId);
        bundle.putInt(EXTRA_SURFACE_ID, surfaceViewId);
        bundle.putInt(EXTRA_SCAN_RECT_ID, scanRectId);
        bundle.putInt(EXTRA_SCAN_LINE_ID, scanLineId);
        bundle.putInt(EXTRA_SCAN_HINT_ID, scanHintId);
        bundle.putString(EXTRA_SCAN_HINT_VALUE, scanHint);
        CaptureFragment captureFragment = new CaptureFragment();
        captureFragment.setArguments(bundle);
        return captureFragment;
    }

    /**
     * Keeps the Activity, which the fragment later uses for inflation, system services,
     * orientation and the helper objects.
     */
    @Override public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * Shuts down the inactivity timer that onViewCreated created.
     */
    @Override public void onDetach() {
        inactivityTimer.shutdown();
        super.onDetach();
    }

    /**
     * The decode handler is stopped before closeDriver, so no decode or restart work reaches a
     * closed camera. The surface callback is removed only when no surface arrived, so a late
     * surfaceCreated cannot open the camera while the fragment is paused.
     */
    @Override public void onPause() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        beepManager.close();
        cameraManager.closeDriver();
        if (!hasSurface) {
            SurfaceView surfaceView = activity.findViewById(mSurfaceViewId);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    /**
     * Builds a fresh CameraManager because onPause closed the previous one, and clears handler so
     * that initCamera creates a new CaptureActivityHandler bound to it.
     */
    @Override public void onResume() {
        super.onResume();

        cameraManager = new CameraManager(activity, surfaceView);

        handler = null;

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制竖屏

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When the surface survived the pause, surfaceCreated will not fire again, so waiting for
        // it would leave the camera closed.
        if (hasSurface) {
            // The surface still exists, so surfaceCreated() won't be called; init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
        }

        // Runs after the new CameraManager exists, because the ambient light manager is started
        // with it.
        beepManager.updatePrefs();
        ambientLightManager.start(cameraManager);
        inactivityTimer.onResume();
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // A missing layout id makes getInt return -1, and the fragment fails fast because nothing
        // can be shown without it.
        mLayoutId = getArguments().getInt(EXTRA_LAYOUT_ID, -1);
        if (mLayoutId == -1) {
            throw new RuntimeException("render view must have mLayoutId & mSurfaceViewId");
        }
        return LayoutInflater.from(this.activity).inflate(mLayoutId, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle argments = getArguments();
        // The surface id is mandatory because the camera preview is rendered into that
        // SurfaceView.
        mSurfaceViewId = argments.getInt(EXTRA_SURFACE_ID, -1);
        if (mSurfaceViewId == -1) {
            throw new RuntimeException("render view must have mLayoutId & mSurfaceViewId");
        }
        mScanRectId = argments.getInt(EXTRA_SCAN_RECT_ID, -1);
        mScanLineId = argments.getInt(EXTRA_SCAN_LINE_ID, -1);
        mScanHintId = argments.getInt(EXTRA_SCAN_HINT_ID, -1);
        mScanHintStr = argments.getString(EXTRA_SCAN_HINT_VALUE, null);

        surfaceView = view.findViewById(mSurfaceViewId);
        // hintView is null when no hint id was supplied, which the hint step below allows for.
        hintView = view.findViewById(mScanHintId);
        int screenWidth = getScreenWidth(activity);
        // The scan window is a square 60% of the screen width; for example, a 1080 px wide screen
        // gives (int)(0.6 × 1080) = 648 px per side.
        int scanRectMaxWidth = (int) (0.6 * screenWidth);

        //根据屏幕宽度的60%来绘制扫码范围
        View scanRectView = view.findViewById(mScanRectId);
        if (scanRectView != null) {
            ViewGroup.LayoutParams lp = scanRectView.getLayoutParams();
            lp.height = scanRectMaxWidth;
            lp.width = scanRectMaxWidth;
            // Converts 4 dp to pixels with rounding; at a density of 3.0 this is (int)(12 + 0.5) =
            // 12 px. Margins are applied only for LinearLayout, FrameLayout and RelativeLayout
            // parameters, and other parent types keep their own margins.
            int m = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);//4dp
            if (lp instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) lp).setMargins(m, m, m, m);
            } else if (lp instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) lp).setMargins(m, m, m, m);
            } else if (lp instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) lp).setMargins(m, m, m, m);
            }
            // Reassigning the params makes the view pick up the new size and margins.
            scanRectView.setLayoutParams(lp);
        }

        // Attaches the scan_line animation from resources to the placeholder view; it is skipped
        // when no scan line id was given.
        View scanLineView = view.findViewById(mScanLineId);
        if (scanLineView != null) {
            Animation translateAnimation = AnimationUtils.loadAnimation(activity, R.anim.scan_line);
            scanLineView.setAnimation(translateAnimation);
        }

        // The hint text is replaced only when both the view and a non-empty string exist;
        // otherwise the layout's own text remains.
        if (hintView != null && !TextUtils.isEmpty(mScanHintStr)) {
            hintView.setText(mScanHintStr);
        }

        // These helpers are created once per view and reused across every pause/resume cycle, so
        // they already exist when onResume and onPause call into them.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(activity);
        beepManager = new BeepManager(activity);
        ambientLightManager = new AmbientLightManager(activity);

        // Called last, so that a caller adjusting state here sees views that are already
        // configured.
        if (decodeCallback != null) {
            decodeCallback.onViewRenderCompleted();
        }
    }

    @Override public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override public Handler getHandler() {
        return handler;
    }

    /**
     * Records activity for the inactivity timer, beeps or vibrates, and schedules a preview
     * restart 1.5 s later before passing the result to the callback. Because the restart is queued
     * first, scanning resumes even if the callback does nothing.
     */
    @Override public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();

        restartPreviewAfterDelay(1500);

        if (decodeCallback != null) {
            decodeCallback.decodeCallback(rawResult, barcode, scaleFactor);
        }
    }

    /**
     * Posts restart_preview to the capture handler after delayMS milliseconds; nothing is
     * scheduled while no handler exists.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(Ids.restart_preview, delayMS);
        }
    }

    /**
     * A null holder is only logged, not rejected. The hasSurface guard ensures that only the first
     * creation after a destroy opens the camera.
     */
    @Override public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Only clears the flag; the camera itself is released in onPause, not here.
     */
    @Override public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Returns early if the camera is already open, which covers a surface callback arriving after
     * onResume has already initialised it. Otherwise it opens the driver on the holder and creates
     * the handler once, passing null for the hints and the character set. An IOException or
     * RuntimeException is logged and leaves handler null, so no decoding starts and preview
     * restarts are skipped.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                // A fixed set of industrial, QR and product formats; the decode flags in
                // Preferences are not consulted here.
                Collection<BarcodeFormat> decodeFormats = new ArrayList<>();
                decodeFormats.addAll(DecodeFormatManager.INDUSTRIAL_FORMATS);
                decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
                decodeFormats.addAll(DecodeFormatManager.PRODUCT_FORMATS);
                handler = new CaptureActivityHandler(this, decodeFormats, null, null, cameraManager);
            }

        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
        }
    }

    /**
     * Receives events from the fragment; set it with setDecodeCallback before the view is created.
     */
    public interface DecodeCallback {

        /**
         * 当前控件渲染完成的回调，在根据想要自定义的功能去设置一些状态
         */
        void onViewRenderCompleted();

        /**
         * 扫码结果回调
         */
        void decodeCallback(Result rawResult, Bitmap barcode, float scaleFactor);

    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    /**
     * Returns the default display's width in pixels as reported by Display.getSize.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        Point outSize = new Point();
        defaultDisplay.getSize(outSize);
        return outSize.x;
    }

    /**
     * Delegates to the current CameraManager, which exists only after the first onResume.
     */
    public void setTorch(boolean enabled) {
        cameraManager.setTorch(enabled);
    }
}
