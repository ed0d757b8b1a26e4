/*
 * Reads the real size of the activity's display and reports it both in pixels and in
 * density-independent units.
 */
package io.voodoo.adn.xenoss.internal.utils

import android.app.Activity
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.core.content.ContextCompat

internal class AndroidScreenService(private val activity: Activity) : ScreenService {

    override suspend fun invoke(): ScreenData {
        val metrics = DisplayMetrics()

        // If the display or window service is unavailable, metrics keeps its zeroed fields, so
        // every reported value comes out as zero.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                activity.display?.getRealMetrics(metrics)
            }
            else -> {
                ContextCompat.getSystemService(activity, WindowManager::class.java)?.defaultDisplay?.getRealMetrics(metrics)
            }
        }

        // Dp values use the activity's resource density, not metrics.density; e.g. 1080 px at
        // density 2.75 gives 392 dp after truncation.
        return ScreenData(
                pixelWidth = metrics.widthPixels,
                pixelHeight = metrics.heightPixels,
                dpWidth = activity.pxToDp(metrics.widthPixels),
                dpHeight = activity.pxToDp(metrics.heightPixels))
    }
}
