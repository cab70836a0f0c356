/*
 * Retrofit API with one suspending POST that follows a user, passing the id as a query parameter.
 */
package app.cylatix.duome.chatroom

import app.cylatix.duome.entity.base.BaseResponse

import retrofit2.http.POST
import retrofit2.http.Query

interface FollowApi {

    @POST("https://api.roomapp.example/vchat/v1/user/follow/add")
    suspend fun followUser(@Query("userId") userId: String): BaseResponse
}
