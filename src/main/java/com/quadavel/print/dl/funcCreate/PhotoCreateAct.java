/*
 * Shows a camera preview screen made from a capture fragment with a custom layout. The fragment is
 * created at once, but it is attached, with this activity as its decode callback, only after
 * camera permission is granted. Once its view has rendered, the torch and back buttons are wired
 * and the back button is pushed below the status bar. Decoded results reach decodeCallback, which
 * does nothing with them.
 */
package com.quadavel.print.dl.funcCreate;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.google.zxingCustom.CaptureFragment;
import com.gyf.immersionbar.ImmersionBar;
import com.quadavel.print.dl.R;
import com.quadavel.print.dl.base.BaseActivity;
import com.quadavel.universal.permission.PermissionManager;

@Deprecated
public class PhotoCreateAct extends BaseActivity implements CaptureFragment.DecodeCallback {

    @Override protected int getLayoutId() {return R.layout.act_photo_create;}

    CaptureFragment captureFragment = null;
    ImageView lightView;
    View backView;
    boolean isFlashOn = false;

    @Override protected void afterCreate(Bundle savedInstanceState) {
        // The fragment is created before the permission result, so the field is already set when
        // the subscription runs. If permission is refused, the fragment is never attached.
        captureFragment = CaptureFragment.newInstance(R.layout.custom_create_photo, R.id.preview_view, R.id.fl_scan, R.id.iv_scan, -1, null);

        //动态申请 照相机的权限
        mD.add(PermissionManager.
                getInstance().requestPermission(this, Manifest.permission.CAMERA)
                .subscribe((r) -> {
                    if (r.isSuccess()) {
                        captureFragment.setDecodeCallback(this);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fl_content, captureFragment)
                                .commit();
                    }
                })
        );
    }

    @Override public void onViewRenderCompleted() {
        // The buttons are looked up in the fragment's view, so this relies on the fragment having
        // been attached, which happens only once permission is granted.
        lightView = captureFragment.getView().findViewById(R.id.iv_light);
        backView = captureFragment.getView().findViewById(R.id.iv_back);
        lightView.setOnClickListener(this::onViewClick);
        backView.setOnClickListener(v -> {finishUI();});
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backView.getLayoutParams();
        // The status bar height is added to the margin from the layout so the back button is not
        // drawn under the status bar.
        params.topMargin += ImmersionBar.getStatusBarHeight(this);
        backView.setLayoutParams(params);
    }

    @Override public void onViewClick(View v) {
        if (v.getId() == R.id.iv_light) {
            // Flips the flag and passes the new value in one step. The first tap sends true and
            // turns the torch on, and the next tap sends false.
            captureFragment.setTorch(isFlashOn = !isFlashOn);
        }
    }

    @Override public void decodeCallback(Result rawResult, Bitmap source, float scaleFactor) {

    }


}
