/*
 * Checks CapacitorLog under Robolectric: its logging helpers and the bridge that can silence them,
 * plugin lookup by name, span-aware emoji deletion through an InputConnection, the plugin tasks
 * run with runBlocking, profile-install logging and a few small adapters. The plugin state lives
 * in a process-wide enum constant, so resetPlugin clears it before each test and resetBridge
 * clears the bridge after each one; otherwise tests would see each other's state. Log lines are
 * captured by ShadowLog and compared as priority and message strings.
 */
package app.capacitor.util

import android.content.pm.PackageInfo
import android.content.pm.PackageManager.NameNotFoundException
import android.content.pm.Signature
import android.text.Selection
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.emoji2.text.EmojiMetadata
import androidx.emoji2.text.EmojiSpan
import androidx.fragment.app.FragmentManagerViewModel
import com.getcapacitor.CapConfig
import com.google.android.gms.tasks.Tasks
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import errors.InternalError
import input.EditBatch
import java.io.File
import java.io.IOException
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import model.DataOptions
import model.FileOptions
import model.PluginCall
import model.PluginType
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import text.SpannedSequence

@RunWith(RobolectricTestRunner::class)
class CapacitorLogTest {
    /**
     * Built with mode 0; the profile tests compare it with CapacitorLog instances built with mode
     * 7.
     */
    private val log = CapacitorLog(0)
    private val plugin = PluginType.FIREBASE_AUTHENTICATION
    /**
     * Differs from the enum name, but lookup maps it to FIREBASE_AUTHENTICATION, which every task
     * test relies on.
     */
    private val name = "FirebaseAuthentication"
    /**
     * One code point stored as a surrogate pair, two chars long, so inside a text it covers ranges
     * such as 2 until 4.
     */
    private val emoji = "\uD83D\uDE00"
    private val dir get() = RuntimeEnvironment.getApplication().cacheDir
    /**
     * The batch-edit calls that delete records, in call order, across all delete calls of one
     * test.
     */
    private val events = ArrayList<String>()

    @Before
    fun resetPlugin() {
        // The enum constant lives as long as the process, so each test starts with it stopped, not
        // installed and with no saved calls.
        plugin.started = false
        plugin.installed = false
        plugin.calls.clear()
        ShadowLog.clear()
    }

    @After
    fun resetBridge() {
        // A bridge left set would silence the logging that later tests count on, as the first test
        // shows.
        CapacitorLog.bridge = null
    }

    // "priority message"; priority 3 is debug, 5 warn, 6 error
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { "${it.type} ${it.msg}" }

    /**
     * Puts an emoji span over each inclusive range and places the cursor; setSpan ends are
     * exclusive, hence last + 1.
     */
    private fun editable(text: String, cursor: Int, vararg spans: IntRange) = SpannableStringBuilder(text).apply {
        spans.forEach { setSpan(EmojiSpan(EmojiMetadata(0)), it.first, it.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        Selection.setSelection(this, cursor)
    }

    // Deletes through an InputConnection that records each batch-edit call with the text then
    private fun delete(text: SpannableStringBuilder, before: Int, after: Int, backspace: Boolean): Boolean {
        // The proxy returns true from every method and records each one, so an unexpected
        // InputConnection call would also show up in events.
        val batch = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EditBatch::class.java)) { _, m, _ ->
            events += "${m.name} $text"; true
        } as EditBatch
        return CapacitorLog.deleteCharsRespectingSpans(batch, text, before, after, backspace)
    }

    @Test
    fun logHelpersTagAndLogUntilBridgeTurnsLoggingOff() {
        val tag = CapacitorLog.buildTag("Plugin", "Camera")
        assertEquals("Capacitor/Plugin/Camera", tag)
        assertEquals("Capacitor", CapacitorLog.buildTag())
        val logAll = {
            CapacitorLog.debug("d"); CapacitorLog.warn("w"); CapacitorLog.error("e", null)
            CapacitorLog.logDebug(tag, "ld"); CapacitorLog.logWarn(tag, "lw"); CapacitorLog.logError(tag, "le", null)
        }
        logAll()
        // The plain helpers log under the bare prefix tag, and the tagged ones under the built
        // tag.
        assertEquals(listOf("3 d", "5 w", "6 e"), logs("Capacitor"))
        assertEquals(listOf("3 ld", "5 lw", "6 le"), logs(tag))
        // With this bridge set, none of the six helpers logs anything.
        CapacitorLog.bridge = CapConfig(false)
        ShadowLog.clear()
        logAll()
        assertTrue(logs("Capacitor").isEmpty() && logs(tag).isEmpty())
    }

    @Test
    fun findPluginByNameMatchesNormalizedNameOrAlias() {
        // Both lower-case forms find the constant: one with dashes, and one with underscores and a
        // plugin suffix.
        assertSame(plugin, CapacitorLog.findPluginByName("firebase-authentication"))
        assertSame(plugin, CapacitorLog.findPluginByName("firebase_authentication_plugin"))
        assertNull(CapacitorLog.findPluginByName("Camera"))
    }

    @Test
    fun deleteCharsRespectingSpansDeletesWholeEmojiInOneBatchEdit() {
        // Backspace counts code points: two back from the end take the emoji and "b"
        val back = editable("ab$emoji", 4, 2 until 4)
        assertTrue(delete(back, 2, 0, true) && back.toString() == "a")
        // Forward counts chars: "b" and half of each emoji, widened to both whole spans
        val forward = editable("a${emoji}b${emoji}c", 4, 1 until 3, 4 until 6)
        // Cursor at 4: the two chars before are indices 2 and 3, the one after is index 4, and
        // widening to the spans 1 until 3 and 4 until 6 removes 1 until 6.
        assertTrue(delete(forward, 2, 1, false) && forward.toString() == "ac")
        // Each successful deletion is wrapped in exactly one begin and end pair, and the end call
        // already sees the shortened text.
        assertEquals(listOf("beginBatchEdit ab$emoji", "endBatchEdit a", "beginBatchEdit a${emoji}b${emoji}c", "endBatchEdit ac"), events)
    }

    @Test
    fun deleteCharsRespectingSpansRefusesSelectionNegativeCountMalformedSurrogateAndNoSpan() {
        // Each case pairs a text with a backspace count. Every case must return false, leave the
        // text as it was and make no batch-edit call.
        val cases = listOf(
            editable("a${emoji}b", 3, 1 until 3).apply { Selection.setSelection(this, 0, 3) } to 1, // selection
            editable("a${emoji}b", 3, 1 until 3) to -1, // negative count
            editable("a\uDE00b", 2, 1 until 2) to 1, // low surrogate without its high one
            editable("a${emoji}b", 3) to 1 // no emoji span
        )
        for ((text, before) in cases) {
            val original = text.toString()
            assertFalse(delete(text, before, 0, true))
            assertEquals(original, text.toString())
        }
        // No refused deletion reached the input connection.
        assertTrue(events.isEmpty())
    }

    @Test
    fun getComponentListKeepsRegistrarComponentsInOrder() {
        val components = listOf(Component.of("a", String::class.java), Component.of(StringBuilder("b"), StringBuilder::class.java))
        // Compared by list equality, so both the order and the components themselves must match
        // what the registrar returns.
        assertEquals(components, log.getComponentList(ComponentRegistrar { components }))
    }

    @Test
    fun lifecycleTasksStartRefreshAndUnloadPlugin() = runBlocking {
        // Saved first, so the refresh has a call to drop.
        log.runPluginCallAsync(name, PluginCall("c1", "signIn"))
        assertEquals(plugin, log.runPluginRefreshAsync(name).getOrThrow())
        assertTrue(plugin.started && plugin.calls.isEmpty())
        log.runPluginCallAsync(name, PluginCall("c2", "signOut"))
        // Set directly, so the unload can be seen clearing it.
        plugin.installed = true
        assertEquals(plugin, log.runPluginUnloadAsync(name).getOrThrow())
        assertFalse(plugin.started || plugin.installed || plugin.calls.isNotEmpty())
        // A start after an unload sets only started.
        assertEquals(plugin, log.runPluginStartAsync(name).getOrThrow())
        assertTrue(plugin.started)
    }

    @Test
    fun callTasksSaveReadReplayAndStopCalls() = runBlocking {
        val first = PluginCall("c1", "signIn")
        assertEquals("c1", log.runPluginCallAsync(name, first).getOrThrow())
        log.runPluginCallAsync(name, PluginCall("c2", "signOut"))
        assertEquals("signIn", log.runPluginMethodAsync(name, "c1").getOrThrow())
        val seen = ArrayList<String>()
        // The replay hands over the calls in save order and returns their count, 2.
        assertEquals(2, log.runPluginCallbackAsync(name) { seen += it.callId }.getOrThrow())
        assertEquals(listOf("c1", "c2"), seen)
        // Stopping returns the removed call itself, which equals the saved one, and leaves only c2
        // saved.
        assertEquals(first, log.runPluginStopAsync(name, "c1").getOrThrow())
        assertEquals(setOf("c2"), plugin.calls.keys)
    }

    @Test
    fun installTasksInstallAndCheck() = runBlocking {
        // Before any install the check gives false; the check takes any call id, as c2 shows
        // below.
        assertEquals(false, log.runInstallCheckAsync(name, "c1").getOrThrow())
        assertEquals("c1", log.runInstallAsync(name, "c1").getOrThrow())
        assertEquals(true, log.runInstallCheckAsync(name, "c2").getOrThrow())
    }

    @Test
    fun fileTasksWriteCopyAndLoad() = runBlocking {
        val (a, b) = File(dir, "a.txt").path to File(dir, "b.txt").path
        assertEquals(a, log.runFileWriteAsync(name, FileOptions(a, null, "hello")).getOrThrow())
        // Copies a to b, overwriting any b left behind by an earlier run.
        assertEquals(b, log.runFileCopyAsync(name, FileOptions(b, a, null)).getOrThrow())
        // Loading b gives the text that was written to a, which shows the copy happened.
        assertEquals("hello", log.runDataLoadAsync(name, DataOptions(b)).getOrThrow())
    }

    @Test
    fun tasksFailForUnknownPluginMissingCallAndIoError() = runBlocking {
        // Each failure comes back inside the Result rather than being thrown: an unknown plugin, a
        // call id that was never saved, and a missing file.
        assertTrue(log.runPluginStartAsync("Camera").exceptionOrNull() is IllegalArgumentException)
        assertTrue(log.runPluginMethodAsync(name, "c9").exceptionOrNull() is NoSuchElementException)
        assertTrue(log.runDataLoadAsync(name, DataOptions(File(dir, "none.txt").path)).exceptionOrNull() is IOException)
    }

    @Test
    fun profileDiagnosticsLogUnlessModeSeven() {
        // Mode 0 logs both the diagnostic and the code 1 result at debug; mode 7 logs neither,
        // even for a result that carries an exception.
        log.onDiagnostic()
        log.onInstallResult(1, null)
        CapacitorLog(7).onDiagnostic()
        CapacitorLog(7).onInstallResult(6, Exception())
        assertEquals(listOf("3 DIAGNOSTIC_PROFILE_IS_COMPRESSED", "3 RESULT_INSTALL_SUCCESS"), logs("ProfileInstaller"))
    }

    @Test
    fun installFailureCodesLogErrorsWithCause() {
        val cause = IOException()
        log.onInstallResult(7, cause)
        log.onInstallResult(9, null)
        // Code 7 logs at error with the cause attached, while code 9 logs an empty debug line.
        assertEquals(listOf("6 RESULT_IO_EXCEPTION", "3 "), logs("ProfileInstaller"))
        assertSame(cause, ShadowLog.getLogsForTag("ProfileInstaller")[0].throwable)
    }

    @Test
    fun viewModelFactoryCreatesAutoSavingModel() {
        assertTrue(log.create(FragmentManagerViewModel::class.java).stateAutomaticallySaved)
    }

    @Test
    fun thenMapsSuccessToNullAndFailureToInternalError() {
        val ok = log.then(Tasks.forResult(null))
        // A failed task keeps its message, but its exception becomes an InternalError.
        assertTrue(ok.isSuccessful && ok.result == null)
        val error = log.then(Tasks.forException(RuntimeException("boom"))).exception as InternalError
        assertEquals("INTERNAL_ERROR" to "boom", error.code to error.message)
    }

    @Test
    fun getPackageSignaturesReturnsInstalledSignaturesOrThrows() {
        val pm = RuntimeEnvironment.getApplication().packageManager
        val signature = Signature("cafe")
        // The shadow package manager gets one package with a single signature, so the lookup can
        // find it; an unknown package name throws NameNotFoundException.
        shadowOf(pm).installPackage(PackageInfo().apply { packageName = "com.example.signed"; signatures = arrayOf(signature) })
        assertArrayEquals(arrayOf(signature), log.getPackageSignatures(pm, "com.example.signed"))
        assertThrows(NameNotFoundException::class.java) { log.getPackageSignatures(pm, "com.example.none") }
    }

    @Test
    fun isSpannedWrapperOnlyForSpannedSequence() {
        val spanned = SpannableString("x")
        // Only the wrapper type counts; a plain Spanned does not.
        assertTrue(log.isSpannedWrapper(SpannedSequence(spanned)))
        assertFalse(log.isSpannedWrapper(spanned))
    }
}
