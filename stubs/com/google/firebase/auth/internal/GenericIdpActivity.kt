// Stand-in for Firebase Auth's sign-in page activities; the project's callback opens the page
// from them.
package com.google.firebase.auth.internal

import android.app.Activity

/**
 * Empty here; the library's activity runs web sign-in.
 */
class GenericIdpActivity : Activity()

class RecaptchaActivity : Activity()
