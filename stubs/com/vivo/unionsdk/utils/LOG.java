// A small stand-in for the vivo union SDK class com.vivo.unionsdk.utils.LOG, which no public registry serves.
package com.vivo.unionsdk.utils;

import android.util.Log;

/**
 * Logging through android.util.Log.
 */
public final class LOG {

    private LOG() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
