/*
 * Runs app code under Robolectric and prints each answer instead of asserting. Three CapacitorLog
 * jobs run in order inside runBlocking, then a Capacitor call's sign-in options are applied to an
 * AuthDispatcher built on a CoreApp's FirebaseAuth.
 */
package example

import app.capacitor.util.CapacitorLog
import appcore.CoreApp
import appcore.CoreOptions
import com.getcapacitor.JSObject
import com.google.firebase.auth.FirebaseAuth
import dispatch.AuthDispatcher
import kotlinx.coroutines.runBlocking
import model.PluginCall
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The example: plays the part of the rest of the app under Robolectric, calls a few jobs and
 * prints what came back. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {
    @Test
    fun run() {
        val log = CapacitorLog(0)
        runBlocking {
            println("start: " + log.runPluginStartAsync("FirebaseAuthenticationPlugin"))
            println("call saved: " + log.runPluginCallAsync("FirebaseAuthenticationPlugin", PluginCall("c1", "signInWithGoogle")))
            // Uses the id of the call saved in the step before.
            println("method of c1: " + log.runPluginMethodAsync("FirebaseAuthenticationPlugin", "c1"))
        }
        // Robolectric's application supplies the Context, so no device is needed.
        val app = CoreApp("example", RuntimeEnvironment.getApplication(), CoreOptions("example-api-key"))
        val request = AuthDispatcher("google.com", FirebaseAuth.getInstance(app))
        // Fully qualified to tell Capacitor's PluginCall from the imported model.PluginCall.
        val call = com.getcapacitor.PluginCall(JSObject("""{"scopes":["profile"],"customParameters":[{"key":"prompt","value":"select_account"}]}"""))
        AuthDispatcher.applySignInOptions(call, request)
        println("provider request: " + request.target)
    }
}
