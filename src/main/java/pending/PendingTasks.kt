/*
 * Tracks the completion sources of tasks that have not finished, under lock.
 */
package pending

import com.google.android.gms.tasks.TaskCompletionSource
import dispatch.AuthDispatcher

/** The tasks not finished yet; each leaves the set when it completes. */
class PendingTasks {
    @JvmField
    val lock = Any()
    @JvmField
    val sources = HashSet<TaskCompletionSource<Any?>>()

    fun add(source: TaskCompletionSource<Any?>) {
        synchronized(lock) {
            sources.add(source)
        }
        // Registered after the set holds the source, so even an already-finished task finds its
        // source there.
        source.task.addOnCompleteListener(AuthDispatcher(17, this, source))
    }
}
