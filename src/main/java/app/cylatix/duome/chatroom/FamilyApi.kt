/*
 * Declares the Retrofit endpoints for families: paged lists of families, members and join
 * applications, the joined list and the family config, plus write calls that submit and review
 * applications, leave, create, modify and dissolve a family. Each annotation holds an absolute
 * URL, so Retrofit uses it as given and does not resolve it against the instance's base URL. Each
 * suspend method sends one request and returns the decoded body. Reads pass query parameters,
 * while writes send a map whose keys become body fields through the configured converter. No state
 * is kept between calls.
 */
package app.cylatix.duome.chatroom

import app.cylatix.duome.chatroom.entity.FamilyApplyEntity
import app.cylatix.duome.chatroom.entity.FamilyConfig
import app.cylatix.duome.chatroom.entity.FamilyListEntity
import app.cylatix.duome.entity.base.BaseResponse
import app.cylatix.duome.entity.base.DataResponse
import app.cylatix.duome.entity.base.ListResponse

import com.duome.app.mvp.bean.UserBean

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FamilyApi {

    @GET("https://api.roomapp.example/vchat/v1/user/family/page")
    suspend fun getFamilyPage(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<FamilyListEntity>>

    @GET("https://api.roomapp.example/vchat/v1/user/family/getMaxFamily")
    suspend fun getMaxFamily(
        @Query("familyId") familyId: Long
    ): DataResponse<FamilyListEntity>

    @GET("https://api.roomapp.example/vchat/v1/user/family/listJoin")
    suspend fun getJoinedFamilies(): DataResponse<ListResponse<FamilyListEntity>>

    @GET("https://api.roomapp.example/vchat/v1/user/family/config")
    suspend fun getFamilyConfig(): DataResponse<FamilyConfig>

    @GET("https://api.roomapp.example/vchat/v1/user/family/member/page")
    suspend fun getFamilyMemberPage(
        @Query("familyId") familyId: Long,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<UserBean>>

    @GET("https://api.roomapp.example/vchat/v1/user/family/member/apply/page")
    suspend fun getFamilyApplyPage(
        @Query("familyId") familyId: Long,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<FamilyApplyEntity>>

    /**
     * The map's keys and value types are not checked at compile time, so a misspelled key is still
     * sent and only the server can reject it.
     */
    @POST("https://api.roomapp.example/vchat/v1/user/family/member/apply/submit")
    suspend fun submitFamilyApply(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/user/family/member/apply/review")
    suspend fun reviewFamilyApply(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/user/family/member/leave")
    suspend fun leaveFamily(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/user/family/create")
    suspend fun createFamily(@Body params: HashMap<String, Any>): BaseResponse

    /**
     * Unlike the other write bodies, values here may be null; whether a null field is written or
     * dropped depends on the configured converter.
     */
    @POST("https://api.roomapp.example/vchat/v1/user/family/modify")
    suspend fun modifyFamily(@Body params: HashMap<String, Any?>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/user/family/dissolution")
    suspend fun dissolveFamily(@Body params: HashMap<String, Any>): BaseResponse
}
