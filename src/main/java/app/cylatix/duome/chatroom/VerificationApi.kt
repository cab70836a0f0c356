/*
 * Declares Retrofit calls for verification: fetching an upload token, reading a user's
 * verification status, submitting male verification and checking an invitation code.
 */
package app.cylatix.duome.chatroom

import app.cylatix.duome.chatroom.entity.ChatroomImageTokenResponse
import app.cylatix.duome.chatroom.entity.ChatroomVerificationStatusResponse
import app.cylatix.duome.entity.base.BaseResponse
import app.cylatix.duome.entity.base.DataResponse

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface VerificationApi {

    @GET("https://api.roomapp.example/vchat/v1/user/upload/file/token")
    suspend fun getUploadToken(@QueryMap params: HashMap<String, Any>): DataResponse<ChatroomImageTokenResponse>

    @GET("https://api.roomapp.example/vchat/v1/user/role/get")
    suspend fun getVerificationStatus(
        @Query("userId") userId: Long
    ): DataResponse<ChatroomVerificationStatusResponse>

    @POST("https://api.roomapp.example/vchat/v1/user/anchor/verification/male/submit")
    suspend fun submitMaleVerification(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/user/anchor/verification/invitationCode/check")
    suspend fun checkInvitationCode(@Body params: HashMap<String, Any>): BaseResponse
}
