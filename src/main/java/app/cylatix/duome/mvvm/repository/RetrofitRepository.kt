/*
 * A base for repositories. createService builds a service on ApiClient's shared Retrofit, request
 * just runs its block, and CommonRepository keeps one lazily built instance.
 */
package app.cylatix.duome.mvvm.repository

import app.cylatix.duome.network.ApiClient

open class RetrofitRepository {
    fun <T> createService(c: Class<T>): T = ApiClient.retrofit.create(c)

    suspend fun <T> request(block: suspend () -> T): T = block()
}

class UserRepository : RetrofitRepository()

class WalletRepository : RetrofitRepository()

class CommonRepository : RetrofitRepository() {
    companion object {
        private val repository by lazy { CommonRepository() }

        fun getInstance(): CommonRepository = repository
    }
}
