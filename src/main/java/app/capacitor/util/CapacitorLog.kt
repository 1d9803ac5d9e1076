/*
 * Provides shared logging for the app, plus a single object that answers many callback interfaces
 * and starts plugin, install, file and data tasks. The companion's log methods all check
 * isLoggingEnabled, which reads the shared bridge field, so assigning bridge changes whether any
 * later message is written. The companion also builds tags, matches plugin names loosely and
 * deletes text next to the cursor so that emoji spans are removed whole. The instance's mode field
 * decides whether diagnostic and install results are logged. Each run*Async method suspends its
 * caller while a task object runs on Dispatchers.IO.
 */
package app.capacitor.util

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.util.Log
import androidx.emoji2.text.EmojiSpan
import androidx.fragment.app.FragmentManagerViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import calls.DataLoadTask
import calls.PluginCallRequest
import com.google.android.gms.common.api.internal.s_2
import com.google.android.gms.internal.firebase_auth_api.zzac
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.components.ComponentRegistrar
import errors.InternalError
import events.EventHandler
import function.ResultConsumer
import handlers.ResultHandler
import input.EditBatch
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import menu.MenuCallback
import menu.MenuModel
import model.DataOptions
import model.FileOptions
import model.PluginCall
import model.PluginCallback
import model.PluginType
import plugin.FileTask
import plugin.InstallRequest
import plugin.PluginCallTask
import plugin.PluginLifecycleTask
import plugin.PluginStartRequest
import profile.DiagnosticsListener
import results.ProfileResult
import scroll.ScrollFeedbackListener
import text.SpannedSequence

/**
 * The constructor value mode is checked by onDiagnostic and onInstallResult: 7 makes both do
 * nothing, and any other value logs under the ProfileInstaller tag. Most of the other interface
 * callbacks here have empty bodies.
 */
open class CapacitorLog(@JvmField val mode: Int) : ViewModelProvider.Factory, DiagnosticsListener, s_2, ScrollFeedbackListener, MenuCallback, ResultConsumer, ResultHandler, EventHandler, Continuation<Void, Task<Void>> {
    companion object {
        @JvmField
        var fallbackInstance: CapacitorLog? = null
        @JvmField
        var instance: CapacitorLog? = null
        @JvmField
        var bridge: com.getcapacitor.CapConfig? = null

        /**
         * Joins the subtags onto the base tag with slashes: buildTag("Plugin", "Camera") gives
         * "Capacitor/Plugin/Camera", and with no subtags it gives just "Capacitor".
         */
        @JvmStatic
        fun buildTag(vararg subtags: String): String {
            var tag = "Capacitor"
            if (subtags.isNotEmpty()) {
                tag += "/" + TextUtils.join("/", subtags)
            }
            return tag
        }

        @JvmStatic
        fun isLoggingEnabled(): Boolean {
            // Copies the field to a local once, so the null check and the flag read both see the
            // same config even if bridge is reassigned in between.
            val config = bridge
            // Logging stays on while bridge is unset. Once bridge is set, its isLoggingEnabled flag decides.
            return config == null || config.isLoggingEnabled
        }

        /**
         * The short helpers warn, debug and error always use the bare "Capacitor" tag, the same as
         * buildTag() called with no subtags.
         */
        @JvmStatic
        fun warn(message: String) {
            logWarn("Capacitor", message)
        }

        @JvmStatic
        fun debug(message: String) {
            logDebug("Capacitor", message)
        }

        @JvmStatic
        fun logDebug(tag: String, message: String) {
            // Each log method checks the gate itself, so a message is dropped before it reaches
            // android.util.Log whenever logging is off.
            if (!isLoggingEnabled()) {
                return
            }
            Log.d(tag, message)
        }

        @JvmStatic
        fun error(message: String) {
            logError("Capacitor", message, null)
        }

        /**
         * A null exception is passed on to Log.e, which then writes the message with no stack
         * trace.
         */
        @JvmStatic
        fun error(message: String, e: Exception?) {
            logError("Capacitor", message, e)
        }

        @JvmStatic
        fun logError(tag: String, message: String, e: Throwable?) {
            if (!isLoggingEnabled()) {
                return
            }
            Log.e(tag, message, e)
        }

        // Keeps only the letters, in lower case
        @JvmStatic
        fun normalizeName(name: String): String = name
            .filter { it.isLetter() }
            .lowercase()

        @JvmStatic
        fun logWarn(tag: String, message: String) {
            if (!isLoggingEnabled()) {
                return
            }
            Log.w(tag, message)
        }

        // Matches the name or any alias after normalization
        @JvmStatic
        fun findPluginByName(className: String?): PluginType? =
            className
                ?.takeIf { !it.isBlank() }
                ?.let { name ->
                    PluginType.entries.firstOrNull { entry ->
                        normalizeName(name) == normalizeName(entry.name) ||
                                entry.aliases.any { normalizeName(name) == normalizeName(it) }
                    }
                }

        /**
         * Handles a delete only when the cursor is collapsed. It builds a range around the cursor,
         * widens it to cover each EmojiSpan the range touches, and deletes that range. It returns
         * true only when it deleted something, and false leaves the text unchanged. Example: text
         * "ab😀c" is five chars, the emoji being chars 2 and 3. With the cursor at 4, backspace and
         * deleteBefore 1, the walk gives rangeStart 2.
         */
        @JvmStatic
        fun deleteCharsRespectingSpans(
            editBatch: EditBatch,
            text: Editable?,
            deleteBefore: Int,
            deleteAfter: Int,
            isBackspace: Boolean
        ): Boolean {
            // Null text or a negative count is rejected at once with false.
            if (text == null || deleteBefore < 0 || deleteAfter < 0) return false

            val start = Selection.getSelectionStart(text)
            val end = Selection.getSelectionEnd(text)
            // A missing cursor (-1) or a real selection (start differs from end) is not handled
            // here.
            if (start == -1 || end == -1 || start != end) return false

            val rangeStart: Int
            val rangeEnd: Int

            if (isBackspace) {
                // Adjust start position backward by codepoints
                var tmpStart = -1
                var codePoints = deleteBefore.coerceAtLeast(0)
                var hasSurrogate = false
                val textLength = text.length
                // Skips the walk when the cursor lies past the text, which leaves tmpStart at -1
                // and makes the method return false.
                if (start >= 0 && textLength >= start && codePoints >= 0) {
                    var idx = start
                    while (true) {
                        if (codePoints == 0) {
                            tmpStart = idx
                            break
                        }
                        // The index is lowered before it is tested, so each pass looks one char to
                        // the left of the last.
                        if (--idx < 0) {
                            // Reaching the text start is fine unless a surrogate pair is cut
                            if (!hasSurrogate) tmpStart = 0
                            break
                        }
                        val ch = text[idx]
                        // A low surrogate was seen just before, so this char must be its high
                        // half; if not, the walk stops with tmpStart still -1.
                        if (hasSurrogate) {
                            if (!Character.isHighSurrogate(ch)) {
                                break
                            }
                            codePoints--
                            hasSurrogate = false
                        } else if (Character.isSurrogate(ch)) {
                            // Moving left and meeting a high surrogate first means its low half
                            // sits at or after the cursor, so the pair would be split and the walk
                            // stops.
                            if (Character.isHighSurrogate(ch)) {
                                break
                            }
                            hasSurrogate = true
                        } else {
                            codePoints--
                        }
                    }
                }
                // A value of -1 here means the backward walk stopped on a broken surrogate pair.
                rangeStart = tmpStart

                // Adjust end position forward by codepoints
                var tmpEnd = -1
                codePoints = deleteAfter.coerceAtLeast(0)
                hasSurrogate = false
                val textLen = text.length
                // The forward walk mirrors the backward one: a high surrogate must be followed by
                // a low one, and together they count as one code point.
                if (end >= 0 && textLen >= end && codePoints >= 0) {
                    var idx = end
                    while (true) {
                        if (codePoints == 0) {
                            tmpEnd = idx
                            break
                        }
                        if (idx >= textLen) {
                            // Reaching the text end is fine unless a surrogate pair is cut
                            if (!hasSurrogate) tmpEnd = textLen
                            break
                        }
                        val ch = text[idx]
                        if (hasSurrogate) {
                            if (!Character.isLowSurrogate(ch)) {
                                break
                            }
                            codePoints--
                            idx++
                            hasSurrogate = false
                        } else if (Character.isSurrogate(ch)) {
                            // Moving right and meeting a low surrogate first means its high half
                            // lies before the cursor, so the walk stops with tmpEnd at -1.
                            if (Character.isLowSurrogate(ch)) {
                                break
                            }
                            idx++
                            hasSurrogate = true
                        } else {
                            codePoints--
                            idx++
                        }
                    }
                }
                rangeEnd = tmpEnd

                // If either walk failed, the whole delete is abandoned before any span lookup.
                if (rangeStart == -1 || rangeEnd == -1) return false
            } else {
                // Non-backspace logic
                rangeStart = max(start - deleteBefore, 0)
                // Without backspace, the counts are UTF-16 chars clamped to the text, for example
                // start 3 with deleteBefore 5 gives rangeStart 0.
                rangeEnd = min(end + deleteAfter, text.length)
            }

            // Deletion happens only when the range touches an EmojiSpan. Otherwise the method
            // returns false and the text is unchanged.
            val spans = text.getSpans(rangeStart, rangeEnd, EmojiSpan::class.java)
            if (!spans.isNullOrEmpty()) {
                var newStart = rangeStart
                var newEnd = rangeEnd
                // Widens the range to the union with each span, so an emoji only partly inside is
                // still removed whole: range 4..5 with a span 2..6 deletes 2..6.
                spans.forEach { span ->
                    newStart = min(text.getSpanStart(span), newStart)
                    newEnd = max(text.getSpanEnd(span), newEnd)
                }

                // Clamps the widened bounds back inside the text before deleting.
                newStart = max(newStart, 0)
                newEnd = min(newEnd, text.length)

                // Wrapping the delete in begin and end batch calls on the given EditBatch groups
                // it as a single edit.
                editBatch.beginBatchEdit()
                text.delete(newStart, newEnd)
                editBatch.endBatchEdit()

                return true
            }
            return false
        }


    }

    private fun doNothing() {}
    private fun ignore(code: Int, data: Any?) {}
    /**
     * Copies each entry of the registrar's components into a new list, keeping its order.
     */
    fun getComponentList(input: ComponentRegistrar): List<Any> {
        val list = ArrayList<Any>()
        for (builder in input.components) list.add(builder)
        return list
    }

    /**
     * Each run*Async method casts a task object to a suspend lambda and runs it on Dispatchers.IO.
     * Methods that share a task class differ only in the trailing integer they pass.
     */
    suspend fun runPluginCallAsync(name: String, methodName: PluginCall): Result<Any?> = withContext(
        Dispatchers.IO,
        PluginCallTask(name, methodName, null, 2) as suspend CoroutineScope.() -> Result<Any?>
    )

    /**
     * Passes this instance to the request together with the two ids.
     */
    suspend fun runPluginMethodAsync(pluginId: String, callId: String): Result<Any?> = withContext(
        Dispatchers.IO,
        PluginCallRequest(pluginId, callId, this, null, 2) as suspend CoroutineScope.() -> Result<Any?>
    )
    /**
     * Uses the same request class as runPluginMethodAsync, but the PluginCallback goes in the
     * third slot and the code is 3.
     */
    suspend fun runPluginCallbackAsync(pluginId: String, callId: PluginCallback): Result<Any?> = withContext(
        Dispatchers.IO,
        PluginCallRequest(pluginId, this, callId, null, 3) as suspend CoroutineScope.() -> Result<Any?>
    )

    override fun onMenuClosed(
        menu: MenuModel,
        allMenusClosed: Boolean
    ) { }

    /**
     * Ignores modelClass and returns a new FragmentManagerViewModel(true) on every call.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
       return FragmentManagerViewModel(true) as T

    }

    /**
     * The cast throws if the argument is null or is not a ProfileResult; otherwise the value is
     * not used.
     */
    override fun accept(p0: Any?) {
        val result = p0 as ProfileResult

    }

    /**
     * Returning false means the callback does not handle the submenu opening.
     */
    override fun onSubMenuOpened(p0: MenuModel): Boolean {
        return false
    }

    /**
     * Outside mode 7, each call logs the same fixed diagnostic message at debug level.
     */
    override fun onDiagnostic() {
        when(mode){
            7->{

            }
            else ->{
                Log.d("ProfileInstaller","DIAGNOSTIC_PROFILE_IS_COMPRESSED")
            }
        }

    }

    suspend fun runInstallAsync(pluginId: String, callId: String): Result<Any?> = withContext(
        Dispatchers.IO,
        InstallRequest(pluginId, callId, null, 0) as suspend CoroutineScope.() -> Result<Any?>
    )

    /**
     * Maps the result code to a name and logs it. Codes 6, 7 and 8 go to Log.e with p1 as the
     * Throwable, and the other codes go to Log.d. For example, code 1 logs
     * "RESULT_INSTALL_SUCCESS" at debug, and an unlisted code such as 9 logs an empty message.
     */
    override fun onInstallResult(p0: Int, p1: Any?) {
        when(mode){
            7->{

            }
            else ->{
                val description = when (p0) {
                    1 -> "RESULT_INSTALL_SUCCESS"
                    2 -> "RESULT_ALREADY_INSTALLED"
                    3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                    4 -> "RESULT_NOT_WRITABLE"
                    5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                    6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                    7 -> "RESULT_IO_EXCEPTION"
                    8 -> "RESULT_PARSE_EXCEPTION"
                    10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                    11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                    else -> ""
                }
                // Failure codes carry a Throwable as data
                when (p0) {
                    6, 7, 8 -> {
                        // p1 must be a Throwable or null here, or the cast throws.
                        Log.e("ProfileInstaller", description, p1 as Throwable?)
                    }
                    else -> {
                        Log.d("ProfileInstaller", description)
                    }
                }
            }
        }

    }

    /**
     * Uses the same request class as runInstallAsync, with 1 in place of 0.
     */
    suspend fun runInstallCheckAsync(pluginId: String, callId: String): Result<Any?> = withContext(
        Dispatchers.IO,
        InstallRequest(pluginId, callId, null, 1) as suspend CoroutineScope.() -> Result<Any?>
    )

    suspend fun runFileCopyAsync(pluginId: String, callId: FileOptions): Result<Any?> = withContext(
        Dispatchers.IO,
        FileTask(pluginId, callId, null, 0) as suspend CoroutineScope.() -> Result<Any?>
    )
    /**
     * Uses the same task class as runFileCopyAsync, with 1 in place of 0.
     */
    suspend fun runFileWriteAsync(pluginId: String, callId: FileOptions): Result<Any?> = withContext(
        Dispatchers.IO,
        FileTask(pluginId, callId, null, 1) as suspend CoroutineScope.() -> Result<Any?>
    )
    suspend fun runDataLoadAsync(pluginId: String, callId: DataOptions): Result<Any?> = withContext(
        Dispatchers.IO,
        DataLoadTask(pluginId, callId, null) as suspend CoroutineScope.() -> Result<Any?>
    )
    override fun onResult(p0: Void?) {

    }

    override fun onScrollLimit(
        p0: Int,
        p1: Int,
        p2: Int,
        p3: Boolean
    ) {

    }

    override fun onScrollProgress(
        p0: Int,
        p1: Int,
        p2: Int,
        p3: Int
    ) {

    }

    suspend fun runPluginRefreshAsync(id: String): Result<Any?> = withContext(
        Dispatchers.IO,
        PluginStartRequest(id, null) as suspend CoroutineScope.() -> Result<Any?>
    )

    /**
     * A successful task becomes a completed task with a null result. A failed one becomes a failed
     * task holding an InternalError with the code "INTERNAL_ERROR" and a message from zzac.zzb,
     * applied to the exception's message or to "" when there is no exception.
     */
    override fun then(p0: Task<Void>): Task<Void> {
        return if (p0.isSuccessful) {
            Tasks.forResult(null)
        } else {
            val exception = p0.exception
            Tasks.forException(
                InternalError(
                    "INTERNAL_ERROR",
                    zzac.zzb(if (exception != null) exception.message else "")
                )
            )
        }

    }
    /**
     * runPluginUnloadAsync and runPluginStartAsync share PluginLifecycleTask, passing 1 and 0
     * respectively.
     */
    suspend fun runPluginUnloadAsync(pluginName: String): Result<Any?> = withContext(
        Dispatchers.IO,
        PluginLifecycleTask(pluginName, null, 1) as suspend CoroutineScope.() -> Result<Any?>
    )
    /**
     * Throws NameNotFoundException when no package matches id, and returns the signatures array of
     * the PackageInfo as is, which may be null.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageSignatures(packageManager: PackageManager, id: String): Array<Signature>? {
        val info = packageManager.getPackageInfo(
            id,
            PackageManager.GET_SIGNATURES
        )

        return info.signatures
    }

    /**
     * True for any SpannedSequence, including its subclasses, and false for every other
     * CharSequence.
     */
    fun isSpannedWrapper(s: CharSequence): Boolean {
        return s is SpannedSequence
    }
    suspend fun runPluginStartAsync(pluginId: String): Result<Any?> = withContext(
        Dispatchers.IO,
        PluginLifecycleTask(pluginId, null, 0) as suspend CoroutineScope.() -> Result<Any?>
    )
    /**
     * Uses the same request class as runPluginMethodAsync, with 1 in place of 2.
     */
    suspend fun runPluginStopAsync(pluginId: String, callId: String): Result<Any?> = withContext(
        Dispatchers.IO,
        PluginCallRequest(pluginId, callId, this, null, 1) as suspend CoroutineScope.() -> Result<Any?>
    )
}
