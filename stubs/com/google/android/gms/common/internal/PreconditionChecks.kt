// Stand-in for the Play services argument checks, handing on to the real Preconditions; Kotlin
// contracts let callers use a checked value as not null. Only the members this project calls.
package com.google.android.gms.common.internal

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
object PreconditionChecks {
    /** Fails when value is null. */
    @JvmStatic
    fun <T> checkNotNull(value: T?): T {
        contract { returns() implies (value != null) }
        return Preconditions.checkNotNull(value)
    }

    /** Fails when value is null or empty. */
    @JvmStatic
    fun checkNotEmpty(value: String?): String {
        contract { returns() implies (value != null) }
        return Preconditions.checkNotEmpty(value)
    }

    @JvmStatic
    fun checkArgument(message: String, condition: Boolean) {
        Preconditions.checkArgument(condition, message)
    }
}
