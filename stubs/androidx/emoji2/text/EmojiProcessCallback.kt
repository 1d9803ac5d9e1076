// Stand-in for the emoji2 library's emoji processing types; only the members this project calls.
package androidx.emoji2.text

import android.text.Spannable

/**
 * Called for each emoji found in a sequence.
 */
interface EmojiProcessCallback {
    fun handleEmoji(sequence: CharSequence, start: Int, end: Int, metadata: EmojiMetadata): Boolean

    fun getResult(): Any?
}

/**
 * Emoji metadata and its flags.
 */
class EmojiMetadata(@JvmField val flags: Int)

/**
 * The span put over an emoji.
 */
class EmojiSpan(@JvmField val metadata: EmojiMetadata)

/**
 * A Spannable that passes every call to the wrapped one.
 */
class UnprecomputeTextOnModificationSpannable(@JvmField val spannable: Spannable) : Spannable by spannable {
    /**
     * Calls pass straight through; emoji2's version copies a PrecomputedText before a change.
     */
    override fun toString(): String = spannable.toString()
}
