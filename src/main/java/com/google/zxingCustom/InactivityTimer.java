package com.google.zxingCustom;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanning screen after five minutes without a scan, so an idle camera does not keep
 * running. The count restarts on every result and stops while the screen is paused.
 */
final class InactivityTimer {

    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;
    private boolean paused;

    InactivityTimer(Activity activity) {
        this.activity = activity;
        this.finisher = activity::finish;
        // The count starts as soon as the timer is built.
        onActivity();
    }

    /**
     * Starts the count again from zero.
     */
    synchronized void onActivity() {
        // Removing first leaves at most one pending finish, so each call pushes the deadline back
        // instead of stacking another.
        handler.removeCallbacks(finisher);
        if (!paused) {
            handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
        }
    }

    synchronized void onPause() {
        paused = true;
        handler.removeCallbacks(finisher);
    }

    synchronized void onResume() {
        paused = false;
        onActivity();
    }

    synchronized void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
