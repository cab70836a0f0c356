/*
 * Shows the current room's score ranking as plain text. newInstance stores ChatroomScoreFmParams
 * in the arguments. onViewCreated reads its period and calls RankApi.getTopThreeRank with the room
 * id from the activity-scoped ChatRoomVM, the signed-in user's id and that period. It writes the
 * outcome into tvList from a coroutine bound to the view's lifecycle.
 */
package app.cylatix.duome.chatroom.fm

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.cylatix.duome.chatroom.RankApi
import app.cylatix.duome.chatroom.entity.ChatroomScoreFmParams
import app.cylatix.duome.chatroom.vm.ChatRoomVM
import app.cylatix.duome.chatroom.vm.extend.getRoomId
import app.cylatix.duome.network.ApiClient
import app.cylatix.pro.R
import com.duome.app.mvp.application.MyApplication
import databinding.FmChatroomScoreBinding
import kotlinx.coroutines.launch

class FmChatroomScore : Fragment(R.layout.fm_chatroom_score) {
    private val vm by activityViewModels<ChatRoomVM>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val period = (requireArguments().getSerializable("params") as ChatroomScoreFmParams).period
        viewLifecycleOwner.lifecycleScope.launch {
            FmChatroomScoreBinding.bind(view).tvList.text = try {
                val result = ApiClient.retrofit.create(RankApi::class.java)
                    .getTopThreeRank(0, vm.getRoomId().toLong(), MyApplication.userInfo.id, 3, "room", period)
                // On success each entry becomes a "nickname  score" line, joined by newlines, and
                // the text is empty when there is no list; on failure the server's msg is shown,
                // and a thrown exception shows its message instead.
                if (result.isSuccess) result.data?.list.orEmpty().joinToString("\n") { "${it.user?.nickname}  ${it.score}" } else result.msg
            } catch (e: Exception) {
                e.message
            }
        }
    }

    companion object {
        fun newInstance(params: ChatroomScoreFmParams) = FmChatroomScore().apply { arguments = bundleOf("params" to params) }
    }
}
