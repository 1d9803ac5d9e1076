/*
 * Routes a Capacitor Firebase authentication plugin's sign-in work and a set of AndroidX support
 * callbacks through one object whose integer kind selects its role. Each constructor fixes kind
 * and fills the untyped target and payload slots, and every method later casts those slots back,
 * so a method works only on an instance made by the matching constructor. Sign-in data flows from
 * a PluginCall into provider Bundles or Google sign-in options, then out to an activity. It comes
 * back through handleSignInResult, the phone verification callbacks, and the Task listener and
 * continuation methods, which chain token fetches, provider requests and reCAPTCHA client setup.
 * The same pattern serves emoji spans, action modes, loader dumps, fragment lifecycle forwarding,
 * font results and flow collection, while companion helpers hash strings, build random nonces and
 * copy call options into a provider dispatcher.
 */
package dispatch

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.util.SparseIntArray
import android.view.Menu
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.EditText

import androidx.appcompat.view.ActionModeCallbackWrapper
import androidx.emoji2.text.EmojiMetadata
import androidx.emoji2.text.EmojiProcessCallback
import androidx.emoji2.text.EmojiSpan
import androidx.emoji2.text.UnprecomputeTextOnModificationSpannable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.TypefaceRequestFailedRunnable
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.internal.PreconditionChecks
import com.google.android.gms.internal.auth.zze
import com.google.android.gms.internal.firebase_auth_api.zzac
import com.google.android.gms.internal.firebase_auth_api.zzaer
import com.google.android.gms.internal.firebase_auth_api.zzafc
import com.google.android.gms.internal.firebase_auth_api.zzahs
import com.google.android.gms.internal.firebase_auth_api.zzt
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaTasksClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.internal.GenericIdpActivity
import com.google.firebase.auth.internal.RecaptchaActivity
import com.selli.workspace.R

import actionmode.ActionModeBase
import activityresult.ActivityResultData
import appcore.CoreApp
import authinternal.AuthTaskException
import authinternal.AuthUserImpl
import authinternal.RecaptchaFactory
import authmodel.AuthUser
import authmodel.GoogleCredential
import authmodel.LinkSettings
import authmodel.LinkSettingsBuilder
import authmodel.PhoneCredential
import authmodel.TokenResult
import authplugin.FirebaseAuthHandler
import authresult.PhoneVerificationResult
import authresult.SignInResult
import availability.ApiAvailability
import binder.BinderCall
import binder.ServiceCallException
import binder.ServiceLogs
import contextcompat.ContextHelper
import continuation.SuspendContinuation
import continuation.SuspendLambdaBase
import delegate.AnimListener
import delegate.WindowDelegate
import emojiedit.EmojiEditableFactory
import emojiedit.EmojiTextWatcher
import executors.RequestExecutor
import flow.CatchContinuation
import flow.DataCollector
import flow.DataFlow
import flow.MappingCollector
import flowcatch.FlowCatch
import fontcallback.FontCallback
import fonts.FontResult
import fonts.FontTask
import helpers.Helpers
import intrinsics.SuspendState
import lambdas.CatchAction
import loaders.LoaderEntry
import loaders.LoaderStore
import menu.MenuImpl
import menu.MenuWrapper
import pending.PendingTasks
import phone.PhoneVerificationListener
import recaptcha.RecaptchaClientCache
import signin.SignInClient
import signinapi.SignInApis
import sources.SourceFlow
import strings.StringConcat
import support.MultiCallback
import transforms.Transform
import unit.UnitValue
import verification.VerificationCallbacks
import verification.VerificationEvent
import viewsupport.ViewInsets
import viewsupport.ViewSupport

import java.io.IOException
import java.io.PrintWriter
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CharsetDecoder
import java.nio.charset.CodingErrorAction
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the emoji, verification, flow, binder, task-listener and continuation interfaces at
 * once. Only the interface methods that serve several roles branch on kind (collect, onComplete,
 * then and toString); all others assume the matching instance without checking it, and a mismatch
 * surfaces as a ClassCastException at the first cast.
 */
class AuthDispatcher : EmojiProcessCallback, VerificationCallbacks, DataFlow, BinderCall, OnCompleteListener<Any?>, Continuation<Any?, Any?> {
    /**
     * Role selector fixed at construction. The dedicated constructors set 2, 3, 5, 6, 7, 8, 13,
     * 18, 19, 20 or 23, while the generic constructors accept any value, such as the 17, 21 and 24
     * that onComplete and then test for.
     */
    @JvmField
    val kind: Int
    /**
     * First role slot; its type depends on kind, e.g. a FragmentManager for kind 3, the main
     * provider Bundle for kind 19, the tenant string for the reCAPTCHA continuation, and the
     * lazily created spannable in the emoji role.
     */
    @JvmField
    var target: Any? = null
    /**
     * Second role slot, read by most methods alongside target; like target it is cast without
     * checks, so it must hold the type the called method expects.
     */
    @JvmField
    var payload: Any? = null

    /**
     * Leaves both slots null; handleEmoji tests target for null so that it can create its
     * spannable on first use.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Fills both slots directly, one way the kinds without a dedicated constructor, such as the
     * task listeners and continuations, get their state.
     */
    constructor(kind: Int, target: Any?, payload: Any?) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Takes payload before target, the opposite order from the three-argument constructor, so
     * swapping the first two arguments silently swaps the slots.
     */
    constructor(payload: Any?, target: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        this.payload = payload
        this.target = target
    }

    /**
     * Kind 7: target holds the Resources and payload the name of the package that owns a known
     * string resource, which getStringResource later uses as the package for identifier lookups.
     */
    constructor(context: Context) {
        kind = 7
        PreconditionChecks.checkNotNull(context)
        val resources = context.resources
        target = resources
        // Taking the package from an existing resource id gives the package that actually contains
        // the generated resources, which can differ from the application id.
        payload = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue)
    }

    /**
     * Kind 6 builds a description for toString: target is the object whose simple class name heads
     * the text, and payload collects the "name=value" strings appended by addParam.
     */
    constructor(target: Any?) {
        kind = 6
        this.target = target
        payload = ArrayList<String>()
    }

    /**
     * Kind 8 pairs an empty SparseIntArray in target with the shared ApiAvailability instance in
     * payload; no method of this class reads these slots as those types.
     */
    constructor() {
        kind = 8
        val availability = ApiAvailability.INSTANCE
        target = SparseIntArray()
        payload = availability
    }

    /**
     * Kind 5 stores the fixed label "LibraryVersion" with the given string, normalising both null
     * and "" to a null payload.
     */
    constructor(s: String?) {
        kind = 5
        target = "LibraryVersion"
        payload = if (s == null || s.length <= 0) null else s
    }

    /**
     * Kind 20 feeds the then continuation, which casts payload to AuthUserImpl to read its app
     * name; target may stay null when no link settings are given.
     */
    constructor(user: AuthUser, settings: LinkSettings?) {
        kind = 20
        target = settings
        Objects.requireNonNull(user)
        payload = user
    }

    /**
     * Kind 19 prepares provider sign-in extras: target is the main Bundle with API key, provider
     * id, client version, tenant, app name and a null custom auth domain, and payload is the
     * custom-parameter Bundle, also put under the custom params key, that applySignInOptions
     * fills.
     */
    constructor(s: String, auth: FirebaseAuth) {
        kind = 19
        val bundle = Bundle()
        target = bundle
        val bundle1 = Bundle()
        payload = bundle1
        val app = auth.app
        // The app is checked before its options are read, so a deleted app fails before anything
        // is written into the bundle.
        app.checkNotDeleted()
        bundle.putString("com.google.firebase.auth.KEY_API_KEY", app.options.apiKey)
        bundle.putString("com.google.firebase.auth.KEY_PROVIDER_ID", s)
        bundle.putBundle("com.google.firebase.auth.KEY_PROVIDER_CUSTOM_PARAMS", bundle1)
        bundle.putString("com.google.firebase.auth.internal.CLIENT_VERSION", zzafc.zza().zzb())
        bundle.putString("com.google.firebase.auth.KEY_TENANT_ID", auth.getTenantId())
        app.checkNotDeleted()
        bundle.putString("com.google.firebase.auth.KEY_FIREBASE_APP_NAME", app.name)
        bundle.putString("com.google.firebase.auth.KEY_CUSTOM_AUTH_DOMAIN", null)
    }

    /**
     * Kind 3 serves the onFragment* methods: target is the FragmentManager whose parent is
     * consulted, and payload a CopyOnWriteArrayList, whose iterators walk a snapshot and tolerate
     * concurrent changes.
     */
    constructor(fragmentManager: FragmentManager) {
        kind = 3
        target = fragmentManager
        payload = CopyOnWriteArrayList<Any?>()
    }

    /**
     * Kind 23 gets the LoaderStore from the owner's ViewModelStore under the default key format of
     * ViewModelProvider, so repeated construction against one store returns the same LoaderStore
     * rather than a new one.
     */
    constructor(owner: ViewModelStoreOwner, store: ViewModelStore) {
        kind = 23
        target = owner
        val provider = ViewModelProvider(store, LoaderStore.FACTORY)
        val canonicalName = LoaderStore::class.java.canonicalName
        // Local and anonymous classes have no canonical name, so no key could be formed for them.
        if (canonicalName == null) {
            throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        } else {
            payload = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, LoaderStore::class.java)
        }
    }

    /**
     * Kind 13 wraps an upstream flow with a catch action; the action is stored as
     * SuspendLambdaBase and cast back to CatchAction in collect, so it must be both.
     */
    constructor(upstream: DataFlow, action: CatchAction) {
        kind = 13
        target = upstream
        payload = action as SuspendLambdaBase
    }

    /**
     * Kind 2 with a view Animation leaves payload null; the Animator overload below leaves target
     * null instead, so exactly one of the two slots holds the animation.
     */
    constructor(animation: Animation) {
        kind = 2
        target = animation
        payload = null
    }

    constructor(animator: Animator) {
        kind = 2
        target = null
        // The Animator is placed into a new AnimatorSet, so for this constructor payload is always
        // an AnimatorSet, even for a single animator.
        payload = AnimatorSet().apply {
            play(animator)
        }
    }

    /**
     * Kind 18 installs emoji support on an EditText: a text watcher kept in payload and a shared
     * editable factory installed on the view.
     */
    constructor(editText: EditText) {
        kind = 18
        target = editText
        // The watcher is stored before being registered, so payload refers to the same object the
        // EditText notifies.
        val myWatcher = EmojiTextWatcher(editText).also { payload = it }
        editText.addTextChangedListener(myWatcher)
        // Double-checked locking: the unsynchronised test skips the lock once the factory exists,
        // and the second test under LOCK stops two threads that both saw null from each creating
        // one.
        if (EmojiEditableFactory.instance == null) {
            synchronized(EmojiEditableFactory.LOCK) {
                if (EmojiEditableFactory.instance == null) {
                    val factory = EmojiEditableFactory()
                    try {
                        // With initialize set to false the DynamicLayout ChangeWatcher class is
                        // only loaded, not initialised; any failure is swallowed, leaving
                        // watcherClass unset by this call, and the factory is published either
                        // way.
                        EmojiEditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            EmojiEditableFactory::class.java.classLoader
                        )
                    } catch (ignored: Throwable) {
                        // ignore
                    }
                    EmojiEditableFactory.instance = factory
                }
            }
        }
        // Every EditText gets the one shared factory instance, whether or not it was created
        // during this call.
        editText.setEditableFactory(EmojiEditableFactory.instance)
    }

    /**
     * Kind 6 only: appends "s=value" to the payload list; for example addParam(3, "size") adds
     * "size=3", and a null value is written as "null" because toString on a nullable receiver
     * yields that text.
     */
    fun addParam(o1: Any?, s: String) {
        val s1 = StringConcat.concat3(s, "=", o1.toString())
        @Suppress("UNCHECKED_CAST")
        (payload as ArrayList<Any?>).add(s1)
    }

    /**
     * Builds a Google sign-in client for the FirebaseAuthHandler held in target. Scopes start from
     * the default options, gain the email scope, then any strings in the call's "scopes" array;
     * the server client id comes from the default_web_client_id resource and must agree with any
     * id already in the defaults.
     */
    fun buildGoogleSignInClient(call: PluginCall?): SignInClient {
        val defaults = GoogleSignInOptions.DEFAULT_SIGN_IN
        PreconditionChecks.checkNotNull(defaults)
        val hashSet = HashSet(defaults.scopes)
        val serverClientId = defaults.serverClientId
        val account = defaults.account
        val hostedDomain = defaults.hostedDomain
        val extensions = GoogleSignInOptions.copyExtensions(defaults.extensions)
        val logSessionId = defaults.logSessionId
        val plugin = (target as FirebaseAuthHandler).plugin
        val string = plugin.getContext().getString(R.string.default_web_client_id)
        PreconditionChecks.checkNotEmpty(string)
        PreconditionChecks.checkArgument(
            "two different server client ids provided",
            serverClientId == null || serverClientId == string
        )
        val string2 = plugin.getContext().getString(R.string.default_web_client_id)
        PreconditionChecks.checkNotEmpty(string2)
        PreconditionChecks.checkArgument(
            "two different server client ids provided",
            string == null || string == string2
        )
        hashSet.add(GoogleSignInOptions.SCOPE_EMAIL)
        // Scopes sent by the JavaScript side are added as given. A JSONException while converting
        // the array is logged and leaves the set as it was before this step; an element that is
        // not a String throws a ClassCastException, which is not caught here.
        if (call != null) {
            val scopes = call.getArray("scopes")
            if (scopes != null) {
                try {
                    val list = scopes.toList()
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        val scope = Scope(iterator.next() as String)
                        hashSet.add(scope)
                    }
                } catch (e: JSONException) {
                    Log.e("FirebaseAuthentication", "buildGoogleSignInClient failed.", e)
                }
            }
        }
        val activity = plugin.getActivity()
        // When the full games scope is present, the lite games scope is dropped, so only one of
        // the pair is requested.
        if (hashSet.contains(GoogleSignInOptions.SCOPE_GAMES)) {
            val scope = GoogleSignInOptions.SCOPE_GAMES_LITE
            if (hashSet.contains(scope)) {
                hashSet.remove(scope)
            }
        }
        // The email scope added above keeps the set non-empty, so this condition always holds here
        // and the OpenID scope is always requested.
        if (account == null || !hashSet.isEmpty()) {
            hashSet.add(GoogleSignInOptions.SCOPE_OPEN_ID)
        }
        // The options reuse account, hosted domain, extensions and log session id from the
        // defaults, but take the resource value string2 as the server client id.
        return SignInClient(
            activity,
            SignInApis.GOOGLE_SIGN_IN,
            GoogleSignInOptions(3, ArrayList(hashSet), account, true, true, false, string2, hostedDomain, extensions, logSessionId),
            MultiCallback(12)
        )
    }

    /**
     * Needs a String in target and a request Bundle in payload, both passed to the remote
     * interface obtained from the binder. A null reply becomes IOException; a reply whose
     * booleanResult is false or missing becomes ServiceCallException carrying its Error string,
     * which may be null; success returns null.
     */
    @Throws(RemoteException::class, IOException::class, ServiceCallException::class)
    override fun call(binder: IBinder): Any? {
        val bundle = zze.zzb(binder).zzd(target as String, payload as Bundle)
        if (bundle == null) {
            ServiceLogs.LOG.warn("Service call returned null.")
            throw IOException("Service unavailable.")
        }
        val string = bundle.getString("Error")
        if (!bundle.getBoolean("booleanResult")) {
            throw ServiceCallException(string)
        }
        return null
    }

    /**
     * Returns null until handleEmoji has put at least one span on a sequence.
     */
    override fun getResult(): Any? {
        return target as UnprecomputeTextOnModificationSpannable?
    }

    /**
     * Failure path of phone verification: payload holds the listener, and the plugin reached
     * through its source handler reports the exception.
     */
    override fun onFailed(exception: Exception) {
        val listener = payload as PhoneVerificationListener
        (listener.source.handler as FirebaseAuthHandler).plugin.handlePhoneVerificationFailed(exception)
    }

    /**
     * Metadata with flag bit 4 set is accepted without a span. Otherwise the first call wraps the
     * input, reusing it when it is already Spannable and copying it into a SpannableString when
     * not, and each later span is added to that same wrapper, which getResult returns.
     */
    override fun handleEmoji(sequence: CharSequence, start: Int, end: Int, metadata: EmojiMetadata): Boolean {
        if ((metadata.flags and 4) > 0) {
            return true
        }
        if (target == null) {
            val sequence2 = if (sequence is Spannable) sequence else SpannableString(sequence)
            this.target = UnprecomputeTextOnModificationSpannable(sequence2)
        }
        val span = EmojiSpan(metadata)
        (target as UnprecomputeTextOnModificationSpannable).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return true
    }

    /**
     * The event must be a SignInResult; its user, credential and user info are repackaged with the
     * SMS code from the PhoneCredential in target, then handed to the plugin through the same
     * listener chain as onFailed.
     */
    override fun onCompleted(event: VerificationEvent) {
        val signInResult = event as SignInResult
        val user = signInResult.user
        val credential = signInResult.credential
        val userInfo = signInResult.userInfo
        val code = (target as PhoneCredential).smsCode
        val completed = PhoneVerificationResult(user, credential, userInfo)
        completed.verificationCode = code
        val listener = payload as PhoneVerificationListener
        (listener.source.handler as FirebaseAuthHandler).plugin.handlePhoneVerificationCompleted(completed)
    }

    /**
     * Needs the callback wrapper in target and the window delegate in payload. The wrapped
     * callback learns of the end first, through the wrapper cached for this mode; then the
     * delegate cancels a pending popup show, fades out the mode view, drops its current mode and
     * requests new insets before being told the mode ended.
     */
    fun destroyActionMode(mode: ActionModeBase) {
        val wrapper = target as ActionModeCallbackWrapper
        val callback = wrapper.wrappedCallback
        val actionMode = wrapper.getActionModeWrapper(mode)
        callback.onDestroyActionMode(actionMode)
        val delegate = payload as WindowDelegate
        if (delegate.actionModePopup != null) {
            delegate.window.decorView.removeCallbacks(delegate.showPopupRunnable)
        }
        if (delegate.actionModeView != null) {
            // A fade still running is cancelled first, so the new fade-out does not compete with
            // an older animation on the same view.
            val running = delegate.fadeAnimation
            running?.cancel()
            val animation = ViewSupport.animate(delegate.actionModeView)
            animation.alpha(0.0f)
            // The new animation is kept in fadeAnimation so that a later call can cancel it in the
            // same way.
            delegate.fadeAnimation = animation
            animation.setListener(AnimListener(this, 2))
        }
        delegate.actionMode = null
        val group: ViewGroup = delegate.subDecor
        ViewInsets.requestApplyInsets(group)
        delegate.onActionModeEnded()
    }

    /**
     * Insets are requested before the callback runs. Menus are wrapped lazily: the first call for
     * a given framework menu builds a MenuWrapper, which requires a MenuImpl, and caches it in the
     * wrapper's menus map, so later calls hand the callback the same wrapped object.
     */
    fun prepareActionMode(mode: ActionModeBase, menu: Menu): Boolean {
        val group: ViewGroup = (payload as WindowDelegate).subDecor
        ViewInsets.requestApplyInsets(group)
        val wrapper = target as ActionModeCallbackWrapper
        val callback = wrapper.wrappedCallback
        val actionMode = wrapper.getActionModeWrapper(mode)
        val menus = wrapper.menus
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = MenuWrapper(wrapper.context, menu as MenuImpl)
            menus.put(menu, wrappedMenu)
        }
        return callback.onPrepareActionMode(actionMode, wrappedMenu)
    }

    /**
     * Dumps every entry of the LoaderStore in payload and prints nothing when it is empty. Entry
     * fields are indented by prefix plus four spaces, loader and callback fields by two more; with
     * prefix "  " an entry field line starts with six spaces and a loader field line with eight.
     */
    fun dumpLoaders(prefix: String, fd: PrintWriter) {
        val manager = payload as LoaderStore
        if (manager.entries.size > 0) {
            fd.print(prefix)
            fd.println("Loaders:")
            val buf = prefix + "    "
            for (i in 0 until manager.entries.size) {
                // Keys and values are read by position, so the i-th key is printed beside the i-th
                // entry.
                val li = manager.entries.values[i] as LoaderEntry
                fd.print(prefix)
                fd.print("  #")
                fd.print(manager.entries.keys[i])
                fd.print(": ")
                fd.println(li.toString())
                fd.print(buf)
                fd.print("mId=")
                fd.print(0)
                fd.print(" mArgs=")
                fd.println(null as Any?)
                fd.print(buf)
                fd.print("mLoader=")
                fd.println(li.loader)
                val loader = li.loader
                val loaderBuf = buf + "  "
                fd.print(loaderBuf)
                fd.print("mId=")
                fd.print(0)
                fd.print(" mListener=")
                fd.println(loader.listener)
                // These state lines appear only when at least one of their flags is true, which
                // keeps idle loaders to a short dump.
                if (loader.started || loader.contentChanged) {
                    fd.print(loaderBuf)
                    fd.print("mStarted=")
                    fd.print(loader.started)
                    fd.print(" mContentChanged=")
                    fd.print(loader.contentChanged)
                    fd.print(" mProcessingChange=")
                    fd.println(false)
                }
                if (loader.abandoned || loader.reset) {
                    fd.print(loaderBuf)
                    fd.print("mAbandoned=")
                    fd.print(loader.abandoned)
                    fd.print(" mReset=")
                    fd.println(loader.reset)
                }
                if (loader.task != null) {
                    fd.print(loaderBuf)
                    fd.print("mTask=")
                    fd.print(loader.task)
                    fd.print(" waiting=")
                    fd.println(false)
                }
                if (loader.cancellingTask != null) {
                    fd.print(loaderBuf)
                    fd.print("mCancellingTask=")
                    fd.print(loader.cancellingTask)
                    fd.print(" waiting=")
                    fd.println(false)
                }
                if (li.observer != null) {
                    fd.print(buf)
                    fd.print("mCallbacks=")
                    fd.println(li.observer)
                    val callbacks = li.observer
                    val callbacksBuf = buf + "  "
                    fd.print(callbacksBuf)
                    fd.print("mDeliveredData=")
                    fd.println(callbacks.delivered)
                }
                fd.print(buf)
                fd.print("mData=")
                // Data identical to LiveData.NOT_SET is printed as null.
                val dataObj = if (li.data === LiveData.NOT_SET) null else li.data
                val clsName = if (dataObj == null) {
                    "null"
                } else {
                    // Only the class is shown: its simple name plus the identity hash of the Class
                    // object in hex, e.g. "String{1b6d3586}" for string data; the data's own value
                    // is never printed.
                    val cls = dataObj.javaClass
                    cls.simpleName + "{" + Integer.toHexString(System.identityHashCode(cls)) + "}"
                }
                fd.println(clsName)
                fd.print(buf)
                fd.print("mStarted=")
                // An entry counts as started when it has at least one active observer.
                fd.println(li.activeCount > 0)
            }
        }
    }

    /**
     * Kind 7 only: looks a string resource up by name in the stored package. getIdentifier returns
     * 0 when no such resource exists, which becomes null instead of an exception, so
     * getStringResource("missing_key") yields null while an existing name returns its text.
     */
    fun getStringResource(name: String): String? {
        val packageName = payload as String
        val resources = target as Resources
        val id = resources.getIdentifier(name, "string", packageName)
        return if (id == 0) null else resources.getString(id)
    }

    /**
     * Only ApiException failures are caught and routed to the link or sign-in failure handler,
     * chosen by isLink. Other exceptions propagate.
     */
    fun handleSignInResult(call: PluginCall, activityResult: ActivityResultData, isLink: Boolean) {
        val handler = target as FirebaseAuthHandler
        val task = Helpers.accountFromIntent(activityResult.data)
        // The Google account is read from the result intent; getResult with ApiException::class
        // rethrows a failed sign-in as that exception so the catch below can route it.
        try {
            val account = task.getResult(ApiException::class.java)
            val idToken = account.idToken
            val credential = GoogleCredential(idToken)
            val email = account.email
            // The same ID token becomes the credential and is also passed as the last argument;
            // the early return keeps a link from also being reported as a sign-in.
            if (isLink) {
                handler.onLinkSucceeded(call, credential, email, null, idToken)
                return
            }
            handler.onSignInSucceeded(call, credential, email, null, idToken)
        } catch (e: ApiException) {
            if (isLink) {
                FirebaseAuthHandler.onLinkFailed(call, e)
            } else {
                FirebaseAuthHandler.onSignInFailed(call, e)
            }
        }
    }

    /**
     * Needs the executor in payload and the callback in target. A result code of 0 posts a
     * FontTask carrying the typeface; any other code posts the failure runnable with that code,
     * and both run on the executor rather than the calling thread.
     */
    fun onFontRequestResult(fontResult: FontResult) {
        val executor = payload as RequestExecutor
        val callback = target as FontCallback
        if (fontResult.resultCode != 0) {
            executor.execute(TypefaceRequestFailedRunnable(callback, fontResult.resultCode))
            return
        }
        executor.execute(FontTask(0, callback, fontResult.typeface))
    }

    /**
     * Kind 13 is a hand-written coroutine state machine that collects the upstream through
     * collectCatching and runs the catch action on a failure. Every other kind collects target as
     * a SourceFlow through a MappingCollector that applies the Transform in payload.
     */
    override fun collect(collector: DataCollector, continuation: SuspendContinuation): Any? {
        val kind = kind
        return when (kind) {
            13 -> {
                var frame: CatchContinuation? = null
                // A CatchContinuation with the sign bit of its label set is a frame being resumed
                // for this call, so the bit is cleared and the frame reused. For example, a label
                // of Int.MIN_VALUE + 1 becomes 1 and resumes after the upstream collection; any
                // other continuation gets a fresh frame starting at label 0.
                if (continuation is CatchContinuation) {
                    val label = continuation.label
                    if ((label and Int.MIN_VALUE) != 0) {
                        continuation.label = label - Int.MIN_VALUE
                        frame = continuation
                    }
                }
                if (frame == null) {
                    frame = CatchContinuation(this, continuation)
                }
                var result = frame.result
                val suspended = SuspendState.COROUTINE_SUSPENDED
                var currentCollector: DataCollector? = collector
                val owner: AuthDispatcher?
                when (frame.label) {
                    // Owner and collector are saved in the frame and the label is moved to 1
                    // before the call, so a suspended collectCatching later resumes into the
                    // branch below with the same state.
                    0 -> {
                        Helpers.throwOnFailure(result)
                        val upstream = target as DataFlow
                        frame.owner = this
                        frame.collector = currentCollector
                        frame.label = 1
                        result = FlowCatch.collectCatching(upstream, currentCollector, frame)
                        if (result === suspended) {
                            return suspended
                        }
                        owner = this
                    }
                    // Resumed after the upstream finished; result holds what collectCatching
                    // produced.
                    1 -> {
                        currentCollector = frame.collector
                        owner = frame.owner
                        Helpers.throwOnFailure(result)
                    }
                    // Resumed after the catch action finished, so collection is complete.
                    2 -> {
                        Helpers.throwOnFailure(result)
                        return UnitValue.INSTANCE
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // A non-null result is the upstream failure, handed to the catch action
                val error = result as Throwable?
                if (error != null) {
                    val action = owner!!.payload as SuspendLambdaBase
                    // The frame's fields are cleared and the label set to 2 before the action
                    // runs, so a resume lands in the completion branch and the frame no longer
                    // keeps owner and collector reachable.
                    frame.owner = null
                    frame.collector = null
                    frame.label = 2
                    if ((action as CatchAction).invoke(currentCollector, error, frame) === suspended) {
                        return suspended
                    }
                }
                UnitValue.INSTANCE
            }
            else -> {
                // A COROUTINE_SUSPENDED marker from the source is passed through unchanged so the
                // caller suspends; any completed result is reported as Unit.
                val obs = target as SourceFlow
                val mapping = MappingCollector(collector, payload as Transform, 1)
                val result = obs.collect(mapping, continuation)
                if (result === SuspendState.COROUTINE_SUSPENDED) {
                    result
                } else {
                    UnitValue.INSTANCE
                }
            }
        }
    }

    /**
     * When this manager's fragment has a parent, the event is first passed to the lifecycle
     * dispatcher of the parent's fragment manager, always with recursive set to true whatever this
     * call received.
     */
    fun onFragmentActivityCreated(fragment: Fragment, recursive: Boolean) {
        val parent = (target as FragmentManager).parent
        if (parent != null) {
            val parentManager = parent.parentFragmentManager
            val dispatcher = parentManager.lifecycleCallbacksDispatcher
            dispatcher.onFragmentActivityCreated(fragment, true)
        }
        val list = payload as CopyOnWriteArrayList<*>
        val it = list.iterator()
        if (it.hasNext()) {
            if (it.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Same parent-first forwarding as onFragmentActivityCreated, applied to the attach event.
     */
    fun onFragmentAttached(fragment: Fragment, recursive: Boolean) {
        val fragmentManager = target as FragmentManager
        val parent = fragmentManager.parent
        if (parent != null) {
            val parentManager = parent.parentFragmentManager
            val dispatcher = parentManager.lifecycleCallbacksDispatcher
            dispatcher.onFragmentAttached(fragment, true)
        }
        val list = payload as CopyOnWriteArrayList<*>
        val it = list.iterator()
        if (it.hasNext()) {
            if (it.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun onFragmentCreated(fragment: Fragment, recursive: Boolean) {
        val parent = (target as FragmentManager).parent
        if (parent != null) {
            val parentManager = parent.parentFragmentManager
            val dispatcher = parentManager.lifecycleCallbacksDispatcher
            dispatcher.onFragmentCreated(fragment, true)
        }
        val list = payload as CopyOnWriteArrayList<*>
        val it = list.iterator()
        if (it.hasNext()) {
            if (it.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun onFragmentDestroyed(fragment: Fragment, recursive: Boolean) {
        val parent = (target as FragmentManager).parent
        if (parent != null) {
            val parentManager = parent.parentFragmentManager
            val dispatcher = parentManager.lifecycleCallbacksDispatcher
            dispatcher.onFragmentDestroyed(fragment, true)
        }
        val list = payload as CopyOnWriteArrayList<*>
        val it = list.iterator()
        if (it.hasNext()) {
            if (it.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun onFragmentPaused(fragment: Fragment, recursive: Boolean) {
        val parent = (target as FragmentManager).parent
        if (parent != null) {
            val parentManager = parent.parentFragmentManager
            val dispatcher = parentManager.lifecycleCallbacksDispatcher
            dispatcher.onFragmentPaused(fragment, true)
        }
        val list = payload as CopyOnWriteArrayList<*>
        val it = list.iterator()
        if (it.hasNext()) {
            if (it.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun onFragmentPreAttached(fragment: Fragment, recursive: Boolean) {
        val parent = (target as FragmentManager).parent
        if (parent != null) {
            val parentManager = parent.parentFragmentManager
            val dispatcher = parentManager.lifecycleCallbacksDispatcher
            dispatcher.onFragmentPreAttached(fragment, true)
        }
        val list = payload as CopyOnWriteArrayList<*>
        val it = list.iterator()
        if (it.hasNext()) {
            if (it.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun onFragmentPreCreated(fragment: Fragment, recursive: Boolean) {
        val parent = (target as FragmentManager).parent
        if (parent != null) {
            val parentManager = parent.parentFragmentManager
            val dispatcher = parentManager.lifecycleCallbacksDispatcher
            dispatcher.onFragmentPreCreated(fragment, true)
        }
        val list = payload as CopyOnWriteArrayList<*>
        val it = list.iterator()
        if (it.hasNext()) {
            if (it.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun onFragmentResumed(fragment: Fragment, recursive: Boolean) {
        val parent = (target as FragmentManager).parent
        if (parent != null) {
            val parentManager = parent.parentFragmentManager
            val dispatcher = parentManager.lifecycleCallbacksDispatcher
            dispatcher.onFragmentResumed(fragment, true)
        }
        val list = payload as CopyOnWriteArrayList<*>
        val it = list.iterator()
        if (it.hasNext()) {
            if (it.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * The saved-state bundle is forwarded to the parent's dispatcher together with the fragment.
     */
    fun onFragmentSaveInstanceState(fragment: Fragment, bundle: Bundle, recursive: Boolean) {
        val parent = (target as FragmentManager).parent
        if (parent != null) {
            val parentManager = parent.parentFragmentManager
            val dispatcher = parentManager.lifecycleCallbacksDispatcher
            dispatcher.onFragmentSaveInstanceState(fragment, bundle, true)
        }
        val list = payload as CopyOnWriteArrayList<*>
        val it = list.iterator()
        if (it.hasNext()) {
            if (it.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun onFragmentStarted(fragment: Fragment, recursive: Boolean) {
        val fragmentManager = target as FragmentManager
        val parent = fragmentManager.parent
        if (parent != null) {
            val parentManager = parent.parentFragmentManager
            val dispatcher = parentManager.lifecycleCallbacksDispatcher
            dispatcher.onFragmentStarted(fragment, true)
        }
        val list = payload as CopyOnWriteArrayList<*>
        val it = list.iterator()
        if (it.hasNext()) {
            if (it.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun onFragmentStopped(fragment: Fragment, recursive: Boolean) {
        val parent = (target as FragmentManager).parent
        if (parent != null) {
            val parentManager = parent.parentFragmentManager
            val dispatcher = parentManager.lifecycleCallbacksDispatcher
            dispatcher.onFragmentStopped(fragment, true)
        }
        val list = payload as CopyOnWriteArrayList<*>
        val it = list.iterator()
        if (it.hasNext()) {
            if (it.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun onFragmentViewCreated(fragment: Fragment, recursive: Boolean) {
        val parent = (target as FragmentManager).parent
        if (parent != null) {
            val parentManager = parent.parentFragmentManager
            val dispatcher = parentManager.lifecycleCallbacksDispatcher
            dispatcher.onFragmentViewCreated(fragment, true)
        }
        val list = payload as CopyOnWriteArrayList<*>
        val it = list.iterator()
        if (it.hasNext()) {
            if (it.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Each onFragment* method follows this same shape and differs only in which dispatcher method
     * receives the event.
     */
    fun onFragmentViewDestroyed(fragment: Fragment, recursive: Boolean) {
        val parent = (target as FragmentManager).parent
        if (parent != null) {
            val parentManager = parent.parentFragmentManager
            val dispatcher = parentManager.lifecycleCallbacksDispatcher
            dispatcher.onFragmentViewDestroyed(fragment, true)
        }
        val list = payload as CopyOnWriteArrayList<*>
        val it = list.iterator()
        if (it.hasNext()) {
            if (it.next() != null) {
                throw ClassCastException()
            }
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Three roles chosen by kind: 17 removes a finished source from a pending set, 24 opens an
     * identity provider sign-in URI from GenericIdpActivity, and any other kind opens a reCAPTCHA
     * URI from RecaptchaActivity.
     */
    override fun onComplete(task: Task<Any?>) {
        val kind = kind
        when (kind) {
            17 -> {
                run {
                    val pendingTasks = target as PendingTasks
                    val source = payload as TaskCompletionSource<*>
                    // The removal happens while holding pendingTasks.lock, keeping it ordered with
                    // other code that synchronizes on that lock; an absent source is simply not
                    // removed.
                    synchronized(pendingTasks.lock) {
                        pendingTasks.sources.remove(source)
                    }
                    return
                }
            }
            24 -> {
                run {
                    val genericIdpActivity = target as GenericIdpActivity
                    val packageName = payload as String
                    // The probe intent has no data, so this only checks that some activity handles
                    // VIEW at all; when none does, the failure is logged and passed to zzaer.zzb
                    // with the stored package name.
                    val target = Intent("android.intent.action.VIEW")
                    if (genericIdpActivity.getPackageManager().resolveActivity(target, 0) != null) {
                        val target2 = Intent("android.support.customtabs.action.CustomTabsService")
                        val packageManager = genericIdpActivity.getPackageManager()
                        // A custom tab is used only when some service answers the
                        // CustomTabsService action; a null or empty result falls back to a plain
                        // browser intent.
                        val list: List<ResolveInfo>? = packageManager.queryIntentServices(target2, 0)
                        if (list != null && !list.isEmpty()) {
                            val target3 = Intent("android.intent.action.VIEW")
                            // A fresh intent never has this extra, so a SESSION entry with a null
                            // binder is always added, followed by the instant-apps flag, an empty
                            // extras bundle and share state 0; the URI comes from the task result,
                            // which must be a Uri.
                            if (!target3.hasExtra("android.support.customtabs.extra.SESSION")) {
                                val bundle = Bundle()
                                bundle.putBinder("android.support.customtabs.extra.SESSION", null)
                                target3.putExtras(bundle)
                            }
                            target3.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
                            target3.putExtras(Bundle())
                            target3.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
                            Log.i("GenericIdpActivity", "Opening IDP Sign In link in a custom chrome tab.")
                            target3.setData(task.getResult() as Uri)
                            ContextHelper.startActivity(genericIdpActivity, target3, null)
                        } else {
                            val target4 = Intent("android.intent.action.VIEW", task.getResult() as Uri)
                            // The browser intent carries the stored package name as the
                            // application id extra and is started with NO_HISTORY and NEW_TASK.
                            target4.putExtra("com.android.browser.application_id", packageName)
                            Log.i("GenericIdpActivity", "Opening IDP Sign In link in a browser window.")
                            target4.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            target4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            genericIdpActivity.startActivity(target4)
                        }
                    } else {
                        Log.e("GenericIdpActivity", "Device cannot resolve intent for: android.intent.action.VIEW")
                        zzaer.zzb(genericIdpActivity, packageName)
                    }
                    return
                }
            }
            else -> {
                run {
                    val recaptchaActivity = target as RecaptchaActivity
                    val packageName = payload as String
                    val target = Intent("android.intent.action.VIEW")
                    if (recaptchaActivity.getPackageManager().resolveActivity(target, 0) != null) {
                        val target2 = Intent("android.support.customtabs.action.CustomTabsService")
                        val packageManager = recaptchaActivity.getPackageManager()
                        val list: List<ResolveInfo>? = packageManager.queryIntentServices(target2, 0)
                        if (list != null && !list.isEmpty()) {
                            val target3 = Intent("android.intent.action.VIEW")
                            if (!target3.hasExtra("android.support.customtabs.extra.SESSION")) {
                                val bundle = Bundle()
                                bundle.putBinder("android.support.customtabs.extra.SESSION", null)
                                target3.putExtras(bundle)
                            }
                            target3.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
                            target3.putExtras(Bundle())
                            target3.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
                            // Unlike the identity provider branch, the reCAPTCHA custom tab intent
                            // also gets NO_HISTORY and NEW_TASK.
                            target3.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            target3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            target3.setData(task.getResult() as Uri)
                            ContextHelper.startActivity(recaptchaActivity, target3, null)
                        } else {
                            val target4 = Intent("android.intent.action.VIEW", task.getResult() as Uri)
                            target4.putExtra("com.android.browser.application_id", packageName)
                            target4.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            target4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            recaptchaActivity.startActivity(target4)
                        }
                    } else {
                        Log.e("RecaptchaActivity", "Device cannot resolve intent for: android.intent.action.VIEW")
                        zzaer.zzb(recaptchaActivity, packageName)
                    }
                    return
                }
            }
        }
    }

    /**
     * Each branch returns the value of its last expression; in the 21 and fallback branches a
     * failed input task comes back as a task from Tasks.forException rather than as a thrown
     * exception.
     */
    override fun then(task: Task<Any?>): Any? {
        val kind = kind
        return when (kind) {
            20 -> {
                run {
                    // Kind 20 reads the token result directly from the task and finds the auth
                    // instance through the user's app name.
                    val result = task.getResult() as TokenResult
                    val app = CoreApp.getInstance((payload as AuthUserImpl).appName)
                    val auth = FirebaseAuth.getInstance(app)
                    var payloadStr = target as LinkSettings?
                    val token = result.token
                    PreconditionChecks.checkNotNull(token)
                    PreconditionChecks.checkNotEmpty(token)
                    val languageCode = auth.languageCode
                    // When the auth instance has a language code, it is written onto the link
                    // settings, creating default settings first if none were given; without one
                    // the settings pass through as given, possibly null.
                    if (languageCode != null) {
                        if (payloadStr == null) {
                            val builder = LinkSettingsBuilder()
                            payloadStr = LinkSettings(builder)
                        }
                        payloadStr.languageCode = languageCode
                    }
                    auth.api.zza(auth.app, payloadStr, token)
                }
            }
            // Kind 21 sends the target string with the token, the provider id "apple.com" and the
            // tenant; a failed task is passed on as a failed task with the same exception.
            21 -> {
                run {
                    val auth = payload as FirebaseAuth
                    if (!task.isSuccessful()) {
                        val exception = task.getException()
                        PreconditionChecks.checkNotNull(exception)
                        Tasks.forException<Void>(exception)
                    } else {
                        val api = auth.api
                        val targetStr = target as String
                        val result = task.getResult() as TokenResult
                        val token = result.token
                        PreconditionChecks.checkNotNull(token)
                        api.zza(targetStr, token, "apple.com", auth.tenantId)
                    }
                }
            }
            else -> {
                // The fallback kind builds a reCAPTCHA client for the tenant string in target; a
                // failed config task becomes a failed task with an AuthTaskException that keeps
                // only the original message.
                run {
                    if (!task.isSuccessful()) {
                        val exception = task.getException()
                        PreconditionChecks.checkNotNull(exception)
                        val message = exception.message
                        PreconditionChecks.checkNotNull(message)
                        Tasks.forException<RecaptchaTasksClient>(AuthTaskException(message))
                    } else {
                        val config = task.getResult() as zzahs
                        val siteKey = config.zza()
                        // A siteKey for which zzac.zzc returns true yields a failed task naming
                        // the tenant from target.
                        if (zzac.zzc(siteKey)) {
                            val message = StringConcat.concat("No Recaptcha Enterprise siteKey configured for tenant/project ", target as String)
                            Tasks.forException<RecaptchaTasksClient>(AuthTaskException(message))
                        } else {
                            // The key resource has four '/'-separated parts; the last one is passed on
                            val parts = zzt.zza('/').zza(siteKey as CharSequence)
                            // Example: "a/b/c/d" splits into four parts and gives "d", while
                            // "a/b/c" gives null; a null or empty value is rejected below with
                            // "Invalid siteKey format".
                            val projectId: String? = if (parts.size != 4) {
                                null
                            } else {
                                parts[3]
                            }
                            if (TextUtils.isEmpty(projectId)) {
                                val message2 = StringConcat.concat("Invalid siteKey format ", siteKey)
                                Tasks.forException<RecaptchaTasksClient>(Exception(message2))
                            } else {
                                // The success line is written only when INFO logging is enabled
                                // for the RecaptchaHandler tag.
                                if (Log.isLoggable("RecaptchaHandler", Log.INFO)) {
                                    Log.i("RecaptchaHandler", "Successfully obtained site key for tenant " + (target as String))
                                }
                                val cache = payload as RecaptchaClientCache
                                val factory = cache.factory as RecaptchaFactory
                                val app = cache.app as CoreApp
                                app.checkNotDeleted()
                                val appContext = app.context as Application
                                val clientTask = Recaptcha.fetchTaskClient(appContext, projectId!!)
                                val cacheAgain = payload as RecaptchaClientCache
                                val tenant = target as String
                                // Config and the tenant's client task are stored under the cache
                                // lock in one step, so readers synchronizing on it see both; an
                                // earlier task for the same tenant is replaced.
                                synchronized(cacheAgain.lock) {
                                    cacheAgain.config = config
                                    @Suppress("UNCHECKED_CAST")
                                    (cacheAgain.clients as HashMap<Any?, Any?>).put(tenant, clientTask)
                                }
                                // The fetch task itself is returned, not its result, so the client
                                // becomes available when that task completes.
                                clientTask
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Kind 6 gives "ClassName{a=1, b=2}", with ", " only between entries and "ClassName{}" when no
     * parameters were added; kind 23 gives "LoaderManager{<this hash> in <Owner>{<owner class
     * hash>}}" using hex identity hashes; other kinds use the default Object text.
     */
    override fun toString(): String {
        return when (kind) {
            6 -> {
                val builder = StringBuilder(100)
                builder.append(target!!.javaClass.simpleName)
                builder.append('{')
                val params = payload as ArrayList<*>
                val size = params.size
                for (i in 0 until size) {
                    builder.append(params[i] as String)
                    if (i < size - 1) {
                        builder.append(", ")
                    }
                }
                builder.append('}').toString()
            }
            23 -> {
                val builder = StringBuilder(128).append("LoaderManager{")
                    .append(Integer.toHexString(System.identityHashCode(this))).append(" in ")
                val ownerClass = (target as ViewModelStoreOwner).javaClass
                builder.append(ownerClass.simpleName).append("{")
                    .append(Integer.toHexString(System.identityHashCode(ownerClass))).append("}}").toString()
            }
            else -> super.toString()
        }
    }

    companion object {
        /**
         * Hashes the UTF-8 bytes of input and returns lowercase hex, two digits per byte, so
         * always 64 characters. %02x on a Byte prints it as unsigned, so a byte of -1 becomes "ff"
         * and 10 becomes "0a".
         */
        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun sha256Hex(input: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest(input.toByteArray())
            val hexString = StringBuilder()
            for (b in hash) {
                hexString.append(String.format("%02x", b))
            }
            return hexString.toString()
        }

        /**
         * Fills a kind 19 dispatcher from a plugin call. customParameters entries are objects
         * whose "key" and "value" strings go into the payload Bundle, skipped when either is
         * missing; the scopes array is stored in the target Bundle under the provider scopes key,
         * replacing any earlier list. A JSONException in one section is logged and does not stop
         * the other.
         */
        @JvmStatic
        fun applySignInOptions(call: PluginCall, dispatcher: AuthDispatcher) {
            val customParameters = call.getArray("customParameters")
            if (customParameters != null) {
                try {
                    val list = customParameters.toList()
                    for (i in list.indices) {
                        val entry = JSObject.fromJSONObject(list[i] as JSONObject)
                        val key = entry.getString("key")
                        val value = entry.getString("value")
                        if (key != null && value != null) {
                            val payload = dispatcher.payload as Bundle
                            payload.putString(key, value)
                        }
                    }
                } catch (e: JSONException) {
                    Log.e("FirebaseAuthentication", "applySignInOptions failed.", e)
                }
            }
            val scopes = call.getArray("scopes")
            if (scopes != null) {
                try {
                    val list = scopes.toList()
                    val target = (dispatcher.target as Bundle)
                    @Suppress("UNCHECKED_CAST")
                    target.putStringArrayList("com.google.firebase.auth.KEY_PROVIDER_SCOPES", ArrayList(list) as ArrayList<String>)
                } catch (e: JSONException) {
                    Log.e("FirebaseAuthentication", "applySignInOptions failed.", e)
                }
            }
        }

        /**
         * Builds a 32-character string from random bytes, keeping only those that decode as US-ASCII.
         */
        @JvmStatic
        fun generateNonce(): String {
            val secureRandom = SecureRandom()
            // Malformed and unmappable input are set to IGNORE, so bytes 0x80 to 0xFF are dropped
            // rather than ending decoding; kept characters range over 0x00 to 0x7F, control
            // characters included.
            val utf8Charset: CharsetDecoder = StandardCharsets.US_ASCII.newDecoder().apply {
                onMalformedInput(CodingErrorAction.IGNORE)
                onUnmappableCharacter(CodingErrorAction.IGNORE)
            }
            val bytes = ByteArray(32)
            val byteBuffer = ByteBuffer.wrap(bytes)
            val charBuffer = CharBuffer.allocate(32)

            // Each round draws 32 fresh bytes and keeps about half. For example, if the first
            // round keeps 17 characters, the next fills the remaining 15, and decoding stops once
            // charBuffer is full, leaving the rest of that round's bytes unused.
            while (charBuffer.hasRemaining()) {
                secureRandom.nextBytes(bytes)
                // rewind makes the refilled array readable from the start again and reset clears
                // decoder state from the previous round; false for endOfInput keeps any round from
                // being treated as final.
                byteBuffer.rewind()
                utf8Charset.reset()
                utf8Charset.decode(byteBuffer, charBuffer, false)
            }

            // flip switches the buffer from writing to reading, so toString returns exactly the 32
            // characters written.
            charBuffer.flip()

            return charBuffer.toString()
        }
    }
}
