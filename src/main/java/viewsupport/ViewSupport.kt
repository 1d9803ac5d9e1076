/*
 * Wraps view calls: animate throws for a null view, and insets are requested again.
 */
package viewsupport

import android.view.View
import android.view.ViewPropertyAnimator

object ViewSupport {
    @JvmStatic
    fun animate(view: View?): ViewPropertyAnimator = view!!.animate()
}

object ViewInsets {
    @JvmStatic
    fun requestApplyInsets(view: View) {
        view.requestApplyInsets()
    }
}
