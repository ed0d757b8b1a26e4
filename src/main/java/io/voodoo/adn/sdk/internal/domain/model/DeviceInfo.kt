/*
 * Reads device, power, audio, display and storage state from the Context and Android system
 * services, each time a method is called, except the four properties, which are read once when the
 * object is built. Yes/no methods turn a Boolean into an Int with compareTo(false), so true gives
 * 1 and false gives 0. They return -1 when reading throws. The string methods return "" on
 * failure, and keyboardLanguages returns an empty list.
 */
package io.voodoo.adn.sdk.internal.domain.model

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import android.provider.Settings
import android.view.inputmethod.InputMethodManager

class DeviceInfo(val context: Context) {
    /**
     * Screen density in dots per inch, read from the display metrics when the object is built, so
     * later configuration changes are not reflected.
     */
    val ppi = context.resources.displayMetrics.densityDpi

    /**
     * API level as a decimal string, for example "33".
     */
    val osVersion = Build.VERSION.SDK_INT.toString()

    val model: String = Build.MODEL

    val manufacturer = Build.MANUFACTURER

    fun availableDiskSpaceInMB(): Int {
        return try {
            val statFs = StatFs(Environment.getDataDirectory().path)
            val availableBlocks = statFs.availableBlocksLong
            val blockSize = statFs.blockSizeLong

            // Truncating division by 1024*1024: 5,000,000,000 free bytes gives 4768 MB.
            val availableBytes = availableBlocks * blockSize
            (availableBytes / (1024 * 1024)).toInt()
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * Same block arithmetic as the free-space method, but over every block: 1,000,000 blocks of
     * 4096 bytes gives 3906 MB.
     */
    fun totalDiskSpaceInMB(): Int {
        return try {
            val statFs = StatFs(Environment.getDataDirectory().path)
            val totalBlocks = statFs.blockCountLong
            val blockSize = statFs.blockSizeLong

            val totalBytes = totalBlocks * blockSize
            (totalBytes / (1024 * 1024)).toInt()
        } catch (e: Exception) {
            -1
        }
    }

    fun batteryLevel(): Int = try {
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    } catch (e: Exception) {
        -1
    }

    fun isBatteryCharging(): Int = try {
        // Registering a null receiver registers nothing and just returns the last sticky battery
        // intent, or null if there is none.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // EXTRA_PLUGGED is 0 on battery, or -1 when the extra is absent. A null intent gives a
        // null status. None of these match a plugged type, so each yields 0.
        val status = intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)

        (status == BatteryManager.BATTERY_PLUGGED_AC ||
            status == BatteryManager.BATTERY_PLUGGED_USB ||
            status == BatteryManager.BATTERY_PLUGGED_WIRELESS).compareTo(false)
    } catch (e: Exception) {
        -1
    }

    /**
     * Any nonzero zen_mode counts as on. This getInt has no default, so a missing setting throws
     * and yields -1.
     */
    fun doNotDisturbStatus() = try {
        (Settings.Global.getInt(context.contentResolver, "zen_mode") != 0).compareTo(false)
    } catch (e: Exception) {
        -1
    }

    fun isBatterySaverEnabled() = try {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        pm.isPowerSaveMode.compareTo(false)
    } catch (e: Exception) {
        -1
    }

    /**
     * A missing setting falls back to 0, which reports 0 rather than -1.
     */
    fun isAirplaneModeEnabled() = try {
        (Settings.System.getInt(
            context.contentResolver,
            Settings.Global.AIRPLANE_MODE_ON,
            0
        ) != 0).compareTo(false)
    } catch (e: Exception) {
        -1
    }

    fun isWalking() = 0

    fun isSoundEnabled(): Int = try {
        // The safe cast means a missing service gives a null ringer mode, which reports 0. Silent
        // and vibrate modes also report 0.
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        (audioManager?.ringerMode == AudioManager.RINGER_MODE_NORMAL).compareTo(false)
    } catch (e: Exception) {
        -1
    }

    fun keyboardLanguages(): List<String> = try {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (inputMethodManager == null) {
            listOf<String>()
        } else {
            // Only the current subtype is read, so the list holds at most one locale. A null
            // subtype or an empty locale gives an empty list.
            val inputMethodSubtype = inputMethodManager.currentInputMethodSubtype
            val locale: String? = (inputMethodSubtype?.locale)

            if (locale.isNullOrEmpty()) listOf() else listOf(locale)
        }
    } catch (e: Exception) {
        listOf<String>()
    }

    fun isNightModeEnabled(): Int = try {
        // The mask keeps only the night bits. Only UI_MODE_NIGHT_YES reports 1.
        when (context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
            android.content.res.Configuration.UI_MODE_NIGHT_YES -> true
            android.content.res.Configuration.UI_MODE_NIGHT_NO -> false
            android.content.res.Configuration.UI_MODE_NIGHT_UNDEFINED -> false
            else -> false
        }.compareTo(false)
    } catch (e: Exception) {
        -1
    }

    fun hasHeadset(): Int {
        return try {
            // A missing AudioManager returns 0, not -1.
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                ?: return 0

            // getDevices needs API 23, so older devices fall back to the three routing flags.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return (
                    audioManager.isWiredHeadsetOn ||
                        audioManager.isBluetoothScoOn ||
                        audioManager.isBluetoothA2dpOn
                    ).compareTo(false)
            }

            val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            // Returns 1 at the first output of a wired or Bluetooth headphone type. Speakers and
            // other outputs are skipped, and finding none gives 0.
            for (device in devices) {
                when (device.type) {
                    AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                    AudioDeviceInfo.TYPE_WIRED_HEADSET,
                    AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
                    AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
                    -> return 1
                }
            }
            0
        } catch (e: Exception) {
            -1
        }
    }

    fun isBluetoothEnabled() = 0

    fun locale(): String = try {
        val configuration = context.resources.configuration
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Takes the first, primary locale. Locale.toString gives a form such as "en_US".
            configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            configuration.locale
        }
        locale?.toString() ?: ""
    } catch (e: Exception) {
        ""
    }

    fun orientation(): String = try {
        // Only landscape is told apart, so undefined or square orientations report "portrait".
        when (context.resources.configuration.orientation) {
            android.content.res.Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            else -> "portrait"
        }
    } catch (e: Exception) {
        ""
    }
}
