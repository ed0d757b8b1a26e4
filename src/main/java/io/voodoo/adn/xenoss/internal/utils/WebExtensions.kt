package io.voodoo.adn.xenoss.internal.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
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
@Suppress("DEPRECATION")
internal fun Activity.hideSystemUI() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        window.insetsController?.apply {
            hide(WindowInsets.Type.systemBars())
            systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    } else {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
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
