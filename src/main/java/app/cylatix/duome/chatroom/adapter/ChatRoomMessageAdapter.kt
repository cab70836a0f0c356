/*
 * Renders chat room messages as name-and-text rows from a public mutable list and reports row taps
 * to one listener. Callers edit data directly, so they must also notify the adapter.
 */
package app.cylatix.duome.chatroom.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cylatix.duome.chatroom.entity.ChatRoomMessageEntity
import app.cylatix.pro.R
import binding.BaseViewBinding
import databinding.RoomMsgItemBinding

class ChatRoomMessageAdapter : RecyclerView.Adapter<BaseViewBinding>() {
    /**
     * Exposed for direct mutation; the adapter keeps no copy of its own.
     */
    val data: MutableList<ChatRoomMessageEntity> = mutableListOf()
    private var listener: OnMessageClickListener? = null

    abstract class OnMessageClickListener {
        abstract fun onItemClick(v: BaseViewBinding, view: View, position: Int, entity: ChatRoomMessageEntity)
    }

    fun setOnItemClickListener(listener: OnMessageClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewBinding {
        val holder = BaseViewBinding(RoomMsgItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        // Registered once per holder, with the position read at tap time, so recycled rows report
        // their current item and taps on rows being removed are dropped.
        holder.itemView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) listener?.onItemClick(holder, it, position, data[position])
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewBinding, position: Int) {
        val binding = holder.binding as RoomMsgItemBinding
        val message = data[position]
        val gift = message.giftContainerEntity
        val context = holder.itemView.context
        binding.tvName.text = message.roomUser?.user?.nickname
        // Hides the name line when the sender has no nickname.
        binding.tvName.visibility = if (binding.tvName.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Type 2 shows the raw text, type 1102 formats the gift name and count, and any other type
        // shows its content, or the generic event string when content is null.
        binding.tvContent.text = when (message.type) {
            2 -> message.content
            1102 -> context.getString(R.string.r_gift_line, gift?.name, gift?.count)
            else -> message.content ?: context.getString(R.string.r_event)
        }
    }
}
