/*
 * Passes every Spanned call through, and overrides toString because Kotlin delegation does not
 * forward it.
 */
package text

import android.text.Spanned

/**
 * A Spanned that wraps another Spanned and delegates to it.
 */
class SpannedSequence(private val spanned: Spanned) : Spanned by spanned {
    override fun toString(): String = spanned.toString()
}
