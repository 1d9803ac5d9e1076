// Stand-in for AppCompat's action-mode callback wrapper; only the members this project calls.
package androidx.appcompat.view

import actionmode.ActionModeBase
import android.content.Context
import android.view.ActionMode
import collection.SimpleMap

/**
 * Wraps a client action-mode callback; menus caches menu wrappers by platform menu.
 */
class ActionModeCallbackWrapper(@JvmField val context: Context, @JvmField val wrappedCallback: ActionMode.Callback) {
    @JvmField
    val menus = SimpleMap()

    /**
     * The mode the client callback is given.
     */
    fun getActionModeWrapper(mode: ActionModeBase): ActionMode = mode
}
