/*
 * Twelve classes without any fields or methods, so their instances hold no data of their own.
 */
package app.cylatix.duome.chatroom.entity

class PkConfigEntity

class StartPkParams

class ChatRoomLuckGiftResultEntity

class ChatRoomGiftWallEntity

class FlowDetailsEntity

class SoundWaveConfigEntity

class WithdrawPriceEntity

class WithdrawalListEntity

class ExchangePriceEntity

class ExchangeListEntity

class ChatroomImageTokenResponse

class ChatroomVerificationStatusResponse
