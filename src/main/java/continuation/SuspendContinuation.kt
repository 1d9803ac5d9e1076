/*
 * Names the untyped continuation that hand-written suspend code passes around, and lets suspend
 * lambdas start their block on the caller's continuation.
 */
package continuation

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

typealias SuspendContinuation = kotlin.coroutines.Continuation<Any?>

/**
 * Base for the project's suspend lambdas. A subclass runs its Kotlin suspend block as a coroutine
 * whose completion is the caller's continuation.
 */
abstract class SuspendLambdaBase {
    /**
     * Returns the block's result, or the suspension marker when the block suspends; the
     * continuation is then resumed with the result once the block finishes.
     */
    protected fun start(block: suspend () -> Any?, continuation: SuspendContinuation): Any? {
        // The block runs at once on the current thread, without going through the context's
        // dispatcher.
        return block.startCoroutineUninterceptedOrReturn(continuation)
    }
}
