/*
 * Wraps a catch block as a suspend lambda that continuation-passing code can start, passing it the
 * collector and the upstream's failure.
 */
package lambdas

import continuation.SuspendContinuation
import continuation.SuspendLambdaBase
import flow.DataCollector

/**
 * The action a catching flow runs with the upstream's failure. It gets the downstream collector,
 * so it can emit replacement values.
 */
class CatchAction(private val block: suspend (DataCollector?, Throwable) -> Unit) : SuspendLambdaBase() {
    fun invoke(collector: DataCollector?, error: Throwable, continuation: SuspendContinuation): Any? {
        return start({ block(collector, error) }, continuation)
    }
}
