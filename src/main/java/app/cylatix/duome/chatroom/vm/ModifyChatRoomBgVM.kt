/*
 * Loads a page of room backgrounds, requested with the given offset and 12, into bgList, replacing
 * rather than appending. A missing list posts an empty list, and a refusal toasts the server's
 * message.
 */
package app.cylatix.duome.chatroom.vm

import androidx.lifecycle.MutableLiveData
import app.cylatix.duome.chatroom.entity.ChatRoomBgEntity
import app.cylatix.duome.network.ApiClient
import com.blankj.utilcode.util.ToastUtils
import com.example.common.base.mvvm.BaseViewModel

class ModifyChatRoomBgVM : BaseViewModel() {
    val bgList = MutableLiveData<List<ChatRoomBgEntity>>()

    fun loadBackgrounds(offset: Int) {
        launch {
            val result = request { ApiClient.roomApiService.getBackgroundPage(offset, 12) }
            if (result.isSuccess) bgList.value = result.data?.list.orEmpty() else ToastUtils.showShort(result.msg)
        }
    }
}
