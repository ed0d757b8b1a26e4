package io.voodoo.adn.xenoss.internal.utils

import android.annotation.SuppressLint
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.webkit.WebResourceErrorCompat
import androidx.webkit.WebViewFeature

/**
 * The error's description where the WebView can tell it, else null.
 */
@SuppressLint("RequiresFeature")
internal fun WebResourceErrorCompat.errorDesc(): String? =
    if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_RESOURCE_ERROR_GET_DESCRIPTION)) {
        description.toString()
    } else {
        null
    }

/**
 * Hides the status and navigation bars; a swipe shows them for a moment.
 */
internal fun Activity.hideSystemUI() {
    WindowCompat.getInsetsController(window, window.decorView).apply {
        hide(WindowInsetsCompat.Type.systemBars())
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}

/**
 * The back button does nothing: the ad closes through its own close button.
 */
internal fun Activity.disableBackPressed() {
    (this as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {}
    })
}

/**
 * A null orientation keeps the current one.
 */
internal fun Activity.setOrientation(orientation: Int?) {
    orientation?.let { requestedOrientation = it }
}
