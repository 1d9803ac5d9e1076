/*
 * Models each plugin as an enum constant holding its runtime state, so every task shares that
 * state through the one constant per plugin. Also declares the saved call, the callback and the
 * option types that the tasks take.
 */
package model

import java.util.Collections

/**
 * The plugins this project holds, with their state.
 */
enum class PluginType(@JvmField val aliases: List<String>) {
    FIREBASE_AUTHENTICATION(listOf("FirebaseAuthenticationPlugin"));

    /**
     * Volatile, so a flag one task sets on one thread is seen at once by tasks on other threads.
     */
    @Volatile
    @JvmField
    var installed: Boolean = false

    @Volatile
    @JvmField
    var started: Boolean = false

    /**
     * Saved calls by call id, in the order they were saved. The map is synchronized; hold its
     * lock while iterating.
     */
    @JvmField
    val calls: MutableMap<String, PluginCall> = Collections.synchronizedMap(LinkedHashMap())
}

/** The failed Result of a task whose plugin name matches no PluginType. */
fun unknownPlugin(name: String): Result<Any?> =
    Result.failure(IllegalArgumentException("Unknown plugin: $name"))

data class PluginCall(@JvmField val callId: String, @JvmField val methodName: String)

fun interface PluginCallback {
    fun onCall(call: PluginCall)
}

data class FileOptions(@JvmField val path: String, @JvmField val source: String?, @JvmField val data: String?)

data class DataOptions(@JvmField val path: String)
