// Stand-in for Firebase Auth's sign-in page activities; they only hold the shared lock the
// project's callback reads.
package com.google.firebase.auth.internal

import android.app.Activity

class GenericIdpActivity : Activity() {
    companion object {
        @JvmField
        val C = Any()
    }
}

class RecaptchaActivity : Activity() {
    companion object {
        @JvmField
        val C = Any()
    }
}
