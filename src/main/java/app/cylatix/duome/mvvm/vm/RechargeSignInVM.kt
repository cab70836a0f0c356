/*
 * A sign-in view model. loadSignInConfig and signIn call SignInApi through ApiClient's Retrofit
 * and publish the unwrapped payload to LiveData, which the two accessor functions return. The
 * absolute URLs on SignInApi still pass through ApiClient's interceptor, which replaces their
 * scheme, host and port.
 */
package app.cylatix.duome.mvvm.vm

import androidx.lifecycle.MutableLiveData
import app.cylatix.duome.entity.base.DataResponse
import app.cylatix.duome.network.ApiClient
import com.example.common.base.mvvm.BaseViewModel
import retrofit2.http.GET
import retrofit2.http.POST

class SignInConfigEntity {
    var todayIndex = 0
    var checkInList: List<Int>? = null
    var canCheckIn = false
    var todayCanCheckIn = false
    var dailyAwardList: List<SignInAwardEntity>? = null
    var milestoneAwardList: List<SignInAwardEntity> = emptyList()
    var checkInDayCount = 0
}

class SignInAwardEntity(var day: Int = 0, var awardAmount: String? = null)

interface SignInApi {
    @GET("https://api.roomapp.example/vchat/v1/user/checkIn/config")
    suspend fun getConfig(): DataResponse<SignInConfigEntity>

    @POST("https://api.roomapp.example/vchat/v1/user/checkIn/submit")
    suspend fun submit(): DataResponse<SignInAwardEntity>
}

class RechargeSignInVM : BaseViewModel() {
    private val api = ApiClient.retrofit.create(SignInApi::class.java)
    private val config = MutableLiveData<SignInConfigEntity>()
    private val result = MutableLiveData<SignInAwardEntity>()

    fun signInConfigLiveData() = config

    fun signInResultLiveData() = result

    fun loadSignInConfig() = launch { config.value = api.getConfig().take() }

    fun signIn() = launch { result.value = api.submit().take() }

    /**
     * Returns data, possibly null, when code is 0; otherwise it throws IllegalStateException with
     * the server message inside the launched coroutine, leaving the LiveData unchanged.
     */
    private fun <T> DataResponse<T>.take() = if (isSuccess) data else throw IllegalStateException(msg)
}
