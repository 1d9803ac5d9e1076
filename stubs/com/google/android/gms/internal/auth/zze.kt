// Stand-in for the Play services auth binder interface; AuthServiceStandIn is a plain local
// Binder that answers each call through the function it is given.
package com.google.android.gms.internal.auth

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface

interface AuthService : IInterface {
    fun zzd(operation: String, args: Bundle): Bundle?
}

class AuthServiceStandIn(private val reply: (String, Bundle) -> Bundle?) : Binder(), AuthService {
    init {
        attachInterface(this, zze.DESCRIPTOR)
    }

    override fun asBinder(): IBinder = this

    override fun zzd(operation: String, args: Bundle): Bundle? = reply(operation, args)
}

/**
 * zzb throws for a remote binder; a standard AIDL asInterface would return a proxy.
 */
object zze {
    const val DESCRIPTOR = "workspace.AuthService"

    /** The binder's local AuthService. */
    @JvmStatic
    fun zzb(binder: IBinder): AuthService = binder.queryLocalInterface(DESCRIPTOR) as AuthService
}
