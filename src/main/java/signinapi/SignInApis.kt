/*
 * Holds the name constant of the Google Sign-In API.
 */
package signinapi

object SignInApis {
    const val GOOGLE_SIGN_IN = "Auth.GOOGLE_SIGN_IN_API"
}
