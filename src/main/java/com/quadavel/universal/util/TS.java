package com.quadavel.universal.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts, from any thread.
 */
public class TS {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TS() {
    }

    /**
     * Shows the message as a short toast on the main thread.
     */
    public static void showToast(Context context, String msg) {
        // The application context keeps the toast from holding an activity.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        } else {
            // A toast needs a Looper thread, so background callers post to the main one.
            MAIN.post(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
