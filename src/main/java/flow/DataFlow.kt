/*
 * Builds flows on the raw continuation-passing form of suspend calls: every call takes an explicit
 * continuation and returns either its value or the suspension marker. A flow's collect drives emit
 * on a collector. MappingCollector sits between a flow and its downstream to change each value,
 * and CatchContinuation is the saved frame that lets a dispatcher's catching collect continue
 * where it stopped.
 */
package flow

import continuation.SuspendContinuation
import dispatch.AuthDispatcher
import transforms.Transform
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * A cold flow. collect sends each value to the collector and returns Unit when done, or the
 * suspension marker, in which case the continuation is resumed when the flow completes.
 */
fun interface DataFlow {
    fun collect(collector: DataCollector, continuation: SuspendContinuation): Any?
}

/**
 * Receives a flow's values. emit returns the suspension marker when it suspends, and then resumes
 * the continuation once the value is taken.
 */
fun interface DataCollector {
    fun emit(value: Any?, continuation: SuspendContinuation): Any?
}

/**
 * The resumable frame of a catching collect. resumeWith stores the result (a failure as its
 * failed Result), marks the label with the sign bit and runs the owner's collect again, which
 * clears the bit and continues at the label. The completion is resumed with what that returns,
 * unless it suspends again.
 */
class CatchContinuation(owner: AuthDispatcher, private val completion: SuspendContinuation) : SuspendContinuation {
    /**
     * resumeWith always re-enters this dispatcher, the one given at construction; the owner field
     * below starts null.
     */
    private val dispatcher: AuthDispatcher = owner
    @JvmField
    var label: Int = 0
    @JvmField
    var result: Any? = null
    @JvmField
    var owner: AuthDispatcher? = null
    @JvmField
    var collector: DataCollector? = null

    override val context: CoroutineContext
        get() = completion.context

    override fun resumeWith(result: Result<Any?>) {
        // A failure is kept as the whole failed Result, which Helpers.throwOnFailure rethrows
        // later; a success is kept unwrapped, so Result.success(5) stores 5.
        this.result = if (result.isFailure) result else result.getOrNull()
        // Sets bit 31. For example, label 2 becomes Int.MIN_VALUE + 2, which is negative.
        label = label or Int.MIN_VALUE
        val outcome: Result<Any?> = try {
            // After the catch action has started the collector is cleared; collect does not read
            // it at that label.
            val value = dispatcher.collect(collector ?: NoCollector, this)
            if (value === COROUTINE_SUSPENDED) {
                // collect will resume this same frame later, so the completion must not be resumed
                // now as well.
                return
            }
            Result.success(value)
        } catch (e: Throwable) {
            // A throw from the re-entered collect becomes the completion's failure instead of
            // escaping resumeWith.
            Result.failure(e)
        }
        completion.resumeWith(outcome)
    }

    /**
     * Passed when collector is null, so collect always gets a non-null collector; emitting through
     * it throws IllegalStateException.
     */
    private object NoCollector : DataCollector {
        override fun emit(value: Any?, continuation: SuspendContinuation): Any? {
            throw IllegalStateException("The frame has no collector")
        }
    }
}

/**
 * Sends each value through the transform before passing it downstream. mode is the role it was
 * created for (1: map).
 */
class MappingCollector(
    @JvmField val downstream: DataCollector,
    @JvmField val transform: Transform,
    @JvmField val mode: Int
) : DataCollector {
    override fun emit(value: Any?, continuation: SuspendContinuation): Any? {
        // map runs before the downstream emit, so a throw from the transform reaches the caller
        // before anything is sent. The continuation is passed through unchanged, so if the
        // downstream suspends, its marker is returned.
        return downstream.emit(transform.map(value), continuation)
    }
}
