// Stand-in for the Capacitor bridge's plugin, call and JSON types; only the members this project calls.
package com.getcapacitor

import android.app.Activity
import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** The bridge's config: whether logging is on. */
class CapConfig(val isLoggingEnabled: Boolean)

/** A JSON object. */
class JSObject : JSONObject {
    constructor() : super()
    constructor(json: String) : super(json)

    /** The string under key, or null when there is none. */
    override fun getString(key: String): String? = if (has(key)) super.getString(key) else null

    companion object {
        @JvmStatic
        fun fromJSONObject(json: JSONObject): JSObject = JSObject(json.toString())
    }
}

/** A JSON array. */
class JSArray(json: String) : JSONArray(json) {
    /** Its items, in order. */
    fun toList(): List<Any?> = (0 until length()).map { get(it) }
}

/** A plugin call: its data, and the answer it got. */
class PluginCall(@JvmField val data: JSObject) {
    @JvmField
    var resolved: JSObject? = null
    @JvmField
    var rejected: String? = null
    @JvmField
    var error: Exception? = null

    fun getArray(name: String): JSArray? = data.optJSONArray(name)?.let { JSArray(it.toString()) }

    /**
     * resolve and reject only store what they get; Capacitor's PluginCall sends it back to the web
     * layer.
     */
    fun resolve(result: JSObject) {
        resolved = result
    }

    fun reject(message: String?, e: Exception?) {
        rejected = message
        error = e
    }
}

/** A plugin on the bridge, with listeners added per event. */
open class Plugin(private val activity: Activity) {
    private val listeners = HashMap<String, MutableList<(JSObject) -> Unit>>()

    fun getContext(): Context = activity

    fun getActivity(): Activity = activity

    fun addListener(event: String, listener: (JSObject) -> Unit) {
        listeners.getOrPut(event) { ArrayList() }.add(listener)
    }

    /**
     * Calls local listeners directly; Capacitor sends the event over the bridge.
     */
    protected fun notifyListeners(event: String, data: JSObject) {
        listeners[event]?.forEach { it(data) }
    }
}
