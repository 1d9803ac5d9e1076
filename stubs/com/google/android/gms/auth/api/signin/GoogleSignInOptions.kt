// Stand-in for Google Sign-In's options and account; only the members this project calls.
package com.google.android.gms.auth.api.signin

import android.accounts.Account
import com.google.android.gms.common.api.Scope
import java.io.Serializable

class GoogleSignInOptions(
    @JvmField val version: Int,
    @JvmField val b: ArrayList<Scope>,
    @JvmField val c: Account?,
    @JvmField val idTokenRequested: Boolean,
    @JvmField val serverAuthCodeRequested: Boolean,
    @JvmField val forceCodeForRefreshToken: Boolean,
    @JvmField val i: String?,
    @JvmField val j: String?,
    @JvmField val k: ArrayList<Any?>,
    @JvmField val l: String?
) {
    companion object {
        @JvmField
        val o = Scope("email")
        @JvmField
        val p = Scope("openid")
        @JvmField
        val q = Scope("https://www.googleapis.com/auth/games_lite")
        @JvmField
        val r = Scope("https://www.googleapis.com/auth/games")
        /** The default sign-in options. */
        @JvmField
        val n = GoogleSignInOptions(3, ArrayList(), null, false, false, false, null, null, ArrayList(), null)

        /** A copy of the extensions. */
        @JvmStatic
        fun h(extensions: List<Any?>): ArrayList<Any?> = ArrayList(extensions)
    }
}

/** A signed-in account: c is the email, i the id token. The sign-in result intent carries it under EXTRA. */
class GoogleSignInAccount(@JvmField val c: String?, @JvmField val i: String?) : Serializable {
    companion object {
        const val EXTRA = "googleSignInAccount"
    }
}
