/*
 * Declares Retrofit calls for a user's wallet: the balance, the coin and diamond record pages, and
 * diamond withdrawal and exchange with their configs, submits and record pages. Reads take
 * nullable query parameters. Writes post a string-keyed map and get back only a status in
 * BaseResponse.
 */
package app.cylatix.duome.chatroom

import app.cylatix.duome.chatroom.entity.ExchangeListEntity
import app.cylatix.duome.chatroom.entity.ExchangePriceEntity
import app.cylatix.duome.chatroom.entity.FlowDetailsEntity
import app.cylatix.duome.chatroom.entity.SoundWaveConfigEntity
import app.cylatix.duome.chatroom.entity.WalletEntity
import app.cylatix.duome.chatroom.entity.WithdrawPriceEntity
import app.cylatix.duome.chatroom.entity.WithdrawalListEntity
import app.cylatix.duome.entity.base.BaseResponse
import app.cylatix.duome.entity.base.DataResponse
import app.cylatix.duome.entity.base.ListResponse

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface WalletApi {

    /**
     * userId is nullable, and Retrofit leaves out any query parameter whose value is null, so
     * passing null sends the request with no userId at all.
     */
    @GET("https://api.roomapp.example/vchat/v1/user/wallet/get")
    suspend fun getWallet(
        @Query("userId") userId: Long?
    ): DataResponse<WalletEntity>

    /**
     * Every parameter may be null and each null one is dropped from the URL. For example, offset 0
     * and limit 20 with startDate and endDate null puts only offset and limit in the query, with
     * no date range.
     */
    @GET("https://api.roomapp.example/vchat/v1/user/coin/record/page")
    suspend fun getCoinRecordPage(
        @Query("userId") userId: Long?,
        @Query("offset") offset: Int?,
        @Query("limit") limit: Int?,
        @Query("startDate") startDate: String?,
        @Query("endDate") endDate: String?
    ): DataResponse<FlowDetailsEntity>

    @GET("https://api.roomapp.example/vchat/v1/user/diamond/record/page")
    suspend fun getDiamondRecordPage(
        @Query("userId") userId: Long?,
        @Query("offset") offset: Int?,
        @Query("limit") limit: Int?,
        @Query("startDate") startDate: String?,
        @Query("endDate") endDate: String?
    ): DataResponse<SoundWaveConfigEntity>

    @GET("https://api.roomapp.example/vchat/v1/user/diamond/withdrawal/config")
    suspend fun getWithdrawalConfig(
        @Query("userId") userId: Long?
    ): DataResponse<WithdrawPriceEntity>

    /**
     * Withdrawal and exchange submits return only a status; nothing here returns the new balance,
     * so a fresh read needs getWallet.
     */
    @POST("https://api.roomapp.example/vchat/v1/user/diamond/withdrawal/submit")
    suspend fun submitWithdrawal(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * Unlike the coin and diamond record pages, withdrawal and exchange records decode into
     * ListResponse items.
     */
    @GET("https://api.roomapp.example/vchat/v1/user/diamond/withdrawal/record/page")
    suspend fun getWithdrawalRecordPage(
        @Query("userId") userId: Long?,
        @Query("offset") offset: Int?,
        @Query("limit") limit: Int?,
        @Query("startDate") startDate: String?,
        @Query("endDate") endDate: String?
    ): DataResponse<ListResponse<WithdrawalListEntity>>

    @GET("https://api.roomapp.example/vchat/v1/user/diamond/exchange/config")
    suspend fun getExchangeConfig(
        @Query("userId") userId: Long?
    ): DataResponse<ExchangePriceEntity>

    @POST("https://api.roomapp.example/vchat/v1/user/diamond/exchange/submit")
    suspend fun submitExchange(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    @GET("https://api.roomapp.example/vchat/v1/user/diamond/exchange/record/page")
    suspend fun getExchangeRecordPage(
        @Query("userId") userId: Long?,
        @Query("offset") offset: Int?,
        @Query("limit") limit: Int?,
        @Query("startDate") startDate: String?,
        @Query("endDate") endDate: String?
    ): DataResponse<ListResponse<ExchangeListEntity>>
}
