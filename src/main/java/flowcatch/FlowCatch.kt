/*
 * Runs a catching collect that tells the upstream's own failures apart from the downstream
 * collector's. Values pass through a GuardedCollector, which records any throwable the downstream
 * raises, whether thrown at once or reported on resume. The outcome then maps to null for
 * completion, to the upstream's Throwable for a catch action to handle, or to a rethrow of the
 * collector's own failure. CatchingContinuation gives the same mapping when the collect suspends.
 */
package flowcatch

import continuation.SuspendContinuation
import flow.DataCollector
import flow.DataFlow
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

object FlowCatch {
    /**
     * Collects upstream into collector. Returns null when the upstream completes, the upstream's
     * Throwable when it fails, or the suspension marker; the continuation is then resumed with
     * that same null or Throwable. A failure thrown by the collector is rethrown (or resumed as a
     * failure), not caught.
     */
    @JvmStatic
    fun collectCatching(upstream: DataFlow, collector: DataCollector?, continuation: SuspendContinuation): Any? {
        // A null collector throws NullPointerException here, before the upstream is collected at
        // all.
        val guard = GuardedCollector(collector!!)
        return try {
            val result = upstream.collect(guard, CatchingContinuation(guard, continuation))
            // Any return that is not the suspension marker means the upstream completed; it is
            // reported as null, whatever value the upstream returned.
            if (result === COROUTINE_SUSPENDED) result else null
        } catch (e: Throwable) {
            // This checks identity: only the very throwable the collector raised is rethrown, and
            // any other is returned as the upstream's failure.
            if (e === guard.failure) {
                throw e
            }
            e
        }
    }

    /**
     * Passes values to the downstream collector and remembers a failure coming from it, thrown or
     * resumed later.
     */
    private class GuardedCollector(private val downstream: DataCollector) : DataCollector {
        @JvmField
        var failure: Throwable? = null

        override fun emit(value: Any?, continuation: SuspendContinuation): Any? {
            try {
                // Wrapping the continuation means a failure the downstream reports when it resumes
                // is recorded too.
                return downstream.emit(value, EmitContinuation(this, continuation))
            } catch (e: Throwable) {
                // Recorded before the rethrow, so collectCatching can recognise it when it comes
                // back out of the upstream.
                failure = e
                throw e
            }
        }
    }

    private class EmitContinuation(
        private val guard: GuardedCollector,
        private val completion: SuspendContinuation
    ) : SuspendContinuation {
        override val context: CoroutineContext
            get() = completion.context

        override fun resumeWith(result: Result<Any?>) {
            val e = result.exceptionOrNull()
            if (e != null) {
                guard.failure = e
            }
            completion.resumeWith(result)
        }
    }

    /**
     * Resumes the caller of a suspended collectCatching the same way it would have returned.
     */
    private class CatchingContinuation(
        private val guard: GuardedCollector,
        private val completion: SuspendContinuation
    ) : SuspendContinuation {
        override val context: CoroutineContext
            get() = completion.context

        override fun resumeWith(result: Result<Any?>) {
            val e = result.exceptionOrNull()
            if (e == null) {
                completion.resumeWith(Result.success(null))
            } else if (e === guard.failure) {
                completion.resumeWith(result)
            } else {
                // An upstream failure after a suspension is turned into a successful resume
                // carrying the Throwable, which matches the value a synchronous return would give.
                completion.resumeWith(Result.success(e))
            }
        }
    }
}
