/*
 * Declares how a verification reports a finished event or a failure.
 */
package verification

interface VerificationEvent

interface VerificationCallbacks {
    fun onCompleted(event: VerificationEvent)

    fun onFailed(exception: Exception)
}
