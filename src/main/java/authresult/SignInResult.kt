/*
 * Models finished sign-ins as verification events, so they can be handed to
 * VerificationCallbacks.onCompleted. A phone verification also carries the SMS code, which starts
 * null and is set after construction.
 */
package authresult

import authmodel.AuthUser
import verification.VerificationEvent

/** A finished sign-in: the user, the credential and the extra user info. */
open class SignInResult(@JvmField val user: AuthUser?, @JvmField val credential: Any?, @JvmField val userInfo: Any?) : VerificationEvent

/** A finished phone verification, with the SMS code that verified it. */
class PhoneVerificationResult(user: AuthUser?, credential: Any?, userInfo: Any?) : SignInResult(user, credential, userInfo) {
    @JvmField
    var verificationCode: String? = null
}
