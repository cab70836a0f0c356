/*
 * Keeps a process-wide map of keyed LiveData channels that are created on first request.
 */
package app.cylatix.duome.bus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** One LiveData per key; an observer gets only the values posted after it started observing. */
object LiveDataBus {
    private val bus = HashMap<String, MutableLiveData<*>>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> =
        bus.getOrPut(key) { BusLiveData<T>() } as MutableLiveData<T>

    fun with(key: String): MutableLiveData<Any> = with(key, Any::class.java)

    private class BusLiveData<T> : MutableLiveData<T>() {
        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            // Swallows the first delivery when a value already exists, because LiveData replays
            // that value on activation.
            var stale = value != null
            super.observe(owner) { if (stale) stale = false else observer.onChanged(it) }
        }
    }
}
