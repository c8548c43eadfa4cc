// Stand-in for the host SDK's logger: writes to the Android log.
package com.sigmob.logger;

import android.util.Log;

public class SigmobLog {

    private static final String TAG = "sigmob";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
