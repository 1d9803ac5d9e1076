// Stand-in for the fragment library's FragmentManager, Fragment, font-failure runnable and
// manager ViewModel; only the members this project calls.
package androidx.fragment.app

import dispatch.AuthDispatcher
import fontcallback.FontCallback

/**
 * A fragment manager: parent is the fragment it belongs to (null at the top).
 */
class FragmentManager(@JvmField var parent: Fragment?) {
    @JvmField
    val lifecycleCallbacksDispatcher: AuthDispatcher = AuthDispatcher(this)
}

/**
 * A fragment, added to its parentFragmentManager; a manager whose parent is this fragment reports
 * to that manager's dispatcher.
 */
open class Fragment(val parentFragmentManager: FragmentManager)

/**
 * Reports a failed font request with its code when run.
 */
class TypefaceRequestFailedRunnable(@JvmField val callback: FontCallback, @JvmField val code: Int) : Runnable {
    override fun run() {
        callback.onTypefaceRequestFailed(code)
    }
}

/**
 * The fragment manager's ViewModel.
 */
class FragmentManagerViewModel(@JvmField val stateAutomaticallySaved: Boolean) : androidx.lifecycle.ViewModel()
