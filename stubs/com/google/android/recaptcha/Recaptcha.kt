// Stand-in for the reCAPTCHA Enterprise client library; the client only keeps its site key.
package com.google.android.recaptcha

import android.app.Application
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class RecaptchaTasksClient(@JvmField val siteKey: String)

object Recaptcha {
    /**
     * Finishes at once; the library's fetch contacts reCAPTCHA.
     */
    @JvmStatic
    fun fetchTaskClient(application: Application, siteKey: String): Task<RecaptchaTasksClient> =
        Tasks.forResult(RecaptchaTasksClient(siteKey))
}
