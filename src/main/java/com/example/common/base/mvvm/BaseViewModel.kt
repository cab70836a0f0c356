/*
 * ViewModel base that runs coroutines in viewModelScope and exposes loading and error LiveData for
 * the screen to observe.
 */
package com.example.common.base.mvvm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<String>()

    fun launch(block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(CoroutineExceptionHandler { _, e ->
            hideLoading()
            // Uses setValue, which must run on the main thread. A null exception message falls
            // back to the exception's toString.
            error.value = e.message ?: e.toString()
        }, block = block)

    /**
     * Runs the block directly in the caller's coroutine without switching dispatcher.
     */
    suspend fun <T> request(block: suspend () -> T): T = block()

    fun showLoading() {
        loading.value = true
    }

    fun hideLoading() {
        loading.value = false
    }
}
