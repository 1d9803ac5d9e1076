// Stand-in for the AndroidX LiveData's "no data yet" sentinel, which the library keeps
// package-private; only the member this project reads.
package androidx.lifecycle

open class LiveData {
    companion object {
        @JvmField
        val NOT_SET: Any = Any()
    }
}
