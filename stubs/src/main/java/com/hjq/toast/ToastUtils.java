/*
 * Stand-in for the Toaster library's ToastUtils (com.hjq.toast), which no registry here serves.
 * Only the members this app calls: init once with the Application, then show from any thread.
 */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts through the Application given to {@link #init(Application)}, posting to the
 * main thread when called from another thread. A new toast replaces the one still showing.
 */
public final class ToastUtils {

    private static Application application;
    private static Handler mainHandler;
    private static Toast currentToast;

    private ToastUtils() {
    }

    /**
     * Keeps the application the toasts are made with.
     */
    public static void init(Application app) {
        application = app;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Shows the text; null or empty text shows nothing.
     */
    public static void show(CharSequence text) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            mainHandler.post(() -> showNow(text));
        }
    }

    /**
     * Shows the string resource.
     */
    public static void show(int stringId) {
        show(application.getText(stringId));
    }

    private static void showNow(CharSequence text) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
        currentToast.show();
    }
}
