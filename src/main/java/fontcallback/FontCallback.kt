/*
 * Declares how a font request reports a found typeface or a failure reason.
 */
package fontcallback

import android.graphics.Typeface

/**
 * Told the outcome of a font request.
 */
interface FontCallback {
    fun onTypefaceRetrieved(typeface: Typeface?)

    fun onTypefaceRequestFailed(reason: Int)
}
