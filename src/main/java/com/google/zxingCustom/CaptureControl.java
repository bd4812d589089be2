/*
 * Abstraction over the scanning host: exposes its camera manager and message handler, and accepts
 * each decoded result along with its barcode bitmap and scale factor.
 */
package com.google.zxingCustom;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxingCustom.camera.CameraManager;

/**
 * 扫码控件需要对外提供的能力：相机管理、消息处理 Handler 以及扫码结果处理。
 */
public interface CaptureControl {

    CameraManager getCameraManager();

    Handler getHandler();

    void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);

}
