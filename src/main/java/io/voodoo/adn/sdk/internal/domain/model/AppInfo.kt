package io.voodoo.adn.sdk.internal.domain.model

import android.content.Context

/**
 * The host app's package name and version name; the version is "" when it can't be read.
 */
class AppInfo(context: Context) {
    val appBundleId: String = context.packageName

    val appVersion: String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
