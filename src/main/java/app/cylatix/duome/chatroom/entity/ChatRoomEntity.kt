/*
 * Room entry payload holding room info plus the caller's room user; it travels between activities
 * as a Parcelable by writing the whole object as one Gson JSON string.
 */
package app.cylatix.duome.chatroom.entity

import android.os.Parcel
import android.os.Parcelable
import app.cylatix.duome.network.ApiClient

class ChatRoomEntity : Parcelable {
    var room: RoomInfoEntity? = null
    var roomUser: ChatRoomUserContainerEntity? = null

    override fun describeContents() = 0

    /**
     * A single string write, which createFromParcel reads back and parses.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(ApiClient.gson.toJson(this))

    companion object CREATOR : Parcelable.Creator<ChatRoomEntity> {
        override fun createFromParcel(source: Parcel): ChatRoomEntity =
            ApiClient.gson.fromJson(source.readString(), ChatRoomEntity::class.java)

        override fun newArray(size: Int) = arrayOfNulls<ChatRoomEntity>(size)
    }
}
