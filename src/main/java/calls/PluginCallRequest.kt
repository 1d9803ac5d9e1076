/*
 * Runs plugin tasks as suspend functions of a CoroutineScope that return a Result. Each task first
 * looks the plugin up by name and returns the unknownPlugin failure when nothing matches.
 * PluginCallRequest works on the PluginType's saved-call map, and DataLoadTask reads a file,
 * returning a read failure as a failed Result.
 */
package calls

import app.capacitor.util.CapacitorLog
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import model.DataOptions
import model.PluginCallback
import model.unknownPlugin

/**
 * Works on a plugin's saved calls. Action 1 removes and returns the saved call; action 2 returns
 * its method name; action 3 (with a callback) hands each saved call to the callback in order and
 * returns how many.
 */
class PluginCallRequest private constructor(
    private val id: String,
    private val callId: String?,
    private val callback: PluginCallback?,
    private val action: Int
) : suspend (CoroutineScope) -> Result<Any?> {
    /**
     * Used for actions 1 and 2, which need a call id and no callback.
     */
    constructor(
        id: String,
        callId: String,
        log: CapacitorLog,
        completion: Continuation<*>?,
        action: Int
    ) : this(id, callId, null, action)

    /**
     * Used for action 3. Once a callback is set, invoke replays the saved calls whatever the
     * action number is.
     */
    constructor(
        id: String,
        log: CapacitorLog,
        callback: PluginCallback,
        completion: Continuation<*>?,
        action: Int
    ) : this(id, null, callback, action)

    override suspend fun invoke(scope: CoroutineScope): Result<Any?> {
        val type = CapacitorLog.findPluginByName(id) ?: return unknownPlugin(id)
        if (callback != null) {
            // Copies the values under the map's lock, so the callback runs on a snapshot outside
            // the lock; a call saved after the copy is not replayed.
            val saved = synchronized(type.calls) { type.calls.values.toList() }
            saved.forEach { callback.onCall(it) }
            return Result.success(saved.size)
        }
        // Action 1 removes the entry, and any other action only reads it. A call id that is not
        // saved, or is null, gives a NoSuchElementException failure; for example, reading c9 when
        // only c1 is saved.
        val call = (if (action == 1) type.calls.remove(callId) else type.calls[callId])
            ?: return Result.failure(NoSuchElementException("No saved call: $callId"))
        return Result.success(if (action == 1) call else call.methodName)
    }
}

/**
 * Reads the text at the options' path. Result: the text.
 */
class DataLoadTask(
    private val id: String,
    private val options: DataOptions,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Result<Any?> {
    override suspend fun invoke(scope: CoroutineScope): Result<Any?> {
        CapacitorLog.findPluginByName(id) ?: return unknownPlugin(id)
        // A missing file or read error comes back as a failed Result; the text is decoded as
        // UTF-8.
        return runCatching { File(options.path).readText() }
    }
}
