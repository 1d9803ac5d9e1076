package signin

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import support.MultiCallback

/** A Google Sign-In client for one activity, with its options. */
class SignInClient(
    @JvmField val activity: Activity,
    @JvmField val api: String,
    @JvmField val options: GoogleSignInOptions,
    @JvmField val callback: MultiCallback
)
