// A small stand-in for SafeDK's Logger, whose calls an SDK-tracing tool injects into the code; no
// public registry serves it. It writes the traces to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
