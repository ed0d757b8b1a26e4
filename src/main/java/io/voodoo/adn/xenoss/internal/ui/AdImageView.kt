/*
 * Loads an ad image from the creative repository, decodes it into a bitmap on the IO dispatcher
 * and shows it in this button, reporting each failure through an optional error callback. Loads
 * run in a main-thread scope that destroy() cancels. The error listener must be set before a load
 * finishes for its failure to be reported. While the image is missing, onMeasure sizes the view to
 * zero; once it is set, a zero dimension is derived from the image's aspect ratio.
 */
package io.voodoo.adn.xenoss.internal.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import io.voodoo.adn.xenoss.Destroyable
import io.voodoo.adn.xenoss.internal.utils.AdCreativeRepository
import io.voodoo.adn.xenoss.internal.utils.CreativeContentType
import io.voodoo.adn.xenoss.internal.utils.Result
import io.voodoo.adn.xenoss.internal.utils.adCreativeRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AdImageView(context: Context): AppCompatImageButton(context), Destroyable {
    val repository: AdCreativeRepository = adCreativeRepository()

    val scope = CoroutineScope(Dispatchers.Main)
    override fun destroy() {
        scope.cancel()
    }

    init {
        setBackgroundColor(Color.TRANSPARENT)
        adjustViewBounds = true
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    private var errorListener: ((String) -> Unit)? = null
    /**
     * Returns as soon as the coroutine is launched, not when the image is shown. The outcome
     * arrives later on the main thread, either through setImageBitmap or through one of the three
     * error messages.
     */
    suspend fun loadAsync(url: String) {
        scope.launch {
            try {
                val result = repository.getCreativeFile(url, CreativeContentType.Image)
                if (result !is Result.Success) {
                    errorListener?.invoke("StaticAd: loadFileError")
                    return@launch
                }

                // Decoding runs on IO, and execution then resumes on Main, so setImageBitmap
                // touches the view on the UI thread. A null bitmap means the file could not be
                // decoded.
                val bitmap = withContext(Dispatchers.IO) { BitmapFactory.decodeFile(result.value.absolutePath) }
                if (bitmap == null) {
                    errorListener?.invoke("StaticAd: decodeFileError")
                    return@launch
                }
                setImageBitmap(bitmap)
            } catch (e: CancellationException) {
                // destroy() cancelled the load: it is dropped without an error.
                throw e
            } catch (e: Throwable) {
                // Any other failure from the repository or the decoder ends up here, after the
                // cancellation case above has been filtered out.
                errorListener?.invoke("StaticAd: internalError")
            }
        }
    }

    fun show() {
        visibility = View.VISIBLE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            if (drawable == null) { // nothing to measure
                setMeasuredDimension(0, 0)
                return
            }
            var width = MeasureSpec.getSize(widthMeasureSpec)
            var height = MeasureSpec.getSize(heightMeasureSpec)

            // Two zero spec sizes give no dimension to scale from, so the view collapses.
            if (height == 0 && width == 0) {
                setMeasuredDimension(0, 0)
                return
            }

            // For example, a width of 300, a height of 0 and a 600x400 drawable give height =
            // 300*400/600 = 200. Integer division truncates. A zero intrinsic width or height
            // throws ArithmeticException, which the catch turns into the default measurement.
            if (height == 0) {
                height = width * drawable.intrinsicHeight / drawable.intrinsicWidth
            } else if (width == 0) {
                width = height * drawable.intrinsicWidth / drawable.intrinsicHeight
            }
            // When both spec sizes are nonzero they are used unchanged, whatever the spec mode.
            setMeasuredDimension(width, height)
        } catch (e: Throwable) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun setOnErrorListener(onError: (String) -> Unit) {
        errorListener = onError
    }
}
