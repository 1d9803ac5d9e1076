package authplugin

import android.app.Activity
import authmodel.GoogleCredential
import authresult.PhoneVerificationResult
import com.getcapacitor.Plugin
import com.getcapacitor.f0_2
import com.getcapacitor.x_2

/** The authentication plugin: tells its listeners how phone verifications end. */
class FirebaseAuthenticationPlugin(activity: Activity) : Plugin(activity) {
    fun handlePhoneVerificationCompleted(result: PhoneVerificationResult) {
        val data = x_2()
        data.put("verificationCode", result.verificationCode)
        notifyListeners("phoneVerificationCompleted", data)
    }

    fun handlePhoneVerificationFailed(exception: Exception) {
        val data = x_2()
        data.put("message", exception.message)
        notifyListeners("phoneVerificationFailed", data)
    }
}

/** Answers the plugin's sign-in and link calls. */
class FirebaseAuthHandler(@JvmField val plugin: FirebaseAuthenticationPlugin) {
    fun onSignInSucceeded(call: f0_2, credential: GoogleCredential, email: String?, accessToken: String?, idToken: String?) {
        val user = x_2()
        user.put("email", email)
        val credentialData = x_2()
        credentialData.put("idToken", credential.idToken)
        credentialData.put("accessToken", accessToken)
        val result = x_2()
        result.put("user", user)
        result.put("credential", credentialData)
        call.resolve(result)
    }

    fun onLinkSucceeded(call: f0_2, credential: GoogleCredential, email: String?, accessToken: String?, idToken: String?) {
        onSignInSucceeded(call, credential, email, accessToken, idToken)
    }

    companion object {
        @JvmStatic
        fun onSignInFailed(call: f0_2, e: Exception) {
            call.reject(e.message, e)
        }

        @JvmStatic
        fun onLinkFailed(call: f0_2, e: Exception) {
            onSignInFailed(call, e)
        }
    }
}
