/*
 * Binds room background entries to list rows: the name goes into a text view, and the url is
 * handed to ImageLoader along with R.mipmap.b0 for the image view.
 */
package app.cylatix.duome.chatroom.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.cylatix.duome.chatroom.entity.ChatRoomBgEntity
import app.cylatix.pro.R
import databinding.ChatRoomBgItemBinding
import image.ImageLoader
import recycler.BaseBindingAdapter

class ChatRoomBgAdapter : BaseBindingAdapter<ChatRoomBgItemBinding, ChatRoomBgEntity>() {
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup) =
        ChatRoomBgItemBinding.inflate(inflater, parent, false)

    override fun bind(binding: ChatRoomBgItemBinding, item: ChatRoomBgEntity, position: Int) {
        binding.tvName.text = item.name
        ImageLoader.load(binding.root.context, item.url, binding.ivBg, R.mipmap.b0)
    }
}
