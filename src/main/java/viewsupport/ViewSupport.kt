package viewsupport

import android.view.View
import android.view.ViewPropertyAnimator

object ViewSupport {
    /**
     * View tag ids; none are used yet.
     */
    @JvmField
    val TAGS = IntArray(0)

    @JvmStatic
    fun animate(view: View?): ViewPropertyAnimator = view!!.animate()
}

object ViewInsets {
    @JvmStatic
    fun requestApplyInsets(view: View) {
        view.requestApplyInsets()
    }
}
