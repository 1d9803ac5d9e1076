/*
 * Keeps emoji in an EditText covered by spans while the user types, looking only at the range each
 * change touched. It also keeps a lock object and slots for a shared editable factory and its
 * watcher class.
 */
package emojiedit

import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.widget.EditText
import androidx.emoji2.text.EmojiMetadata
import androidx.emoji2.text.EmojiSpan

/**
 * Puts an emoji span on each surrogate-pair code point of the changed text that has none yet.
 */
class EmojiTextWatcher(@JvmField val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val text = editText.text
        val end = start + count
        var i = start
        while (i < end) {
            // The loop walks by code point. For example, if a plain char plus a surrogate pair is
            // inserted at 0 (count 3), i takes the values 0, 1 and 3, and only the pair at 1 until
            // 3 gets a span.
            val codePoint = Character.codePointAt(text, i)
            val size = Character.charCount(codePoint)
            // A pair already covered by a span is left alone, so it is never spanned twice; a lone
            // surrogate has size 1 and is skipped.
            if (size == 2 && text.getSpans(i, i + 2, EmojiSpan::class.java).isEmpty()) {
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the pair out of the span.
                text.setSpan(EmojiSpan(EmojiMetadata(0)), i, i + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            i += size
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }
}

/**
 * The editable factory shared by emoji EditTexts; it creates plain editables.
 */
class EmojiEditableFactory : Editable.Factory() {
    companion object {
        @JvmField
        val LOCK: Any = Any()
        @JvmField
        var instance: EmojiEditableFactory? = null
        @JvmField
        var watcherClass: Class<*>? = null
    }
}
