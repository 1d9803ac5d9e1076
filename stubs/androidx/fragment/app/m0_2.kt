// Stand-in for the fragment library's FragmentManager, Fragment, host, font-failure runnable and
// manager ViewModel; only the members this project calls.
package androidx.fragment.app

import android.content.Context
import dispatch.AuthDispatcher
import fontcallback.FontCallback

/**
 * A fragment manager: y is the fragment it belongs to (null at the top), w its host, and o its
 * lifecycle dispatcher.
 */
class m0_2(@JvmField var w: FragmentHost, @JvmField var y: u_2?) {
    @JvmField
    val o: AuthDispatcher = AuthDispatcher(this)
}

/**
 * A fragment, added to the manager m() returns; a manager whose parent is this fragment reports to
 * that manager's dispatcher.
 */
open class u_2(private val manager: m0_2) {
    fun m(): m0_2 {
        return manager
    }
}

/**
 * What hosts the fragments; f is its context.
 */
class FragmentHost(@JvmField var f: Context?)

/**
 * Reports a failed font request with its code when run.
 */
class m_2(@JvmField val callback: FontCallback, @JvmField val code: Int) : Runnable {
    override fun run() {
        callback.onTypefaceRequestFailed(code)
    }
}

/**
 * The fragment manager's ViewModel.
 */
class o0_2(@JvmField val autoSave: Boolean) : androidx.lifecycle.ViewModel()
