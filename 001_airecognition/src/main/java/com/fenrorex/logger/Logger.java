/*
 * Writes debug and error messages to the platform log under one fixed tag, and String.valueOf
 * turns a null message into the text null.
 */
package com.fenrorex.logger;

import android.util.Log;

/** The module's log, written to android.util.Log. */
public final class Logger {

    private static final String TAG = "fenrorex";

    private Logger() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
