// Stand-in for Google Sign-In's options and account; only the members this project calls.
package com.google.android.gms.auth.api.signin

import android.accounts.Account
import com.google.android.gms.common.api.Scope
import java.io.Serializable

class GoogleSignInOptions(
    @JvmField val version: Int,
    @JvmField val scopes: ArrayList<Scope>,
    @JvmField val account: Account?,
    @JvmField val idTokenRequested: Boolean,
    @JvmField val serverAuthCodeRequested: Boolean,
    @JvmField val forceCodeForRefreshToken: Boolean,
    @JvmField val serverClientId: String?,
    @JvmField val hostedDomain: String?,
    @JvmField val extensions: ArrayList<Any?>,
    @JvmField val logSessionId: String?
) {
    /**
     * DEFAULT_SIGN_IN here has no scopes; the library's default requests openid and profile.
     */
    companion object {
        @JvmField
        val SCOPE_EMAIL = Scope("email")
        @JvmField
        val SCOPE_OPEN_ID = Scope("openid")
        @JvmField
        val SCOPE_GAMES_LITE = Scope("https://www.googleapis.com/auth/games_lite")
        @JvmField
        val SCOPE_GAMES = Scope("https://www.googleapis.com/auth/games")
        /** The default sign-in options. */
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(3, ArrayList(), null, false, false, false, null, null, ArrayList(), null)

        /** A copy of the extensions. */
        @JvmStatic
        fun copyExtensions(extensions: List<Any?>): ArrayList<Any?> = ArrayList(extensions)
    }
}

/** A signed-in account. The sign-in result intent carries it under EXTRA. */
class GoogleSignInAccount(@JvmField val email: String?, @JvmField val idToken: String?) : Serializable {
    /**
     * Serializable here; the library's GoogleSignInAccount is Parcelable.
     */
    companion object {
        const val EXTRA = "googleSignInAccount"
    }
}
