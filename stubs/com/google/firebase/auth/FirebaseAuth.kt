// Stand-in for Firebase Auth and its backend API: the backend keeps each request it is asked
// and answers with a completed task.
package com.google.firebase.auth

import appcore.CoreApp
import authmodel.LinkSettings
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Both zza methods only record their arguments and return a finished task; nothing reaches
 * Firebase's backend.
 */
class FirebaseAuthApi {
    @JvmField
    val requests = ArrayList<List<Any?>>()

    /** Sends the email verification for the user's token. */
    fun zza(app: CoreApp, settings: LinkSettings?, token: String): Task<Void> {
        requests.add(listOf(app, settings, token))
        return Tasks.forResult(null)
    }

    /** Revokes the provider's token. */
    fun zza(idToken: String, token: String, providerId: String, tenantId: String?): Task<Void> {
        requests.add(listOf(idToken, token, providerId, tenantId))
        return Tasks.forResult(null)
    }
}

class FirebaseAuth private constructor(@JvmField val app: CoreApp) {
    @JvmField
    var languageCode: String? = null
    @JvmField
    var tenantId: String? = null
    @JvmField
    val api = FirebaseAuthApi()

    fun getTenantId(): String? = tenantId

    companion object {
        private val instances = HashMap<CoreApp, FirebaseAuth>()

        /** One instance per app. */
        @JvmStatic
        fun getInstance(app: CoreApp): FirebaseAuth = synchronized(instances) {
            instances.getOrPut(app) { FirebaseAuth(app) }
        }
    }
}
