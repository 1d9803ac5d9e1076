// Stand-in for the emoji2 library's emoji processing types, and for the action-mode callback
// wrapper filed under the same package name; only the members this project calls.
package androidx.emoji2.text

import actionmode.ActionModeBase
import android.content.Context
import android.text.Spannable
import android.view.ActionMode
import collection.SimpleMap

/**
 * Called for each emoji found in a sequence.
 */
interface r_2 {
    fun d(sequence: CharSequence, start: Int, end: Int, metadata: a0_2): Boolean

    fun b(): Any?
}

/**
 * Emoji metadata; c holds its flags.
 */
class a0_2(@JvmField val c: Int)

/**
 * The span put over an emoji.
 */
class b0_2(@JvmField val metadata: a0_2)

/**
 * A Spannable that passes every call to the wrapped one.
 */
class d0_2(@JvmField val spannable: Spannable) : Spannable by spannable {
    override fun toString(): String = spannable.toString()
}

/**
 * Wraps a client action-mode callback; e_2 caches menu wrappers by platform menu.
 */
class x_2(@JvmField val c: Context, @JvmField val b: ActionMode.Callback) {
    @JvmField
    val e_2 = SimpleMap()

    /**
     * The mode the client callback is given.
     */
    fun f(mode: ActionModeBase): ActionMode = mode
}
