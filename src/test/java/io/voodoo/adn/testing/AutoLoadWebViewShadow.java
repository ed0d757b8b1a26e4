package io.voodoo.adn.testing;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric renders no page: this WebView shadow finishes every HTML load as a browser would,
 * calling the client's onPageStarted and onPageFinished, with the progress at 100, and takes the
 * size its parent gives it. A page that
 * loads mraid.js also gets a small script engine: the app's adn.mraid.js and the page's inline
 * scripts run in it, evaluateJavascript runs there too, and the page's navigations reach the
 * client's shouldOverrideUrlLoading.
 */
@Implements(WebView.class)
public class AutoLoadWebViewShadow extends ShadowWebView {
    private static final Pattern INLINE_SCRIPT = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL);

    @RealObject private WebView webView;
    private ScriptableObject page;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (data.contains("mraid.js")) {
            Context context = enter();
            try {
                page = context.initStandardObjects();
                page.put("window", page, page);
                page.put("navigation", page, Context.javaToJS(this, page));
                run("window.location = { set href(url) { navigation.navigate(String(url)); } };");
                try (InputStream script = webView.getContext().getAssets().open("adn.mraid.js")) {
                    run(new String(script.readAllBytes(), StandardCharsets.UTF_8));
                }
                Matcher inline = INLINE_SCRIPT.matcher(data);
                while (inline.find()) run(inline.group(1));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            } finally {
                Context.exit();
            }
        }
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        if (page != null) run(script);
    }

    /** Like a browser's WebView, it takes the size its parent gives it. */
    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ReflectionHelpers.callInstanceMethod(View.class, webView, "setMeasuredDimension",
                ClassParameter.from(int.class, View.MeasureSpec.getSize(widthMeasureSpec)),
                ClassParameter.from(int.class, View.MeasureSpec.getSize(heightMeasureSpec)));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, webView).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Implementation
    protected int getProgress() {
        return 100;
    }

    /** Runs a script in the page, as its own code would, and returns its value as text. */
    public String run(String script) {
        Context context = enter();
        try {
            return Context.toString(context.evaluateString(page, script, "page", 1, null));
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context context = Context.enter();
        context.setLanguageVersion(Context.VERSION_ES6);
        return context;
    }

    /** Called by the page's window.location: the navigation reaches the client later, as in a browser. */
    public void navigate(String url) {
        new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }
}
