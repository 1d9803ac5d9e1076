/*
 * Holds the plain auth model types, which carry at most a nullable value and have no behaviour of
 * their own.
 */
package authmodel

interface AuthUser

class GoogleCredential(@JvmField val idToken: String?)

class PhoneCredential(@JvmField val smsCode: String?)

class TokenResult(@JvmField val token: String?)

class LinkSettingsBuilder

/** Settings for an email link; languageCode is set when the auth has one. */
class LinkSettings(builder: LinkSettingsBuilder) {
    @JvmField
    var languageCode: String? = null
}
