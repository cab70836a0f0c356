/*
 * Declares one Retrofit call that fetches the top rank list for a room and user. It sends paging,
 * type and period as query parameters and returns the decoded body.
 */
package app.cylatix.duome.chatroom

import app.cylatix.duome.chatroom.entity.ChatroomScoreTopThreeListEntity
import app.cylatix.duome.entity.base.DataResponse

import retrofit2.http.GET
import retrofit2.http.Query

interface RankApi {

    @GET("https://api.roomapp.example/vchat/v1/item/rank/top")
    suspend fun getTopThreeRank(
        @Query("offset") offset: Int,
        @Query("roomId") roomId: Long,
        @Query("userId") userId: Long,
        @Query("limit") limit: Int,
        @Query("type") type: String,
        @Query("period") period: String
    ): DataResponse<ChatroomScoreTopThreeListEntity>
}
