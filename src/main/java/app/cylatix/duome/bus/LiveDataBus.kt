package app.cylatix.duome.bus

import androidx.lifecycle.MutableLiveData

object LiveDataBus {
    private val bus = HashMap<String, MutableLiveData<*>>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> =
        bus.getOrPut(key) { MutableLiveData<T>() } as MutableLiveData<T>

    fun with(key: String): MutableLiveData<Any> = with(key, Any::class.java)
}
