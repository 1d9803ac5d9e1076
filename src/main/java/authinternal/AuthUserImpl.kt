package authinternal

import authmodel.AuthUser

/** A signed-in user of the app named appName. */
class AuthUserImpl(@JvmField val appName: String) : AuthUser

/** A failed auth task, carrying the message of the failure. */
class AuthTaskException(message: String) : Exception(message)

/** Makes the reCAPTCHA clients for RecaptchaClientCache. */
class RecaptchaFactory
