/*
 * Carries a font request's outcome, and delivers a found typeface to its callback as a Runnable
 * that can be posted to any executor or handler.
 */
package fonts

import android.graphics.Typeface
import fontcallback.FontCallback

/**
 * The outcome of a font request: resultCode 0 means the typeface was found.
 */
class FontResult(@JvmField val typeface: Typeface?, @JvmField val resultCode: Int)

/**
 * Delivers a retrieved typeface to the callback when run. mode 0 is the only role: delivery.
 */
class FontTask(@JvmField val mode: Int, @JvmField val callback: FontCallback, @JvmField val typeface: Typeface?) : Runnable {
    override fun run() {
        callback.onTypefaceRetrieved(typeface)
    }
}
