// A small stand-in for Embrace's WebViewClientSwazzledHooks, the page-load hook that Embrace's
// monitoring injects into WebView clients; no public registry serves it. Without Embrace there is
// nothing to record, so the hook does nothing.
package io.embrace.android.embracesdk;

import android.graphics.Bitmap;
import android.webkit.WebView;

public final class WebViewClientSwazzledHooks {
    private WebViewClientSwazzledHooks() {
    }

    public static void _preOnPageStarted(WebView view, String url, Bitmap favicon) {
    }
}
