/*
 * Keeps a process-wide registry of core apps by name. Each CoreApp adds itself when it is built,
 * replacing any earlier app of that name, and getInstance finds it again or throws when none was
 * built.
 */
package appcore

import android.content.Context

class CoreOptions(@JvmField val apiKey: String)

/**
 * An app of the auth core, found again by its name.
 */
class CoreApp(@JvmField val name: String, @JvmField val context: Context, @JvmField val options: CoreOptions) {
    @JvmField
    var deleted = false

    init {
        synchronized(apps) { apps[name] = this }
    }

    fun checkNotDeleted() {
        check(!deleted) { "CoreApp was deleted" }
    }

    companion object {
        private val apps = HashMap<String, CoreApp>()

        @JvmStatic
        fun getInstance(name: String): CoreApp = synchronized(apps) {
            apps[name] ?: throw IllegalStateException("CoreApp $name doesn't exist.")
        }
    }
}
