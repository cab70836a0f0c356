/*
 * Declares the Retrofit endpoints for chat rooms: creating and updating rooms, refreshing
 * real-time tokens, home and history lists, entering and leaving, members, follows, mic seats,
 * gifts, PK, admin lists and actions, upload URLs and the owner's room. Every URL is absolute, so
 * Retrofit ignores the base URL for these calls. Each suspend method runs one request and returns
 * the body decoded into DataResponse, ListResponse or BaseResponse; a non-success HTTP status
 * makes Retrofit throw instead. Paged reads take offset and limit. Most writes send a string-keyed
 * map, so the field names are fixed only by the callers.
 */
package app.cylatix.duome.chatroom

import app.cylatix.duome.chatroom.entity.ChatRoomBgEntity
import app.cylatix.duome.chatroom.entity.ChatRoomEntity
import app.cylatix.duome.chatroom.entity.ChatRoomGiftEntity
import app.cylatix.duome.chatroom.entity.ChatRoomGiftWallEntity
import app.cylatix.duome.chatroom.entity.ChatRoomRankListEntity
import app.cylatix.duome.chatroom.entity.ChatRoomUserContainerEntity
import app.cylatix.duome.chatroom.entity.CreateRoomParams
import app.cylatix.duome.chatroom.entity.FileUploadEntity
import app.cylatix.duome.chatroom.entity.GiveGiftParams
import app.cylatix.duome.chatroom.entity.GiveGiftResponse
import app.cylatix.duome.chatroom.entity.PkConfigEntity
import app.cylatix.duome.chatroom.entity.PkEntity
import app.cylatix.duome.chatroom.entity.RoomInfoEntity
import app.cylatix.duome.chatroom.entity.StartPkParams
import app.cylatix.duome.entity.base.BaseResponse
import app.cylatix.duome.entity.base.DataResponse
import app.cylatix.duome.entity.base.ListResponse

import java.util.HashMap

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RoomApi {

    /**
     * Create, update and owner change all post the same CreateRoomParams type and each returns a
     * room, so the compiler cannot tell the three requests apart; the right method must be picked
     * by name.
     */
    @POST("https://api.roomapp.example/vchat/v1/room/opt/create")
    suspend fun createRoom(@Body params: CreateRoomParams): DataResponse<ChatRoomEntity>

    @POST("https://api.roomapp.example/vchat/v1/room/opt/update")
    suspend fun updateRoom(@Body params: CreateRoomParams): DataResponse<ChatRoomEntity>

    @POST("https://api.roomapp.example/vchat/v1/room/opt/owner")
    suspend fun changeOwner(@Body params: CreateRoomParams): DataResponse<ChatRoomEntity>

    /**
     * The token comes back as the plain string inside DataResponse, and nothing here stores it, so
     * the caller must keep and apply the new value.
     */
    @GET("https://api.roomapp.example/vchat/v1/room/opt/token/rtc/refresh")
    suspend fun refreshRtcToken(): DataResponse<String>

    @GET("https://api.roomapp.example/vchat/v1/room/opt/token/rtm/refresh")
    suspend fun refreshRtmToken(): DataResponse<String>

    /**
     * This uses the same endpoint as refreshRtmToken but does not suspend. The returned Call does
     * nothing until execute() runs it on the current thread or enqueue() runs it with a callback,
     * so it can be used outside a coroutine. A Call runs only once; clone() it to send again.
     */
    @GET("https://api.roomapp.example/vchat/v1/room/opt/token/rtm/refresh")
    fun refreshRtmTokenCall(): Call<DataResponse<String>>

    @GET("https://api.roomapp.example/vchat/v1/room/opt/backgroundPage")
    suspend fun getBackgroundPage(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomBgEntity>>

    /**
     * The home, history, joined and follow pages all return ListResponse<ChatRoomEntity> and
     * differ only by endpoint.
     */
    @GET("https://api.roomapp.example/vchat/v1/room/home/page")
    suspend fun getHomeRoomPage(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomEntity>>

    /**
     * Room and user ids are typed as String here, while acceptInvite and the member agree and
     * reject calls take roomId as an Int, so the id type must be matched per method.
     */
    @GET("https://api.roomapp.example/vchat/v1/room/home/get")
    suspend fun getHomeRoom(
        @Query("roomId") roomId: String,
        @Query("userId") userId: String
    ): DataResponse<ChatRoomEntity>

    @GET("https://api.roomapp.example/vchat/v1/room/home/history")
    suspend fun getHomeRoomHistory(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomEntity>>

    /**
     * Entering returns the room as DataResponse<ChatRoomEntity>, while leaving only reports a
     * status through BaseResponse.
     */
    @POST("https://api.roomapp.example/vchat/v1/room/user/enter")
    suspend fun enterRoom(@Body params: HashMap<String, Any>): DataResponse<ChatRoomEntity>

    @POST("https://api.roomapp.example/vchat/v1/room/user/leave")
    suspend fun leaveRoom(@Body params: HashMap<String, Any>): BaseResponse

    @GET("https://api.roomapp.example/vchat/v1/room/user/list")
    suspend fun getRoomUserList(
        @Query("roomId") roomId: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomUserContainerEntity>>

    /**
     * Despite the method name, this calls the room user overview endpoint. The body decodes as a
     * single ChatRoomRankListEntity, not a ListResponse, even though offset and limit are sent.
     */
    @GET("https://api.roomapp.example/vchat/v1/room/user/overview")
    suspend fun getRoomRankList(
        @Query("roomId") roomId: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ChatRoomRankListEntity>

    @GET("https://api.roomapp.example/vchat/v1/room/joined/page")
    suspend fun getJoinedRooms(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomEntity>>

    // ── Follow ──────────────────────────────────────────
    @GET("https://api.roomapp.example/vchat/v1/room/follow/page")
    suspend fun getFollowPage(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomEntity>>

    /**
     * Follow, mic and admin writes share one shape: a string-keyed map body and a BaseResponse
     * carrying only status, so success is read from that response, not from returned data.
     */
    @POST("https://api.roomapp.example/vchat/v1/room/follow/add")
    suspend fun addFollow(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/room/follow/del")
    suspend fun removeFollow(@Body params: HashMap<String, Any>): BaseResponse

    // ── Mic ─────────────────────────────────────────────
    @POST("https://api.roomapp.example/vchat/v1/room/mic/enter")
    suspend fun enterMic(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/room/mic/leave")
    suspend fun leaveMic(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/room/mic/takeUp")
    suspend fun takeUpMic(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/room/mic/takeUpMessage")
    suspend fun sendTakeUpMessage(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/room/mic/takeDown")
    suspend fun takeDownMic(@Body params: HashMap<String, Any>): BaseResponse

    /**
     * No body is sent; roomId goes into the query string as an Int.
     */
    @POST("https://api.roomapp.example/vchat/v1/room/mic/invite/accept")
    suspend fun acceptInvite(@Query("roomId") roomId: Int): BaseResponse

    // ── Gift ────────────────────────────────────────────
    @GET("https://api.roomapp.example/vchat/v1/item/gift/page")
    suspend fun getGiftPage(
        @Query("itemType") itemType: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomGiftEntity>>

    /**
     * Unlike the map-based writes, sending a gift posts a typed GiveGiftParams and gets back a
     * GiveGiftResponse inside DataResponse.
     */
    @POST("https://api.roomapp.example/vchat/v1/room/gift/send")
    suspend fun sendGift(@Body params: GiveGiftParams): DataResponse<GiveGiftResponse>

    @GET("https://api.roomapp.example/vchat/v1/item/userAchieve/giftPage")
    suspend fun getUserGiftWall(
        @Query("userId") userId: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomGiftWallEntity>>

    /**
     * Returns one ChatRoomUserContainerEntity for the given room and user, the same type used for
     * the room user, kick and blacklist pages.
     */
    @GET("https://api.roomapp.example/vchat/v1/facade/userCard/getMdCard")
    suspend fun getMdCard(
        @Query("roomId") roomId: String,
        @Query("userId") userId: String
    ): DataResponse<ChatRoomUserContainerEntity>

    // ── PK ──────────────────────────────────────────────
    @GET("https://api.roomapp.example/vchat/v1/room/pk/options")
    suspend fun getPkOptions(
        @Query("roomId") roomId: String,
        @Query("userId") userId: String
    ): DataResponse<PkConfigEntity>

    /**
     * Start and stop post the same StartPkParams; start returns the PK data, while stop returns
     * only a status.
     */
    @POST("https://api.roomapp.example/vchat/v1/room/pk/start")
    suspend fun startPk(@Body params: StartPkParams): DataResponse<PkEntity>

    @POST("https://api.roomapp.example/vchat/v1/room/pk/stop")
    suspend fun stopPk(@Body params: StartPkParams): BaseResponse

    // ── Admin ────────────────────────────────────────────
    @GET("https://api.roomapp.example/vchat/v1/room/kick/page")
    suspend fun getKickPage(
        @Query("roomId") roomId: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomUserContainerEntity>>

    /**
     * The blacklist page decodes into the same ChatRoomUserContainerEntity items as the kick page
     * and the room user list.
     */
    @GET("https://api.roomapp.example/vchat/v1/room/black/page")
    suspend fun getBlacklistPage(
        @Query("roomId") roomId: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomUserContainerEntity>>

    @POST("https://api.roomapp.example/vchat/v1/room/kick/add")
    suspend fun addKick(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/room/kick/del")
    suspend fun removeKick(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/room/black/add")
    suspend fun addBlack(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/room/black/del")
    suspend fun removeBlack(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/room/manager/add")
    suspend fun addManager(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/room/manager/del")
    suspend fun removeManager(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/room/user/status/ban")
    suspend fun banUser(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/room/user/status/unBan")
    suspend fun unbanUser(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/room/mic/lock")
    suspend fun lockMic(@Body params: HashMap<String, Any>): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/room/mic/unlock")
    suspend fun unlockMic(@Body params: HashMap<String, Any>): BaseResponse

    /**
     * Agree and reject send roomId and targetId only as query parameters with no body, so they
     * need no map.
     */
    @POST("https://api.roomapp.example/vchat/v1/room/member/agree")
    suspend fun agreeMember(
        @Query("roomId") roomId: Int,
        @Query("targetId") targetId: String
    ): BaseResponse

    @POST("https://api.roomapp.example/vchat/v1/room/member/reject")
    suspend fun rejectMember(
        @Query("roomId") roomId: Int,
        @Query("targetId") targetId: String
    ): BaseResponse

    // ── File upload ──────────────────────────────────────
    @GET("https://api.roomapp.example/vchat/v1/facade/file/uploadUrls")
    suspend fun getUploadUrls(
        @Query("model") model: String,
        @Query("fileNames") fileNames: String
    ): DataResponse<ListResponse<FileUploadEntity>>

    /**
     * Takes no parameters and decodes into RoomInfoEntity, a different type from the
     * ChatRoomEntity that the other room reads return.
     */
    @GET("https://api.roomapp.example/vchat/v1/room/opt/getOwnerRoom")
    suspend fun getOwnerRoom(): DataResponse<RoomInfoEntity>
}
