/*
 * Keeps one owner's loaders in a ViewModel, mapping each id to an entry that holds the loader, its
 * observer, its latest data and an active count. A store is built only through FACTORY, which
 * ignores the requested class and always returns a LoaderStore.
 */
package loaders

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * A loader's state as dumpLoaders prints it.
 */
open class Loader {
    @JvmField
    var listener: Any? = null
    /**
     * These flags and tasks are state that dumpLoaders prints; nothing here changes them.
     */
    @JvmField
    var started = false
    @JvmField
    var contentChanged = false
    @JvmField
    var abandoned = false
    @JvmField
    var reset = false
    @JvmField
    var task: Any? = null
    @JvmField
    var cancellingTask: Any? = null
}

class LoaderObserver {
    @JvmField
    var delivered = false
}

/**
 * data is LiveData.NOT_SET until the loader delivers.
 */
class LoaderEntry(@JvmField val loader: Loader, @JvmField val observer: LoaderObserver? = null) {
    @JvmField
    var data: Any? = LiveData.NOT_SET
    @JvmField
    var activeCount = 0
}

/**
 * Entries by loader id, in the order first put.
 */
class LoaderEntries {
    /**
     * keys and values are parallel lists: index i of one matches index i of the other, and put
     * keeps them that way.
     */
    @JvmField
    val keys = ArrayList<Int>()
    @JvmField
    val values = ArrayList<LoaderEntry>()

    val size: Int
        get() = keys.size

    /**
     * Replaces the entry already under id, if any.
     */
    fun put(id: Int, entry: LoaderEntry) {
        // A linear search. For example, put(3, a) and then put(3, b) leaves size 1, with b at the
        // index a had.
        val i = keys.indexOf(id)
        if (i >= 0) {
            values[i] = entry
        } else {
            keys.add(id)
            values.add(entry)
        }
    }
}

/**
 * The ViewModel holding one owner's loaders.
 */
class LoaderStore : ViewModel() {
    @JvmField
    val entries = LoaderEntries()

    companion object {
        @JvmField
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // Whatever modelClass asks for, a new LoaderStore is returned and cast to that type.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = LoaderStore() as T
        }
    }
}
