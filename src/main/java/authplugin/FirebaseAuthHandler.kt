/*
 * Turns the outcomes of auth operations into answers for the Capacitor bridge. Phone verifications
 * become listener events carrying a small data object, while sign-in and link outcomes resolve or
 * reject the waiting PluginCall. Linking takes exactly the sign-in path, so both give JavaScript
 * the same reply: a user object holding the email, and a credential object holding the Google ID
 * token and the access token.
 */
package authplugin

import android.app.Activity
import authmodel.GoogleCredential
import authresult.PhoneVerificationResult
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall

/** The authentication plugin: tells its listeners how phone verifications end. */
class FirebaseAuthenticationPlugin(activity: Activity) : Plugin(activity) {
    fun handlePhoneVerificationCompleted(result: PhoneVerificationResult) {
        val data = JSObject()
        // JavaScript listeners read the code under this key of the phoneVerificationCompleted
        // event; a null code is put as it is.
        data.put("verificationCode", result.verificationCode)
        notifyListeners("phoneVerificationCompleted", data)
    }

    fun handlePhoneVerificationFailed(exception: Exception) {
        val data = JSObject()
        // The message may be null, for example for an exception built without one.
        data.put("message", exception.message)
        notifyListeners("phoneVerificationFailed", data)
    }
}

/** Answers the plugin's sign-in and link calls. */
class FirebaseAuthHandler(@JvmField val plugin: FirebaseAuthenticationPlugin) {
    fun onSignInSucceeded(call: PluginCall, credential: GoogleCredential, email: String?, accessToken: String?, idToken: String?) {
        val user = JSObject()
        user.put("email", email)
        val credentialData = JSObject()
        // The ID token sent comes from the GoogleCredential; the email, access token and token may
        // each be null and are put unchanged.
        credentialData.put("idToken", credential.idToken)
        credentialData.put("accessToken", accessToken)
        val result = JSObject()
        result.put("user", user)
        result.put("credential", credentialData)
        call.resolve(result)
    }

    fun onLinkSucceeded(call: PluginCall, credential: GoogleCredential, email: String?, accessToken: String?, idToken: String?) {
        onSignInSucceeded(call, credential, email, accessToken, idToken)
    }

    companion object {
        @JvmStatic
        fun onSignInFailed(call: PluginCall, e: Exception) {
            // Rejects with the exception's message, which may be null, and passes the exception
            // itself along as the cause.
            call.reject(e.message, e)
        }

        @JvmStatic
        fun onLinkFailed(call: PluginCall, e: Exception) {
            onSignInFailed(call, e)
        }
    }
}
