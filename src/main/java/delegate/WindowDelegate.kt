/*
 * Holds the views, the popup and the fade animation of a window's action mode, and ends the fade
 * by hiding that view and dismissing the popup.
 */
package delegate

import actionmode.ActionModeBase
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.Window
import android.widget.PopupWindow
import dispatch.AuthDispatcher

/**
 * The window state an action mode uses. onActionModeEnded is called once the mode is gone.
 */
open class WindowDelegate(@JvmField val window: Window, @JvmField val subDecor: ViewGroup) {
    @JvmField
    var actionMode: ActionModeBase? = null
    @JvmField
    var actionModeView: View? = null
    @JvmField
    var actionModePopup: PopupWindow? = null
    @JvmField
    var showPopupRunnable: Runnable? = null
    @JvmField
    var fadeAnimation: ViewPropertyAnimator? = null

    open fun onActionModeEnded() {}
}

/**
 * Kind 2: when the fade of the dispatcher's WindowDelegate ends, the action-mode view is hidden,
 * the popup (if any) dismissed, and the fade dropped.
 */
class AnimListener(@JvmField val dispatcher: AuthDispatcher, @JvmField val kind: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // The dispatcher's payload must be a WindowDelegate; any other payload makes this cast
        // throw ClassCastException.
        val delegate = dispatcher.payload as WindowDelegate
        delegate.actionModeView?.visibility = View.GONE
        delegate.actionModePopup?.dismiss()
        // A view hands out the same ViewPropertyAnimator every time, so the listener is removed
        // first; otherwise it would also run at the end of later animations of that view.
        delegate.fadeAnimation?.setListener(null)
        delegate.fadeAnimation = null
    }
}
