package io.voodoo.adn.testing;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric renders no page: this WebView shadow finishes every HTML load as a browser would,
 * calling the client's onPageStarted and onPageFinished, with the progress at 100.
 */
@Implements(WebView.class)
public class AutoLoadWebViewShadow extends ShadowWebView {
    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Implementation
    protected int getProgress() {
        return 100;
    }
}
