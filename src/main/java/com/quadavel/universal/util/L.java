package com.quadavel.universal.util;

import android.util.Log;

/**
 * Short-named logging helper over {@link android.util.Log}.
 */
public class L {

    /** Tag used by the one-argument methods. */
    public static final String TAG = "QuadavelPrint";

    private L() {
    }

    /**
     * Logs a debug message under the default tag.
     */
    public static void d(String msg) {
        // String.valueOf turns a null message into "null"; Log.d throws on a null message.
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Logs a debug message under the given tag.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Logs an error message under the default tag.
     */
    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Logs an error message under the given tag.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs a caught throwable, with its stack trace, as a "what a terrible failure" entry.
     */
    public static void wtf(Throwable t) {
        // The message is the throwable's toString; the stack trace comes from the third argument.
        Log.wtf(TAG, String.valueOf(t), t);
    }
}
