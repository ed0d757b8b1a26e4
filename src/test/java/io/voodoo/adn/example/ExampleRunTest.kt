package io.voodoo.adn.example

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.sun.net.httpserver.HttpServer
import io.voodoo.adn.R
import io.voodoo.adn.testing.AutoLoadWebViewShadow
import io.voodoo.adn.testing.awaitMain
import io.voodoo.adn.testing.giveInternet
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Runs [ExampleHostActivity] under Robolectric, which plays the device (it starts the ad screens
 * the app asks for) and the user (who closes the ad once its close button works). The payload is
 * the file in -Dexample.payload (a static sample by default); the files beside it are served on
 * http://127.0.0.1:<-Dexample.port, 8097>/ for the ads that fetch media.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AutoLoadWebViewShadow::class])
class ExampleRunTest {
    @Test
    fun run() {
        val payload = File(System.getProperty("example.payload", "src/test/resources/example/static-bid.json"))
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", System.getProperty("example.port", "8097").toInt()), 0)
        server.createContext("/") { exchange ->
            val file = File(payload.absoluteFile.parentFile, exchange.requestURI.path.trimStart('/'))
            val bytes = if (file.isFile) file.readBytes() else ByteArray(0)
            exchange.sendResponseHeaders(if (file.isFile) 200 else 404, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            val intent = Intent()
                .putExtra(ExampleHostActivity.PAYLOAD, payload.readText().trim())
                .putExtra(ExampleHostActivity.PLACEMENT, System.getProperty("example.placement", "interstitial").uppercase())
            giveInternet(RuntimeEnvironment.getApplication())
            val host = Robolectric.buildActivity(ExampleHostActivity::class.java, intent).setup().get()
            var adScreen: Activity? = null
            awaitMain(timeoutMillis = 60_000) {
                shadowOf(host).nextStartedActivity?.let { started ->
                    @Suppress("UNCHECKED_CAST")
                    val screen = Class.forName(started.component!!.className) as Class<Activity>
                    adScreen = Robolectric.buildActivity(screen, started).setup().get()
                }
                adScreen?.window?.decorView?.let(::clickCloseButton)
                host.finishedWithAd
            }
            assertTrue(host.finishedWithAd)
            // Lets the last events go out.
            val end = System.currentTimeMillis() + 2_000
            awaitMain { System.currentTimeMillis() > end }
        } finally {
            server.stop(0)
        }
    }

    private fun clickCloseButton(view: View) {
        if (view.id == R.id.xenoss__countdownClickZone && view.isClickable && view.isShown) view.performClick()
        if (view is ViewGroup) (0 until view.childCount).forEach { clickCloseButton(view.getChildAt(it)) }
    }
}
