/*
 * Exercises AuthDispatcher under Robolectric through its many constructor forms. An int kind or
 * the argument shape picks what each instance does: resource lookup, provider request bundles,
 * Google sign-in clients and results, phone verification events, binder service calls, email
 * verification, token revocation, reCAPTCHA client setup, or opening the sign-in page. Helpers
 * build named CoreApp instances, PluginCalls from JSON text and already-completed Tasks, so
 * onComplete and then run at once inside the test. The page tests depend on package-manager
 * entries installed before the page opens, and each test passes its own app name to keep its app
 * apart from the others.
 */
package dispatch

import activityresult.ActivityResultData
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import appcore.CoreApp
import appcore.CoreOptions
import authinternal.AuthTaskException
import authinternal.AuthUserImpl
import authinternal.RecaptchaFactory
import authmodel.LinkSettings
import authmodel.PhoneCredential
import authmodel.TokenResult
import authplugin.FirebaseAuthHandler
import authplugin.FirebaseAuthenticationPlugin
import authresult.SignInResult
import binder.ServiceCallException
import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.internal.auth.AuthServiceStandIn
import com.google.android.gms.internal.firebase_auth_api.zzahs
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.RecaptchaTasksClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.internal.GenericIdpActivity
import com.google.firebase.auth.internal.RecaptchaActivity
import com.selli.workspace.R
import java.io.IOException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pending.PendingTasks
import phone.PhoneVerificationListener
import phone.PhoneVerificationSource
import recaptcha.RecaptchaClientCache

// Kinds with no constructor of their own: 0 where the method ignores kind, 22 for the reCAPTCHA
// `then`, 25 for RecaptchaActivity's page.
@RunWith(RobolectricTestRunner::class)
class AuthDispatcherSignInTest {
    /**
     * A getter, so each access reads the current Robolectric application rather than one captured
     * when the test object was built.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * The fixed URI handed to the page activities; every started intent's data is compared against
     * it.
     */
    private val pageUri = Uri.parse("https://auth.example/page")
    /**
     * Pairs each kind with the activity it drives; both page tests loop over the list, so
     * GenericIdpActivity and RecaptchaActivity must behave the same way.
     */
    private val pages = listOf(24 to GenericIdpActivity::class.java, 25 to RecaptchaActivity::class.java)

    /**
     * CoreOptions carries only the api key; the name reappears as KEY_FIREBASE_APP_NAME in
     * provider requests, e.g. "j16".
     */
    private fun app(name: String) = CoreApp(name, context, CoreOptions("api-key"))
    private fun call(json: String) = PluginCall(JSObject(json))
    /**
     * The plugin wraps a fully set-up Activity, so handler.plugin.getActivity() is a live activity
     * that the sign-in client can be compared against by identity.
     */
    private fun handler() =
        FirebaseAuthHandler(FirebaseAuthenticationPlugin(Robolectric.buildActivity(Activity::class.java).setup().get()))

    /**
     * Returns an already-succeeded task cast to Task<Any?> to match the dispatcher's untyped
     * onComplete and then; Task's type argument is erased at runtime, so the cast cannot fail.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> done(value: T) = Tasks.forResult(value) as Task<Any?>

    /**
     * Sets up the activity first and then delivers the completed URI task to a dispatcher holding
     * it, so whatever the dispatcher does (start an intent or finish) shows on the returned
     * activity.
     */
    private fun openPage(kind: Int, cls: Class<out Activity>): Activity {
        val activity = Robolectric.buildActivity(cls).setup().get()
        AuthDispatcher(kind, activity, "com.selli.workspace").onComplete(done(pageUri))
        return activity
    }

    /**
     * Registers a resolver for a bare ACTION_VIEW intent so an activity able to open links exists;
     * without it, the page tests expect the activity to finish.
     */
    private fun installBrowser() = shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW),
        ResolveInfo().apply { activityInfo = ActivityInfo() })
    /**
     * Registers a service for the custom-tabs action; together with a browser, this makes the page
     * open with a custom-tabs session extra.
     */
    private fun installCustomTabs() = shadowOf(context.packageManager).addResolveInfoForIntent(
        Intent("android.support.customtabs.action.CustomTabsService"), ResolveInfo().apply { serviceInfo = ServiceInfo() })

    @Test
    fun stringResourceIsFoundByNameOrNull() {
        val dispatcher = AuthDispatcher(context)
        // Lookup is by resource name, and an unknown name yields null instead of throwing.
        assertEquals("Google Play services ran into a problem.", dispatcher.getStringResource("common_google_play_services_unknown_issue"))
        assertNull(dispatcher.getStringResource("nope"))
    }

    @Test
    fun toStringJoinsParamsAfterTargetClassName() {
        val dispatcher = AuthDispatcher(Bundle())
        dispatcher.addParam(1, "a")
        dispatcher.addParam(null, "b")
        // Params are joined in insertion order after the target's simple class name, and a null
        // value prints as "null".
        assertEquals("Bundle{a=1, b=null}", dispatcher.toString())
    }

    @Test
    fun providerRequestCarriesAppTenantAndCallOptions() {
        val auth = FirebaseAuth.getInstance(app("j16")).apply { tenantId = "tenant-1" }
        val dispatcher = AuthDispatcher("google.com", auth)
        // The "hd" entry has no value, so only "prompt" reaches the custom params bundle, as the
        // check on custom shows.
        AuthDispatcher.applySignInOptions(call("""{"customParameters":[{"key":"prompt","value":"consent"},{"key":"hd"}],
            "scopes":["email","profile"]}"""), dispatcher)
        // target holds the request Bundle that the constructor creates and applySignInOptions
        // fills.
        val request = dispatcher.target as Bundle
        assertEquals(listOf("api-key", "google.com", "tenant-1", "j16"), listOf("KEY_API_KEY", "KEY_PROVIDER_ID",
            "KEY_TENANT_ID", "KEY_FIREBASE_APP_NAME").map { request.getString("com.google.firebase.auth.$it") })
        val custom = request.getBundle("com.google.firebase.auth.KEY_PROVIDER_CUSTOM_PARAMS")!!
        assertEquals(listOf("prompt" to "consent"), custom.keySet().map { it to custom.getString(it) })
        assertEquals(listOf("email", "profile"), request.getStringArrayList("com.google.firebase.auth.KEY_PROVIDER_SCOPES"))
    }

    @Test
    fun googleSignInClientRequestsCallScopesWithWebClientId() {
        val handler = handler()
        val games = "https://www.googleapis.com/auth/games"
        val client = AuthDispatcher(0, handler, null)
            .buildGoogleSignInClient(call("""{"scopes":["profile","$games","${games}_lite"]}"""))
        assertSame(handler.plugin.getActivity(), client.activity)
        assertEquals(context.getString(R.string.default_web_client_id), client.options.serverClientId)
        assertEquals(setOf("email", "openid", "profile", games), client.options.scopes.map(Scope::getScopeUri).toSet())
    }

    @Test
    fun signInResultResolvesCallWithAccount() {
        val call = call("{}")
        val data = Intent().putExtra(GoogleSignInAccount.EXTRA, GoogleSignInAccount("ann@example.com", "id-token"))
        // A RESULT_OK intent carrying a GoogleSignInAccount resolves the call with user.email and
        // credential.idToken taken from that account.
        AuthDispatcher(0, handler(), null).handleSignInResult(call, ActivityResultData(Activity.RESULT_OK, data), false)
        val result = call.resolved!!
        assertEquals("ann@example.com", result.getJSONObject("user").getString("email"))
        assertEquals("id-token", result.getJSONObject("credential").getString("idToken"))
    }

    @Test
    fun signInResultWithoutAccountRejectsSignInAndLink() {
        // With no result data, both the sign-in path and the link path reject with an ApiException
        // of status 12500 and never resolve.
        for (isLink in listOf(false, true)) {
            val call = call("{}")
            AuthDispatcher(0, handler(), null).handleSignInResult(call, ActivityResultData(Activity.RESULT_CANCELED, null), isLink)
            assertNull(call.resolved)
            assertEquals(12500, (call.error as ApiException).statusCode)
        }
    }

    @Test
    fun phoneVerificationOutcomesReachPluginListeners() {
        val handler = handler()
        val events = ArrayList<String>()
        handler.plugin.addListener("phoneVerificationCompleted") { events += "completed " + it.getString("verificationCode") }
        handler.plugin.addListener("phoneVerificationFailed") { events += "failed " + it.getString("message") }
        // onCompleted fires phoneVerificationCompleted with the credential's code "123456" even
        // though every SignInResult field is null; onFailed forwards the exception's message.
        val dispatcher = AuthDispatcher(0, PhoneCredential("123456"), PhoneVerificationListener(PhoneVerificationSource(handler)))
        dispatcher.onCompleted(SignInResult(null, null, null))
        dispatcher.onFailed(Exception("quota exceeded"))
        assertEquals(listOf("completed 123456", "failed quota exceeded"), events)
    }

    @Test
    fun serviceCallSendsOperationAndSucceedsOnTrueResult() {
        val args = Bundle()
        val seen = ArrayList<Any>()
        // The service records the operation name and the exact Bundle it receives, then replies
        // with booleanResult true.
        val service = AuthServiceStandIn { op, bundle -> seen += op; seen += bundle; Bundle().apply { putBoolean("booleanResult", true) } }
        // A successful call returns null, and the recorded args are the same Bundle instance that
        // was passed in.
        assertNull(AuthDispatcher(0, "clearToken", args).call(service))
        assertEquals(listOf("clearToken", args), seen)
    }

    @Test
    fun serviceCallFailsOnNullReplyOrFalseResult() {
        // A null reply surfaces as IOException; a reply with an "Error" string and no true
        // booleanResult raises ServiceCallException with that string as its message.
        val noReply = AuthServiceStandIn { _, _ -> null }
        assertThrows(IOException::class.java) { AuthDispatcher(0, "op", Bundle()).call(noReply) }
        val refused = AuthServiceStandIn { _, _ -> Bundle().apply { putString("Error", "BadAuthentication") } }
        val e = assertThrows(ServiceCallException::class.java) { AuthDispatcher(0, "op", Bundle()).call(refused) }
        assertEquals("BadAuthentication", e.message)
    }

    @Test
    fun emailVerificationSendsTokenWithSettingsOnlyForLanguageCode() {
        val app = app("j21")
        val auth = FirebaseAuth.getInstance(app)
        // No language code is set yet, so the first request is recorded as (app, null settings,
        // "token-1").
        AuthDispatcher(AuthUserImpl("j21"), null).then(done(TokenResult("token-1")))
        // Setting languageCode before the second dispatcher runs makes it send LinkSettings
        // carrying "fr".
        auth.languageCode = "fr"
        AuthDispatcher(AuthUserImpl("j21"), null).then(done(TokenResult("token-2")))
        val (plain, withLanguage) = auth.api.requests
        assertEquals(listOf(app, null, "token-1"), plain)
        assertEquals(listOf("fr", "token-2"), listOf((withLanguage[1] as LinkSettings).languageCode, withLanguage[2]))
    }

    @Test
    fun appleRevokeSendsTokenForAppleWithTenant() {
        val auth = FirebaseAuth.getInstance(app("j22")).apply { tenantId = "tenant-2" }
        // Kind 21's then sends the dispatcher's id token, the task's token, a fixed provider id
        // and the auth tenant as one request.
        AuthDispatcher(21, "id-token", auth).then(done(TokenResult("apple-code")))
        assertEquals(listOf(listOf("id-token", "apple-code", "apple.com", "tenant-2")), auth.api.requests)
    }

    @Test
    fun recaptchaConfigFetchesClientForKeyAndCachesIt() {
        val cache = RecaptchaClientCache(RecaptchaFactory(), app("j23"))
        // The key path ends in "k1" after "/keys/"; then yields a Task whose client has site key
        // k1, cached under "tenant-3", and the config is kept on the cache.
        val config = zzahs("projects/p1/keys/k1")
        val client = AuthDispatcher(22, "tenant-3", cache).then(done(config)) as Task<*>
        assertEquals("k1", (client.result as RecaptchaTasksClient).siteKey)
        assertSame(client, cache.clients["tenant-3"])
        assertSame(config, cache.config)
    }

    @Test
    fun recaptchaFailsOnFailedTaskMissingKeyOrBadFormat() {
        val cache = RecaptchaClientCache(RecaptchaFactory(), app("j23b"))
        // All three failures share one cache, so the final checks prove that no failure cached a
        // client or a config.
        fun failure(task: Task<Any?>) = (AuthDispatcher(22, "tenant-4", cache).then(task) as Task<*>).exception!!
        // A failed input task is wrapped as AuthTaskException and keeps the original message.
        val offline = failure(Tasks.forException(Exception("offline")))
        assertTrue(offline is AuthTaskException)
        assertEquals("offline", offline.message)
        // A null key and a path with nothing after "keys" give distinct messages, naming the
        // tenant or the bad value.
        assertEquals("No Recaptcha Enterprise siteKey configured for tenant/project tenant-4", failure(done(zzahs(null))).message)
        assertEquals("Invalid siteKey format projects/p1/keys", failure(done(zzahs("projects/p1/keys"))).message)
        assertTrue(cache.clients.isEmpty())
        assertNull(cache.config)
    }

    @Test
    fun signInPageOpensLinkInCustomTab() {
        installBrowser()
        installCustomTabs()
        // With both a browser and custom tabs present, each page starts an intent carrying pageUri
        // and the custom-tabs session extra.
        for ((kind, cls) in pages) {
            val started = shadowOf(openPage(kind, cls)).nextStartedActivity
            assertEquals(pageUri, started.data)
            assertTrue(started.hasExtra("android.support.customtabs.extra.SESSION"))
        }
    }

    @Test
    fun signInPageFinishesWithoutHandlerAndElseUsesBrowser() {
        // No resolver is installed yet, so nothing is started and each activity finishes.
        for ((kind, cls) in pages) {
            val activity = openPage(kind, cls)
            assertNull(shadowOf(activity).nextStartedActivity)
            assertTrue(activity.isFinishing)
        }
        // With a browser but no custom-tabs service, the view intent carries the app id extra with
        // the package name and has no session extra.
        installBrowser()
        for ((kind, cls) in pages) {
            val started = shadowOf(openPage(kind, cls)).nextStartedActivity
            assertEquals(pageUri, started.data)
            assertEquals("com.selli.workspace", started.getStringExtra("com.android.browser.application_id"))
            assertFalse(started.hasExtra("android.support.customtabs.extra.SESSION"))
        }
    }

    @Test
    fun pendingTaskLeavesSetWhenFinished() {
        val pending = PendingTasks()
        val source = TaskCompletionSource<Any?>()
        // add tracks the source while its task is still pending.
        pending.add(source)
        assertEquals(setOf(source), pending.sources)
        source.setResult("done")
        // Idling the main looper lets any posted completion callbacks run before the check that
        // the finished source has left the set.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(pending.sources.isEmpty())
    }
}
