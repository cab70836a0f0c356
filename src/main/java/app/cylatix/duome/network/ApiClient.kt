/*
 * Process-wide network setup: one Gson, one OkHttp client with a rewriting interceptor, and one
 * Retrofit using both. The room, wallet and follow services are created from that Retrofit on
 * first use and then shared.
 */
package app.cylatix.duome.network

import app.cylatix.duome.chatroom.FollowApi
import app.cylatix.duome.chatroom.RoomApi
import app.cylatix.duome.chatroom.WalletApi
import app.cylatix.pro.R
import com.base.common.base.BaseApplication
import com.duome.app.mvp.application.MyApplication
import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    val gson = Gson()

    /** Every call goes to the host of R.string.api_base_url, as the signed-in user. */
    val okHttp: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val base = BaseApplication.getInstance().getString(R.string.api_base_url).toHttpUrl()
        val request = chain.request()
        // Only scheme, host and port change, so the path and query keep whatever Retrofit built;
        // api_base_url is read again on every request.
        val url = request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
        // The header carries the current user's id at request time, so it follows a change of
        // signed-in user.
        chain.proceed(request.newBuilder().url(url).header("X-User-Id", MyApplication.userInfo.id.toString()).build())
    }.build()

    val retrofit: Retrofit = Retrofit.Builder().baseUrl("https://api.roomapp.example/").client(okHttp)
        .addConverterFactory(GsonConverterFactory.create(gson)).build()

    val roomApiService: RoomApi by lazy { retrofit.create(RoomApi::class.java) }
    val walletApiService: WalletApi by lazy { retrofit.create(WalletApi::class.java) }
    val followApiService: FollowApi by lazy { retrofit.create(FollowApi::class.java) }
}
