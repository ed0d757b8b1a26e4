/*
 * Loads a VAST ad from its markup. parseVast reads each document into a VastDocument, and invoke
 * follows Wrapper VASTAdTagURIs through the repository until it reaches an InLine document. It
 * then picks and downloads a media file and picks a companion and an icon, all from the inline
 * document, while trackers are gathered from every document in the chain. Every failure goes
 * through failure, which requests the Error URLs of the documents parsed so far; parseTime and
 * parseOffset turn VAST time strings into milliseconds and offsets.
 */
package io.voodoo.adn.xenoss.internal.vast

import android.app.Activity
import android.util.Xml
import io.voodoo.adn.xenoss.internal.utils.AdCreativeRepository
import io.voodoo.adn.xenoss.internal.utils.AndroidScreenService
import io.voodoo.adn.xenoss.internal.utils.CreativeContentType
import io.voodoo.adn.xenoss.internal.utils.Result
import io.voodoo.adn.xenoss.internal.utils.adCreativeRepository
import io.voodoo.adn.xenoss.internal.vast.model.Companion
import io.voodoo.adn.xenoss.internal.vast.model.Icon
import io.voodoo.adn.xenoss.internal.vast.model.MediaFile
import io.voodoo.adn.xenoss.internal.vast.model.Offset
import io.voodoo.adn.xenoss.internal.vast.model.VastError
import io.voodoo.adn.xenoss.internal.vast.model.VastResource
import io.voodoo.adn.xenoss.internal.vast.render.Ad
import io.voodoo.adn.xenoss.internal.vast.render.Linear
import io.voodoo.adn.xenoss.internal.vast.render.LinearProgressTracking
import io.voodoo.adn.xenoss.internal.vast.render.LinearTracking
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import io.voodoo.adn.xenoss.internal.vast.render.Companion as AdCompanion

/**
 * Turns a VAST document into an [Ad]: follows its wrappers, picks the media file, companion and
 * icon that suit the screen best, and downloads the media file. A failure requests the documents'
 * Error URLs with its code.
 */
internal class VastAdLoader(
    private val activity: Activity,
    private val repository: AdCreativeRepository = adCreativeRepository(),
    private val vastTracker: VastTracker = VastTracker(),
) {

    /**
     * The chain holds documents in fetch order, outermost wrapper first, with the inline document
     * last.
     */
    suspend operator fun invoke(adm: String): Result<Ad, VastError> {
        val chain = mutableListOf<VastDocument>()
        var xml = adm
        while (true) {
            // When a fetched wrapper target does not parse, the Error URLs of the documents
            // already in the chain are still requested.
            val document = parseVast(xml) ?: return failure(chain, VastError.XmlParseError)
            chain += document
            // InLine is checked before the depth limit, so an inline document reached at any depth
            // that passed the limit is accepted.
            if (document.isInline) break
            // A document that is neither InLine nor carries a VASTAdTagURI ends the load with
            // NoAdError.
            val wrapperUri = document.wrapperUri ?: return failure(chain, VastError.NoAdError)
            // The check runs after each wrapper is added: wrappers one to five are followed, and a
            // sixth document that is again a wrapper fails with WrapperLimitReached.
            if (chain.size > MAX_WRAPPER_DEPTH) return failure(chain, VastError.WrapperLimitReached)
            xml = when (val content = repository.getCreativeContent(wrapperUri, CreativeContentType.XML)) {
                is Result.Success -> content.value
                is Result.Failure -> return failure(chain, VastError.WrapperError)
            }
        }
        val inline = chain.last()
        // Without a display to measure, the choice ignores the screen size.
        val screen = runCatching { AndroidScreenService(activity)() }.getOrNull()

        // Blank urls, streaming delivery and types other than video or audio are dropped, while a
        // missing type is kept. The comparator is given the target size, the ad's duration and the
        // screen size in px, which are null without a screen.
        val mediaFile = inline.mediaFiles
            .filter { it.url.isNotBlank() && it.isPlayable() }
            .sortedWith(getMediaFileComparatorBestFirst(TARGET_FILE_SIZE_MB, inline.durationMillis, screen?.pixelWidth, screen?.pixelHeight))
            .firstOrNull() ?: return failure(chain, VastError.VastNoSupportedMediaError)
        // The repository's own error is passed on when it gives one, else
        // VastFileDownloadException. A failed download fails the whole ad before any companion is
        // looked at.
        val localFile = when (val file = repository.getCreativeFile(mediaFile.url, CreativeContentType.Video)) {
            is Result.Success -> file.value
            is Result.Failure -> return failure(chain, file.value ?: VastError.VastFileDownloadException)
        }

        // Having no companion is not an error, and companions without resources are skipped.
        // first() cannot throw on the chosen companion, because the filter kept only companions
        // that have resources.
        val companion = inline.companions
            .filter { it.resources.isNotEmpty() }
            .sortedWith(getCompanionComparatorBestFirst(screen?.pixelWidth, screen?.pixelHeight))
            .firstOrNull()
            ?.let {
                AdCompanion(
                    resource = it.resources.sortedWith(VastResourceComparatorBestFirst).first(),
                    clickThroughUrl = it.clickThroughUrl,
                    clickTracking = it.clickTracking,
                    creativeViewTracking = it.creativeViewTracking,
                )
            }

        // Wrappers add their trackers to the inline ad's.
        fun events(name: String) = chain.flatMap { it.trackingEvents[name].orEmpty() }
        // Each tracking list runs in chain order, outermost wrapper first, and closeLinear joins
        // both the closeLinear and close events.
        val linear = Linear(
            tracking = LinearTracking(
                click = chain.flatMap { it.clickTracking },
                creativeView = events("creativeView"),
                start = events("start"),
                firstQuartile = events("firstQuartile"),
                midpoint = events("midpoint"),
                thirdQuartile = events("thirdQuartile"),
                complete = events("complete"),
                mute = events("mute"),
                unMute = events("unmute"),
                pause = events("pause"),
                resume = events("resume"),
                rewind = events("rewind"),
                skip = events("skip"),
                closeLinear = events("closeLinear") + events("close"),
                progress = chain.flatMap { it.progress },
            ),
            networkMediaResource = mediaFile.url,
            localMediaResource = localFile,
            clickThroughUrl = inline.clickThroughUrl,
            icon = inline.icons.sortedWith(IconComparatorBestFirst).firstOrNull(),
        )
        // Impression and Error URLs are gathered from all documents, wrappers included.
        return Result.Success(
            Ad(
                linear = linear,
                companion = companion,
                impressionTracking = chain.flatMap { it.impressions },
                errorTracking = chain.flatMap { it.errors },
            )
        )
    }

    /**
     * With an empty chain, when the first markup does not parse, the list of Error URLs handed to
     * the tracker is empty.
     */
    private fun failure(chain: List<VastDocument>, error: VastError): Result<Ad, VastError> {
        vastTracker.track(chain.flatMap { it.errors }, error, null, null)
        return Result.Failure(error)
    }

    /**
     * For example, type video/mp4 passes, application/javascript does not, and delivery streaming
     * is rejected whatever the type.
     */
    private fun MediaFile.isPlayable() =
        delivery != "streaming" && (type == null || type.startsWith("video/") || type.startsWith("audio/"))

    private companion object {
        // Counts wrapper documents followed; see the depth check in invoke.
        const val MAX_WRAPPER_DEPTH = 5
        // Target media file size in MB, handed to the media file comparator.
        const val TARGET_FILE_SIZE_MB = 5.0
    }
}

/**
 * What one VAST document holds of its first Ad: an InLine ad, or a Wrapper's VASTAdTagURI, and
 * the trackers of either.
 */
internal class VastDocument {
    /**
     * Set only by an InLine element inside the first Ad.
     */
    var isInline = false
    var wrapperUri: String? = null
    var durationMillis: Long? = null
    var clickThroughUrl: String? = null
    val impressions = mutableListOf<String>()
    val errors = mutableListOf<String>()
    val clickTracking = mutableListOf<String>()
    /**
     * Keyed by the Tracking element's event attribute; progress events go to progress instead.
     */
    val trackingEvents = mutableMapOf<String, MutableList<String>>()
    val progress = mutableListOf<LinearProgressTracking>()
    val mediaFiles = mutableListOf<MediaFile>()
    val companions = mutableListOf<Companion>()
    val icons = mutableListOf<Icon>()
}

/**
 * Reads a VAST document; null when it is not well-formed XML or not VAST.
 */
internal fun parseVast(xml: String): VastDocument? = runCatching {
    val parser = Xml.newPullParser()
    parser.setInput(StringReader(xml))
    val document = VastDocument()
    // Names of the open elements, outermost first; the first one pushed must be VAST, else the
    // whole parse yields null.
    val stack = mutableListOf<String>()
    // Text since the last start or end tag; both reset it, so for an element that has children
    // only the text after its last child remains.
    val text = StringBuilder()
    // Counts Ad start tags; once a second Ad opens, end tags are no longer recorded. A document
    // with no Ad element at all still has its elements recorded.
    var adCount = 0
    // These belong to the current Companion or Icon: reset at its start tag and read at its end
    // tag. New lists are made rather than cleared, because the Companion or Icon built earlier
    // keeps the old ones.
    var resources = mutableListOf<VastResource>()
    var clickThrough: String? = null
    var clickTracking = mutableListOf<String>()
    var viewTracking = mutableListOf<String>()
    // Attribute maps kept parallel to stack, so each end tag gets the attributes of its own start
    // tag.
    val elementAttributes = ArrayDeque<Map<String, String>>()

    while (parser.next() != XmlPullParser.END_DOCUMENT) {
        when (parser.eventType) {
            XmlPullParser.START_TAG -> {
                val name = parser.name
                if (stack.isEmpty() && name != "VAST") return null
                if (name == "Ad") adCount++
                stack += name
                text.setLength(0)
                // Attribute name to value for this element; if a name repeats, the later value
                // wins.
                val current = (0 until parser.attributeCount).associate { parser.getAttributeName(it) to parser.getAttributeValue(it) }
                elementAttributes.addLast(current)
                when (name) {
                    "InLine" -> if (adCount == 1) document.isInline = true
                    "Companion", "Icon" -> {
                        resources = mutableListOf()
                        clickThrough = null
                        clickTracking = mutableListOf()
                        viewTracking = mutableListOf()
                    }
                }
            }
            XmlPullParser.TEXT -> text.append(parser.text)
            XmlPullParser.END_TAG -> {
                val name = parser.name
                val value = text.toString().trim()
                val attrs = elementAttributes.removeLast()
                // The closing element is still on top of stack, so the entry below it is its
                // parent.
                val parent = stack.getOrNull(stack.size - 2)
                // Only the first Ad counts.
                if (adCount <= 1) when {
                    // Error elements anywhere else, such as inside Linear, are ignored.
                    name == "Error" && parent in listOf("VAST", "InLine", "Wrapper") -> document.errors.addIfNotBlank(value)
                    name == "Impression" -> document.impressions.addIfNotBlank(value)
                    // If there are several, the last one wins.
                    name == "VASTAdTagURI" -> document.wrapperUri = value
                    // A Duration that does not match parseTime leaves durationMillis null.
                    name == "Duration" && parent == "Linear" -> document.durationMillis = parseTime(value)?.toLong()
                    // The url is the element's trimmed text; width, height and bitrates that are
                    // missing or not numbers become null.
                    name == "MediaFile" -> document.mediaFiles += MediaFile(
                        url = value,
                        type = attrs["type"],
                        delivery = attrs["delivery"],
                        widthPx = attrs["width"]?.toIntOrNull(),
                        heightPx = attrs["height"]?.toIntOrNull(),
                        bitrate = attrs["bitrate"]?.toIntOrNull(),
                        minBitrate = attrs["minBitrate"]?.toIntOrNull(),
                        maxBitrate = attrs["maxBitrate"]?.toIntOrNull(),
                    )
                    name == "ClickThrough" && parent == "VideoClicks" -> document.clickThroughUrl = value
                    name == "ClickTracking" && parent == "VideoClicks" -> document.clickTracking.addIfNotBlank(value)
                    name == "StaticResource" -> resources += VastResource.Static(value, attrs["creativeType"])
                    name == "HTMLResource" -> resources += VastResource.Html(value)
                    name == "IFrameResource" -> resources += VastResource.IFrame(value)
                    name == "CompanionClickThrough" || name == "IconClickThrough" -> clickThrough = value
                    name == "CompanionClickTracking" || name == "IconClickTracking" -> clickTracking.addIfNotBlank(value)
                    name == "IconViewTracking" -> viewTracking.addIfNotBlank(value)
                    // Inside a Companion only creativeView Tracking is kept, and this branch comes
                    // first, so a Tracking inside a Companion never reaches the Linear branch.
                    name == "Tracking" && "Companion" in stack -> if (attrs["event"] == "creativeView") viewTracking.addIfNotBlank(value)
                    name == "Tracking" && "Linear" in stack -> {
                        val event = attrs["event"].orEmpty()
                        // A progress tracker with a missing or unreadable offset is dropped, and
                        // other events with a blank url are dropped too.
                        if (event == "progress") {
                            parseOffset(attrs["offset"])?.let { document.progress += LinearProgressTracking(value, it) }
                        } else if (value.isNotBlank()) {
                            document.trackingEvents.getOrPut(event) { mutableListOf() } += value
                        }
                    }
                    // Takes the resources and trackers gathered since this Companion opened.
                    name == "Companion" -> document.companions += Companion(
                        widthPx = attrs["width"]?.toIntOrNull(),
                        heightPx = attrs["height"]?.toIntOrNull(),
                        resources = resources,
                        clickThroughUrl = clickThrough,
                        clickTracking = clickTracking,
                        creativeViewTracking = viewTracking,
                    )
                    // An Icon without any resource is dropped; of several, only the first is used.
                    name == "Icon" -> resources.firstOrNull()?.let {
                        document.icons += Icon(it, clickThrough, clickTracking, viewTracking)
                    }
                }
                // Popped only after the branches above, which rely on stack and parent still
                // including this element.
                stack.removeAt(stack.size - 1)
                text.setLength(0)
            }
        }
    }
    // A document cut short leaves elements open.
    if (stack.isNotEmpty()) return null
    document
}.getOrNull()

private fun MutableList<String>.addIfNotBlank(value: String) {
    if (value.isNotBlank()) add(value)
}

/**
 * "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds; null for any other form.
 */
internal fun parseTime(value: String?): Int? {
    // Hours take any number of digits, minutes and seconds exactly two, and the fraction one to
    // three digits; surrounding spaces are trimmed before matching.
    val match = Regex("""(\d+):(\d{2}):(\d{2})(?:\.(\d{1,3}))?""").matchEntire(value?.trim() ?: return null) ?: return null
    val (hours, minutes, seconds, millis) = match.destructured
    // The fraction is right-padded, so .5 means 500 ms; e.g. 00:01:30.5 gives (0 * 60 + 1) * 60 +
    // 30 = 90 s, then 90000 + 500 = 90500. Without a fraction the empty group pads to 000, giving
    // 0.
    return ((hours.toInt() * 60 + minutes.toInt()) * 60 + seconds.toInt()) * 1000 + (millis.padEnd(3, '0').toIntOrNull() ?: 0)
}

/**
 * A progress offset: "NN%" of the duration, or a time.
 */
internal fun parseOffset(value: String?): Offset? {
    val offset = value?.trim() ?: return null
    return if (offset.endsWith("%")) {
        // For example, 25% gives Percents(25) and abc% gives null, while 00:00:05 goes to
        // parseTime and gives Time(5000).
        offset.dropLast(1).toIntOrNull()?.let { Offset.Percents(it) }
    } else {
        parseTime(offset)?.let { Offset.Time(it) }
    }
}
