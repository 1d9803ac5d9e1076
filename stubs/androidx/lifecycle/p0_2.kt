// Stand-in for the AndroidX lifecycle library's ViewModel, its factory, store and owner, and
// LiveData's "no data yet" sentinel; only the members this project calls.
package androidx.lifecycle

/**
 * ViewModel base.
 */
open class p0_2

/**
 * ViewModel factory: creates a model for the class asked for.
 */
interface s0_2 {
    fun b(p0: Class<*>?): p0_2
}

/**
 * ViewModel store: models by key.
 */
class t0_2 {
    @JvmField
    val map = HashMap<String, p0_2>()
}

/**
 * Owner of a ViewModel store.
 */
interface s_2

/**
 * LiveData; k marks "no data yet".
 */
open class y_2 {
    companion object {
        @JvmField
        val k: Any = Any()
    }
}
