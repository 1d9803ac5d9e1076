// Stand-in for Firebase Auth's internal helpers: string checks, a splitter, the client version,
// the reCAPTCHA config and the sign-in page's failure report; only the members this project calls.
package com.google.android.gms.internal.firebase_auth_api

import android.app.Activity

object zzac {
    /** null becomes "". */
    @JvmStatic
    fun zzb(s: String?): String = s ?: ""

    /** True for null or "". */
    @JvmStatic
    fun zzc(s: String?): Boolean = s.isNullOrEmpty()
}

/** Splits text on one char. */
class zzt private constructor(private val separator: Char) {
    fun zza(text: CharSequence): List<String> = text.split(separator)

    companion object {
        @JvmStatic
        fun zza(separator: Char): zzt = zzt(separator)
    }
}

/** The client version sent with provider requests. */
class zzafc private constructor() {
    fun zzb(): String = "Android/Workspace"

    companion object {
        private val instance = zzafc()

        @JvmStatic
        fun zza(): zzafc = instance
    }
}

/** A project's reCAPTCHA config: its site key. */
class zzahs(private val siteKey: String?) {
    fun zza(): String? = siteKey
}

/** Ends a sign-in page that cannot go on. */
object zzaer {
    @JvmStatic
    fun zzb(activity: Activity, packageName: String) {
        activity.finish()
    }
}
