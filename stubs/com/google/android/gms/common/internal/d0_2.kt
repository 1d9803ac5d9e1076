// Stand-in for the Play services argument checks; only the members this project calls.
package com.google.android.gms.common.internal

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
object d0_2 {
    /** Fails when value is null. */
    @JvmStatic
    fun <T> h(value: T?): T {
        contract { returns() implies (value != null) }
        if (value == null) throw NullPointerException("null reference")
        return value
    }

    /** Fails when value is null or empty. */
    @JvmStatic
    fun d(value: String?): String {
        contract { returns() implies (value != null) }
        if (value.isNullOrEmpty()) throw IllegalArgumentException("Given String is empty or null")
        return value
    }

    @JvmStatic
    fun a(message: String, condition: Boolean) {
        if (!condition) throw IllegalArgumentException(message)
    }
}
