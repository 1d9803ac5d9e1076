/*
 * Exercises AuthDispatcher's UI and flow roles under Robolectric: emoji spans, watching an
 * EditText, wrapping action-mode callbacks and tearing them down, loader stores and dumps,
 * fragment lifecycle dispatch, catch and map flows, font result delivery, and the hash and nonce
 * helpers. The flow tests drive the dispatcher's continuation-passing collect directly. dataFlow
 * builds a DataFlow whose body emits by suspending into the collector, and collectInto suspends
 * the caller until collect returns, so both the direct-return path and the suspend-and-resume path
 * run under runBlocking. ActionModeWindow wires a real bar view, a mode, a callback and a
 * WindowDelegate that all record into one list, and the tests check the order of that list.
 */
package dispatch

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import androidx.appcompat.view.ActionModeCallbackWrapper
import androidx.emoji2.text.EmojiMetadata
import androidx.emoji2.text.EmojiSpan
import androidx.emoji2.text.UnprecomputeTextOnModificationSpannable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.android.internal.view.StandaloneActionMode
import com.android.internal.widget.ActionBarContextView
import delegate.WindowDelegate
import flow.DataCollector
import flow.DataFlow
import fontcallback.FontCallback
import fonts.FontResult
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import lambdas.CatchAction
import loaders.Loader
import loaders.LoaderEntry
import loaders.LoaderStore
import menu.MenuImpl
import menu.MenuWrapper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.PrintWriter
import java.io.StringWriter
import java.time.Duration
import java.util.concurrent.Executor
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

@RunWith(RobolectricTestRunner::class)
class AuthDispatcherUiTest {
    /**
     * A getter, so each access reads the current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * A minimal owner; its simple class name appears in the loader manager's toString.
     */
    private class OwnerScreen : ViewModelStoreOwner {
        override val viewModelStore = ViewModelStore()
    }

    /** A DataFlow that runs [body], which emits through the function it is given. */
    private fun dataFlow(body: suspend (suspend (Any?) -> Unit) -> Unit) = DataFlow { collector, cont ->
        val run: suspend () -> Any? = { body { v -> suspendCoroutineUninterceptedOrReturn<Any?> { collector.emit(v, it) } } }
        // When body suspends, this returns COROUTINE_SUSPENDED to the dispatcher; otherwise it
        // returns body's result directly.
        run.startCoroutineUninterceptedOrReturn(cont)
    }

    /**
     * Adapts the dispatcher's continuation-passing collect into a suspend call that returns
     * collect's result.
     */
    private suspend fun AuthDispatcher.collectInto(collector: DataCollector) =
        suspendCoroutineUninterceptedOrReturn<Any?> { collect(collector, it) }

    /**
     * Sorted by start, so the assertions do not depend on the order in which getSpans returns
     * spans.
     */
    private fun spanRanges(text: Spanned) =
        text.getSpans(0, text.length, EmojiSpan::class.java).map { text.getSpanStart(it) to text.getSpanEnd(it) }.sortedBy { it.first }

    @Test
    fun emojiSpansAreAddedToOneCopiedSequence() {
        val dispatcher = AuthDispatcher(0)
        val metadata = EmojiMetadata(0)
        // The first call copies the text into an UnprecomputeTextOnModificationSpannable; the
        // second passes "other" yet its span lands at 5..7 of that same copy, so later calls reuse
        // the copy and ignore their text argument.
        assertTrue(dispatcher.handleEmoji("hi \uD83D\uDE00\uD83D\uDE01", 3, 5, metadata))
        assertTrue(dispatcher.handleEmoji("other", 5, 7, EmojiMetadata(1)))
        val result = dispatcher.getResult() as UnprecomputeTextOnModificationSpannable
        assertEquals("hi \uD83D\uDE00\uD83D\uDE01", result.toString())
        assertEquals(listOf(3 to 5, 5 to 7), spanRanges(result))
        assertSame(metadata, result.getSpans(3, 4, EmojiSpan::class.java)[0].metadata)
    }

    @Test
    fun emojiFlag4AddsNoSpanAndSpannableIsSpannedInPlace() {
        val dispatcher = AuthDispatcher(0)
        val text = SpannableString("a\uD83D\uDE00")
        // Metadata 4 adds no span and makes no copy, so getResult stays null; the next call, with
        // 0 on a Spannable, spans the given text in place at 1..3.
        assertTrue(dispatcher.handleEmoji(text, 1, 3, EmojiMetadata(4)))
        assertNull(dispatcher.getResult())
        dispatcher.handleEmoji(text, 1, 3, EmojiMetadata(0))
        assertEquals(listOf(1 to 3), spanRanges(text))
    }

    @Test
    fun typedEmojiInEditTextGetsSpan() {
        val editText = EditText(context)
        // Building the dispatcher on the EditText starts watching it, so text appended later gets
        // a span over the two-char emoji at 2..4.
        AuthDispatcher(editText)
        editText.append("ab\uD83D\uDE00c")
        assertEquals(listOf(2 to 4), spanRanges(editText.text))
    }

    /** An activity window whose content holds a real action-mode bar, with its mode and delegate. */
    private class ActionModeWindow {
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        /**
         * The bar is added to content, so fade and visibility changes act on an attached view.
         */
        val bar = ActionBarContextView(activity).also { content.addView(it) }
        val calls = mutableListOf<Any>()
        /**
         * The callback records the menu it is prepared with and records "destroy"; every other
         * callback is a constant.
         */
        val callback = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = true
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean { calls += menu; return true }
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false
            override fun onDestroyActionMode(mode: ActionMode) { calls += "destroy" }
        }
        val mode = StandaloneActionMode(activity, bar, callback, false)
        /**
         * onActionModeEnded records "ended"; actionMode and actionModeView are set so that destroy
         * has state to clear.
         */
        val delegate = object : WindowDelegate(activity.window, content) {
            override fun onActionModeEnded() { calls += "ended" }
        }.also { it.actionMode = mode; it.actionModeView = bar }
        val dispatcher = AuthDispatcher(0, ActionModeCallbackWrapper(activity, callback), delegate)

        /**
         * Two seconds of main-looper time lets the fade-out animation and any posted runnables
         * finish.
         */
        fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun actionModePrepareWrapsMenuAndDestroyFadesOutView() {
        val w = ActionModeWindow()
        val menu = MenuImpl(w.activity)
        // The callback receives a MenuWrapper around the menu, and a second prepare with the same
        // menu passes the very same wrapper, so wrappers are reused per menu.
        assertTrue(w.dispatcher.prepareActionMode(w.mode, menu))
        w.dispatcher.prepareActionMode(w.mode, menu)
        assertSame(menu, (w.calls[0] as MenuWrapper).menu)
        assertSame(w.calls[0], w.calls[1])

        // Destroy runs the callback's destroy, then the delegate's onActionModeEnded, and clears
        // actionMode; once the fade ends, the bar is GONE and fadeAnimation is cleared.
        w.dispatcher.destroyActionMode(w.mode)
        assertEquals(listOf("destroy", "ended"), w.calls.drop(2))
        assertNull(w.delegate.actionMode)
        w.idle()
        assertEquals(View.GONE, w.bar.visibility)
        assertNull(w.delegate.fadeAnimation)
    }

    @Test
    fun destroyActionModeCancelsPendingPopupShowAndDismissesPopupAfterFade() {
        val w = ActionModeWindow()
        val popup = PopupWindow(View(w.activity), 10, 10)
        popup.showAtLocation(w.content, 0, 0, 0)
        w.delegate.actionModePopup = popup
        // "shown" never appears after idling, so destroy removes the posted runnable before it
        // runs, and the popup that was showing is dismissed by the end.
        w.delegate.showPopupRunnable = Runnable { w.calls += "shown" }.also { w.activity.window.decorView.post(it) }
        w.dispatcher.destroyActionMode(w.mode)
        w.idle()
        assertEquals(listOf("destroy", "ended"), w.calls)
        assertFalse(popup.isShowing)
    }

    @Test
    fun loaderManagerSharesStorePerStoreAndDumpsEntries() {
        val (owner, store) = OwnerScreen() to ViewModelStore()
        // Two managers on the same store share one payload object, while a different store yields
        // a different payload.
        val (first, second) = AuthDispatcher(owner, store) to AuthDispatcher(owner, store)
        assertSame(first.payload, second.payload)
        assertNotSame(first.payload, AuthDispatcher(owner, ViewModelStore()).payload)

        (first.payload as LoaderStore).entries.put(3, LoaderEntry(Loader()))
        val out = StringWriter()
        // The header uses the given prefix; the entry line "#3: " is indented two more spaces and
        // its fields two beyond that.
        second.dumpLoaders("  ", PrintWriter(out, true))
        val lines = out.toString().lines()
        assertEquals("  Loaders:", lines[0])
        assertTrue(lines[1].startsWith("    #3: "))
        assertTrue(lines.containsAll(listOf("      mData=null", "      mStarted=false")))
        // toString shows identity hashes in hex around the owner's simple class name.
        assertTrue(first.toString().matches(Regex("LoaderManager\\{[0-9a-f]+ in OwnerScreen\\{[0-9a-f]+}}")))
    }

    @Test
    fun dumpLoadersPrintsNothingWithoutLoaders() {
        val out = StringWriter()
        // An empty store prints nothing, not even the "Loaders:" header.
        AuthDispatcher(OwnerScreen(), ViewModelStore()).dumpLoaders("", PrintWriter(out, true))
        assertEquals("", out.toString())
    }

    /**
     * One lambda per lifecycle callback, all with the flag false, so each test covers every
     * callback.
     */
    private val fragmentCalls: List<(AuthDispatcher, Fragment) -> Unit> = listOf(
        { d, f -> d.onFragmentActivityCreated(f, false) }, { d, f -> d.onFragmentAttached(f, false) },
        { d, f -> d.onFragmentCreated(f, false) }, { d, f -> d.onFragmentDestroyed(f, false) },
        { d, f -> d.onFragmentPaused(f, false) }, { d, f -> d.onFragmentPreAttached(f, false) },
        { d, f -> d.onFragmentPreCreated(f, false) }, { d, f -> d.onFragmentResumed(f, false) },
        { d, f -> d.onFragmentSaveInstanceState(f, Bundle(), false) }, { d, f -> d.onFragmentStarted(f, false) },
        { d, f -> d.onFragmentStopped(f, false) }, { d, f -> d.onFragmentViewCreated(f, false) },
        { d, f -> d.onFragmentViewDestroyed(f, false) },
    )

    @Test
    fun fragmentCallbacksReachParentManagersDispatcher() {
        val root = FragmentManager(null)
        // fragment belongs to root, and child is the manager whose parent is that fragment.
        val fragment = Fragment(root)
        val child = FragmentManager(fragment)
        @Suppress("UNCHECKED_CAST")
        (root.lifecycleCallbacksDispatcher.payload as MutableList<Any?>).add(Any())
        // The list code throws ClassCastException for any non-null listener: only the root has one.
        for (call in fragmentCalls) {
            // Every callback on the child travels up through the parent fragment to root's list;
            // the throw shows that it got there.
            assertThrows(ClassCastException::class.java) { call(child.lifecycleCallbacksDispatcher, fragment) }
        }
    }

    @Test
    fun fragmentCallbacksWithoutParentAndNoListenersReturn() {
        val root = FragmentManager(null)
        // A manager with no parent and an empty listener list returns from every callback without
        // throwing.
        for (call in fragmentCalls) call(root.lifecycleCallbacksDispatcher, Fragment(root))
    }

    @Test
    fun catchFlowPassesValuesAndHandsUpstreamFailureToAction() = runBlocking {
        val seen = mutableListOf<Any?>()
        val failure = IllegalStateException("boom")
        // Upstream emits twice and then fails.
        val upstream = dataFlow { emit -> emit(1); emit(2); throw failure }
        // The CatchAction receives the upstream failure, and collect completes with Unit instead
        // of rethrowing.
        val dispatcher = AuthDispatcher(upstream, CatchAction { _, e -> seen += e })
        assertEquals(Unit, dispatcher.collectInto { v, _ -> seen += v; Unit })
        assertEquals(listOf(1, 2, failure), seen)
    }

    @Test
    fun catchFlowResumesAfterUpstreamSuspends() = runBlocking {
        val seen = mutableListOf<Any?>()
        val failure = IllegalStateException("late")
        // The yields make upstream suspend between emits, so collect must resume correctly; the
        // action also suspends and still finishes with "after".
        val upstream = dataFlow { emit -> emit(1); yield(); emit(2); yield(); throw failure }
        val dispatcher = AuthDispatcher(upstream, CatchAction { _, e -> seen += e; yield(); seen += "after" })
        dispatcher.collectInto { v, _ -> seen += v; Unit }
        assertEquals(listOf(1, 2, failure, "after"), seen)
    }

    @Test
    fun catchFlowRethrowsDownstreamFailure() {
        var caught: Throwable? = null
        val downstream = IllegalArgumentException("downstream")
        // A failure thrown by the downstream collector is rethrown unchanged and never reaches the
        // action.
        val dispatcher = AuthDispatcher(dataFlow { emit -> emit(1) }, CatchAction { _, e -> caught = e })
        val thrown = assertThrows(IllegalArgumentException::class.java) {
            runBlocking { dispatcher.collectInto { _, _ -> throw downstream } }
        }
        assertSame(downstream, thrown)
        assertNull(caught)
    }

    @Test
    fun mapFlowTransformsEachValue() = runBlocking {
        val seen = mutableListOf<Any?>()
        val upstream = dataFlow { emit -> emit(1); yield(); emit(2) }
        // Each value passes through the Transform, including the one emitted after the suspending
        // yield: 1 becomes 10 and 2 becomes 20.
        val dispatcher = AuthDispatcher(12, upstream, transforms.Transform { (it as Int) * 10 })
        assertEquals(Unit, dispatcher.collectInto { v, _ -> seen += v; Unit })
        assertEquals(listOf(10, 20), seen)
    }

    @Test
    fun fontResultIsDeliveredThroughExecutor() {
        val events = mutableListOf<Any?>()
        val callback = object : FontCallback {
            override fun onTypefaceRetrieved(typeface: Typeface?) { events += typeface }
            override fun onTypefaceRequestFailed(reason: Int) { events += reason }
        }
        val queued = mutableListOf<Runnable>()
        // The executor only queues, so events staying empty until the queue runs proves that
        // delivery goes through it alone.
        val dispatcher = AuthDispatcher(0, callback, Executor { queued += it })
        // A typeface with code 0 reaches onTypefaceRetrieved; a null typeface with code 3 reaches
        // onTypefaceRequestFailed(3).
        dispatcher.onFontRequestResult(FontResult(Typeface.MONOSPACE, 0))
        dispatcher.onFontRequestResult(FontResult(null, 3))
        assertTrue(events.isEmpty())
        queued.forEach { it.run() }
        assertEquals(listOf<Any?>(Typeface.MONOSPACE, 3), events)
    }

    @Test
    fun sha256HexAndNonce() {
        // The well-known SHA-256 digest of "abc", in lower-case hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", AuthDispatcher.sha256Hex("abc"))
        val nonce = AuthDispatcher.generateNonce()
        // A nonce is 32 ASCII characters, and two calls give different values.
        assertEquals(32, nonce.length)
        assertTrue(nonce.all { it.code < 128 })
        assertNotEquals(nonce, AuthDispatcher.generateNonce())
    }
}
