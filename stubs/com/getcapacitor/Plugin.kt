// Stand-in for the Capacitor bridge's plugin, call and JSON types; only the members this project calls.
package com.getcapacitor

import android.app.Activity
import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** The bridge's config: l turns logging on or off. */
class s_2(@JvmField val l: Boolean)

/** A JSON object (JSObject). */
class x_2 : JSONObject {
    constructor() : super()
    constructor(json: String) : super(json)

    /** The string under key, or null when there is none. */
    fun e(key: String): String? = if (has(key)) getString(key) else null

    companion object {
        @JvmStatic
        fun a(json: JSONObject): x_2 = x_2(json.toString())
    }
}

/** A JSON array (JSArray). */
class JSArray(json: String) : JSONArray(json) {
    /** Its items, in order. */
    fun a(): List<Any?> = (0 until length()).map { get(it) }
}

/** A plugin call: its data, and the answer it got. */
class f0_2(@JvmField val data: x_2) {
    @JvmField
    var resolved: x_2? = null
    @JvmField
    var rejected: String? = null
    @JvmField
    var error: Exception? = null

    fun b(name: String): JSArray? = data.optJSONArray(name)?.let { JSArray(it.toString()) }

    fun resolve(result: x_2) {
        resolved = result
    }

    fun reject(message: String?, e: Exception?) {
        rejected = message
        error = e
    }
}

/** A plugin on the bridge, with listeners added per event. */
open class Plugin(private val activity: Activity) {
    private val listeners = HashMap<String, MutableList<(x_2) -> Unit>>()

    fun getContext(): Context = activity

    fun getActivity(): Activity = activity

    fun addListener(event: String, listener: (x_2) -> Unit) {
        listeners.getOrPut(event) { ArrayList() }.add(listener)
    }

    protected fun notifyListeners(event: String, data: x_2) {
        listeners[event]?.forEach { it(data) }
    }
}
