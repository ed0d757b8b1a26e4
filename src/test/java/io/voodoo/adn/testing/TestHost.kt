/*
 * Shared helpers for the Robolectric tests. They provide a started host Activity with the SDK
 * initialized and internet enabled, a loop that drives the main looper until a condition holds,
 * and builders for bid payloads, VAST documents and silent WAV audio. They also provide a listener
 * that records callbacks as strings and a local HTTP server that records requests and posted
 * events. A test usually starts a TestServer, calls initializedHost, loads an ad with a
 * RecordingListener, then waits with awaitMain on the listener or the server's events.
 */
package io.voodoo.adn.testing

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import io.voodoo.adn.sdk.open.AdnAdError
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener
import io.voodoo.adn.sdk.open.AdnInitializationStatus
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.AdnSdk
import io.voodoo.adn.xenoss.internal.utils.ApplicationContext
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A started host activity with the SDK initialized.
 */
fun initializedHost(): Activity {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    var status: AdnInitializationStatus? = null
    // The assertion below relies on the status callback having run before initialize returns.
    AdnSdk.initialize(host, AdnMediationType.MAX) { status = it }
    assertEquals(AdnInitializationStatus.INITIALIZED_SUCCESS, status)
    // The SDK keeps the context it was first initialized with.
    giveInternet(ApplicationContext.value)
    return host
}

/**
 * Robolectric's active network lacks the internet capability, which the SDK checks before it
 * sends events.
 */
fun giveInternet(context: Context) {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)
    // Adds the internet capability to a fresh capabilities object and registers it for the
    // currently active network only.
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/**
 * Runs the main looper, letting its clock advance, until [condition] holds (10 s at most).
 */
fun awaitMain(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    // The deadline is wall-clock time, but each round advances the looper's clock by 20 ms while
    // sleeping only 5 ms. Delayed main-thread work therefore runs faster than real time, and the
    // sleep gives other threads, such as the server's, time to progress.
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }
}

/**
 * JSONObject.put with a null value removes the key, so a null crtype or lc leaves that key out.
 * The bi and bt values are always "bid-1" and "token-1", which the tests assert on.
 */
fun bidPayload(adm: String, crtype: String? = null, lc: JSONObject? = null): String =
    JSONObject().put("adm", adm).put("crtype", crtype).put("lc", lc).put("bi", "bid-1").put("bt", "token-1").toString()

/**
 * Appends one string per callback in arrival order, with the error text added to failures.
 * CopyOnWriteArrayList lets the test thread read the list while SDK threads add to it.
 */
class RecordingListener : AdnFullscreenAdListener {
    val events = CopyOnWriteArrayList<String>()
    override fun onAdLoaded() { events += "loaded" }
    override fun onAdLoadFailed(error: AdnAdError) { events += "loadFailed:$error" }
    override fun onAdShown() { events += "shown" }
    override fun onAdShowFailed(error: AdnAdError) { events += "showFailed:$error" }
    override fun onAdImpression() { events += "impression" }
    override fun onAdClicked() { events += "clicked" }
    override fun onAdCompleted() { events += "completed" }
    override fun onAdClosed() { events += "closed" }
}

/**
 * A local HTTP server: serves the files given to [serve] and records every request, with the
 * JSON events posted to /sdk.
 */
class TestServer : AutoCloseable {
    /**
     * Both lists are filled on the server's handler thread and read on the test thread.
     */
    val requests = CopyOnWriteArrayList<String>()
    val events = CopyOnWriteArrayList<JSONObject>()
    private val files = ConcurrentHashMap<String, Pair<String, ByteArray>>()
    /**
     * Port 0 lets the system pick a free local port, and the url property reads it back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestURI.toString()
            val body = exchange.requestBody.readBytes().decodeToString()
            // A post to /sdk is parsed as a JSON array, and each element is stored as a separate
            // event. A body that is not an array makes JSONArray throw inside the handler.
            if (exchange.requestURI.path == "/sdk") JSONArray(body).let { list -> (0 until list.length()).forEach { events += list.getJSONObject(it) } }
            val file = files[exchange.requestURI.path]
            exchange.responseHeaders.add("Content-Type", file?.first ?: "text/plain")
            // /sdk is always acknowledged with 200, paths given to serve also get 200, and any
            // other path gets 404.
            val status = if (file != null || exchange.requestURI.path == "/sdk") 200 else 404
            val bytes = file?.second ?: ByteArray(0)
            // A length of -1 tells HttpServer that no body follows. That covers 404s, /sdk replies
            // and files served with zero bytes.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    /**
     * This property must be declared after server because it reads the bound port, and property
     * initializers run in order.
     */
    val url = "http://127.0.0.1:${server.address.port}"

    fun serve(path: String, contentType: String, bytes: ByteArray) {
        files[path] = contentType to bytes
    }

    fun eventNames(): List<String> = events.map { it.getString("name") }

    /**
     * stop(0) closes the server without waiting for open exchanges.
     */
    override fun close() = server.stop(0)
}

/**
 * [millis] of silent 8 kHz mono 16-bit PCM WAV, which ExoPlayer plays without a decoder.
 */
fun silentWav(millis: Int): ByteArray {
    // At 8000 samples per second there are 8 samples per millisecond, at 2 bytes each. For
    // example, 1000 ms gives 16000 bytes.
    val dataSize = 8 * millis * 2
    // The 44-byte little-endian header follows the standard WAV layout: a RIFF size of 36 plus the
    // data size, then a 16-byte PCM fmt chunk with one channel, 8000 Hz, 16000 bytes per second, a
    // block align of 2 and 16 bits per sample, then the data size.
    val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVE".toByteArray())
        .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(dataSize)
    // The zero-filled samples after the header are the silence.
    return header.array() + ByteArray(dataSize)
}

/**
 * An InLine VAST document whose media, trackers and companion image are on [base].
 */
fun vastXml(base: String, companion: Boolean = true) = """<?xml version="1.0" encoding="UTF-8"?>
<VAST version="3.0"><Ad id="1"><InLine>
  <Impression><![CDATA[$base/track/impression]]></Impression>
  <Error><![CDATA[$base/track/error?code=[ERRORCODE]]]></Error>
  <Creatives><Creative><Linear>
    <Duration>00:00:01.000</Duration>
    <TrackingEvents>
      <Tracking event="start">$base/track/start</Tracking>
      <Tracking event="firstQuartile">$base/track/firstQuartile</Tracking>
      <Tracking event="midpoint">$base/track/midpoint</Tracking>
      <Tracking event="thirdQuartile">$base/track/thirdQuartile</Tracking>
      <Tracking event="complete">$base/track/complete</Tracking>
      <Tracking event="closeLinear">$base/track/close</Tracking>
      <Tracking event="pause">$base/track/pause?t=[CONTENTPLAYHEAD]</Tracking>
      <Tracking event="progress" offset="00:00:00.500">$base/track/progress?t=[CONTENTPLAYHEAD]</Tracking>
    </TrackingEvents>
    <VideoClicks>
      <ClickThrough>https://advertiser.example/landing</ClickThrough>
      <ClickTracking>$base/track/click</ClickTracking>
    </VideoClicks>
    <MediaFiles><MediaFile delivery="progressive" type="audio/wav" width="320" height="480">$base/media.wav</MediaFile></MediaFiles>
  </Linear></Creative>${if (companion) """
  <Creative><CompanionAds><Companion width="320" height="480">
    <StaticResource creativeType="image/png">$base/endcard.png</StaticResource>
    <CompanionClickThrough>https://advertiser.example/endcard</CompanionClickThrough>
    <TrackingEvents><Tracking event="creativeView">$base/track/companionView</Tracking></TrackingEvents>
  </Companion></CompanionAds></Creative>""" else ""}
  </Creatives>
</InLine></Ad></VAST>"""
