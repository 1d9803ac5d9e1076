/*
 * Offers static helpers for stored frame results and Google sign-in result intents.
 */
package helpers

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Helpers {
    /**
     * A frame resumed with a failure stores the failed Result itself; any other stored value is a
     * plain success and passes.
     */
    @JvmStatic
    fun throwOnFailure(result: Any?) {
        if (result is Result<*>) {
            // getOrThrow rethrows the stored exception, so Result.failure(e) throws e, while a
            // stored 5 or null returns normally.
            result.getOrThrow()
        }
    }

    /**
     * The account a sign-in result carries, or a failed task with the sign-in failure status when
     * there is none.
     */
    @JvmStatic
    fun accountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        // A null intent and an intent without the account extra both give the failed task.
        val account = data?.getSerializableExtra(GoogleSignInAccount.EXTRA) as GoogleSignInAccount?
        return if (account != null) Tasks.forResult(account) else Tasks.forException(ApiException(Status(12500)))
    }
}
