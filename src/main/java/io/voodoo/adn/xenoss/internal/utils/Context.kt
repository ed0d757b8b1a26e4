/*
 * Context helpers for converting pixels to dp and for opening a URI. A URI is tried first in a
 * Custom Tab and then in any app that handles ACTION_VIEW, and success is reported as a Boolean.
 */
package io.voodoo.adn.xenoss.internal.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.browser.customtabs.CustomTabsIntent

import com.safedk.android.utils.Logger

@SuppressLint("ObsoleteSdkInt")
fun Context.density(): Float = resources.displayMetrics?.density ?: 1.0f

/**
 * Truncates toward zero; e.g. 100 px at density 3.0 gives 33 dp.
 */
fun pxToDp(px : Int, density : Float) = (px / density).toInt()

fun Context.pxToDp(px : Int) = pxToDp(px, density())
/**
 * Logs a fixed debug line and then starts the activity only when intent is non-null; exceptions
 * from startActivity reach the caller.
 */
fun safeStartActivity(context: Context, intent: Intent?) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
    if (intent != null) {
        context.startActivity(intent)
    }
}
fun safeLaunchUrl(intent: CustomTabsIntent, context: Context, uri : Uri?) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V")
    if (uri != null) {
        intent.launchUrl(context, uri)
    }
}
fun Context.tryOpenBrowser(uri : Uri) : Boolean {
    try {
        safeStartActivity(this, Intent(Intent.ACTION_VIEW, uri))
    } catch(ex: Exception) {
        Log.i("adn", "tryStartCustomTabs exception: $ex")
        return false
    }
    return true
}

/**
 * Any exception while building or launching the Custom Tab falls back to the plain browser intent,
 * whose result is returned.
 */
fun Context.tryStartCustomTabs(uri: Uri) : Boolean {
    try {
        CustomTabsIntent.Builder().setUrlBarHidingEnabled(true).build().also {
            safeLaunchUrl(it, this, uri)
        }
    } catch(ex: Exception) {
        return tryOpenBrowser(uri)
    }
    return true
}
