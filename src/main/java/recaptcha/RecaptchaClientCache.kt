/*
 * Groups what an app's reCAPTCHA clients need: the factory and the app, plus a config and a
 * tenant-keyed map of client tasks, which can be changed and should be read or changed only while
 * holding lock.
 */
package recaptcha

import appcore.CoreApp
import authinternal.RecaptchaFactory
import com.google.android.gms.internal.firebase_auth_api.zzahs
import com.google.android.gms.tasks.Task
import com.google.android.recaptcha.RecaptchaTasksClient

/** The reCAPTCHA clients fetched per tenant, with the last config, guarded by lock. */
class RecaptchaClientCache(@JvmField val factory: RecaptchaFactory, @JvmField val app: CoreApp) {
    @JvmField
    val lock = Any()
    @JvmField
    var config: zzahs? = null
    @JvmField
    val clients = HashMap<String, Task<RecaptchaTasksClient>>()
}
