/*
 * Describes one call made on a service's IBinder, which may throw a remote, IO or service-failure
 * exception, and offers a shared warning logger tagged ServiceCall.
 */
package binder

import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import java.io.IOException

/** One call on a service binder. */
interface BinderCall {
    @Throws(RemoteException::class, IOException::class, ServiceCallException::class)
    fun call(binder: IBinder): Any?
}

/** The service answered the call with a failure. */
class ServiceCallException(message: String?) : Exception(message)

class ServiceLogs(private val tag: String) {
    fun warn(message: String) {
        Log.w(tag, message)
    }

    companion object {
        @JvmField
        val LOG = ServiceLogs("ServiceCall")
    }
}
