/*
 * Exposes the coroutine library's suspension marker as a property of one object.
 */
package intrinsics

object SuspendState {
    /**
     * The marker a suspending call returns when it will resume its continuation later.
     */
    val COROUTINE_SUSPENDED: Any
        get() = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}
