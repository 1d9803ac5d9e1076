/*
 * Runs the plugin's lifecycle, install, call-saving and file tasks as suspend functions returning
 * a Result. Each task looks up the PluginType by name first and returns the unknownPlugin failure
 * when nothing matches, so an unknown name changes no state. The tasks share state only through
 * that constant's started and installed flags and its saved-call map, which PluginCallRequest
 * later reads.
 */
package plugin

import app.capacitor.util.CapacitorLog
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import model.FileOptions
import model.PluginCall
import model.PluginType
import model.unknownPlugin

/**
 * Action 0 starts the plugin; action 1 unloads it (not started, not installed, saved calls
 * dropped). Result: the PluginType.
 */
class PluginLifecycleTask(
    private val name: String,
    completion: Continuation<*>?,
    private val action: Int
) : suspend (CoroutineScope) -> Result<Any?> {
    override suspend fun invoke(scope: CoroutineScope): Result<Any?> {
        val type = CapacitorLog.findPluginByName(name) ?: return unknownPlugin(name)
        if (action == 0) {
            // Starting leaves the installed flag and the saved calls as they are.
            type.started = true
        } else {
            type.started = false
            type.installed = false
            // After this, method or stop requests for the dropped calls fail with
            // NoSuchElementException.
            type.calls.clear()
        }
        return Result.success(type)
    }
}

/**
 * Refreshes the plugin: saved calls dropped, started. Result: the PluginType.
 */
class PluginStartRequest(
    private val id: String,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Result<Any?> {
    override suspend fun invoke(scope: CoroutineScope): Result<Any?> {
        val type: PluginType = CapacitorLog.findPluginByName(id) ?: return unknownPlugin(id)
        // Unlike the start action of PluginLifecycleTask, this also empties the saved calls;
        // installed keeps its value.
        type.calls.clear()
        type.started = true
        return Result.success(type)
    }
}

/**
 * Action 0 installs the plugin (result: callId); action 1 checks it (result: installed).
 */
class InstallRequest(
    private val id: String,
    private val callId: String,
    completion: Continuation<*>?,
    private val action: Int
) : suspend (CoroutineScope) -> Result<Any?> {
    override suspend fun invoke(scope: CoroutineScope): Result<Any?> {
        val type = CapacitorLog.findPluginByName(id) ?: return unknownPlugin(id)
        if (action == 0) {
            type.installed = true
            // Installing returns the caller's call id, not the plugin; for example, c1 for an
            // install with c1.
            return Result.success(callId)
        }
        // Any action other than 0 is a check and changes nothing.
        return Result.success(type.installed)
    }
}

/**
 * Saves the call under its call id. Result: the call id.
 */
class PluginCallTask(
    private val name: String,
    private val call: PluginCall,
    completion: Continuation<*>?,
    action: Int
) : suspend (CoroutineScope) -> Result<Any?> {
    override suspend fun invoke(scope: CoroutineScope): Result<Any?> {
        val type = CapacitorLog.findPluginByName(name) ?: return unknownPlugin(name)
        // A call id already saved is replaced in place, and LinkedHashMap keeps its first
        // position, so replay order still follows first saves.
        type.calls[call.callId] = call
        return Result.success(call.callId)
    }
}

/**
 * Action 0 copies the file at source to path; action 1 writes data to path. Result: the path.
 */
class FileTask(
    private val id: String,
    private val options: FileOptions,
    completion: Continuation<*>?,
    private val action: Int
) : suspend (CoroutineScope) -> Result<Any?> {
    override suspend fun invoke(scope: CoroutineScope): Result<Any?> {
        CapacitorLog.findPluginByName(id) ?: return unknownPlugin(id)
        // File errors, and the NullPointerException from a null source or null data, come back as
        // a failed Result rather than a throw.
        return runCatching {
            if (action == 0) {
                // overwrite = true replaces an existing file at path; a missing source fails with
                // NoSuchFileException.
                File(options.source!!).copyTo(File(options.path), overwrite = true)
            } else {
                // Replaces the whole file, creating it when absent, with UTF-8 text.
                File(options.path).writeText(options.data!!)
            }
            options.path
        }
    }
}
