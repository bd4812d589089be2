package com.quadavel.print.dl.funcMain;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.SparseArray;

import com.quadavel.universal.connector.HCEnum;
import com.quadavel.universal.connector.HardwareConnector;
import com.quadavel.universal.util.L;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Attaches a screen to the printer connector's notifications for as long as it lives. While the
 * connector is busy linking to a printer (connecting, or waiting for USB permission) the host is
 * told that work started, so it can block printing; when the connector reports a result or a
 * change of the link, the host is told the work is completed. release() detaches it.
 */
public class PrintAttacher {

    /**
     * How often the connector's busy state is read; the connector reports no start of a connect.
     */
    private static final long BUSY_CHECK_INTERVAL = 300L;

    public interface OnAttacherWorkingListener {
        void onWorkStart();

        void onWorkCompleted();
    }

    private OnAttacherWorkingListener listener;
    private HCEnum.DCListenerIMPL connListener;
    private Disposable busyObs;
    private boolean working;

    public PrintAttacher(Context context, OnAttacherWorkingListener listener) {
        this.listener = listener;
        HardwareConnector.getInstance().putConnectChangedListener(connListener = new HCEnum.DCListenerIMPL() {
            @Override
            public void onConnectResult(int port, int ret, Object obj) {
                // A waiting-for-permission answer keeps the work going; any other answer ends it.
                if (ret != HCEnum.WAITING) workCompleted();
            }

            @Override
            public void onConnectChanged(int port, int ret, Object obj) {
                // Any change of the link, made or lost, ends the work.
                workCompleted();
            }

            @Override
            public void onUsbPermissionInfo(SparseArray<UsbDevice> array) {
            }
        });
        // The state is read off the main thread; only a change is handed to the main thread.
        busyObs = Observable.interval(0L, BUSY_CHECK_INTERVAL, TimeUnit.MILLISECONDS)
                .map(tick -> HardwareConnector.getInstance().isBusy())
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(busy -> {
                    // Only changes of the busy state reach here, and the first read comes at once,
                    // so a connect already under way blocks the host right away. A callback that
                    // ended the work while the connector still reads busy does not restart it
                    // until busy turns false and then true.
                    if (busy) workStart();
                    else workCompleted();
                }, L::wtf);
    }

    /**
     * working keeps start and end paired. The poll and the connect callbacks may both end one
     * piece of work, but the host hears onWorkCompleted once per onWorkStart. After release, the
     * null listener stops both.
     */
    private void workStart() {
        if (working || listener == null) return;
        working = true;
        listener.onWorkStart();
    }

    private void workCompleted() {
        if (!working || listener == null) return;
        working = false;
        listener.onWorkCompleted();
    }

    /**
     * Stops watching the connector and drops the host's listener.
     */
    public void release() {
        // The interval never ends on its own. Without this call the poll keeps running, and the
        // connector keeps this object's listener after the screen is gone.
        if (busyObs != null && !busyObs.isDisposed()) busyObs.dispose();
        if (connListener != null) HardwareConnector.getInstance().removeConnectChangedListener(connListener);
        connListener = null;
        listener = null;
    }
}
