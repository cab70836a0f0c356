/*
 * Shows seats as a grid of positions. updateMicSeats sets which positions appear and in what
 * order, while setMicQueue, setMicVolumes and clearPk change what each position shows and redraw
 * every cell. Each cell looks up its position in the queue map, so a position with no entry draws
 * as an empty seat.
 */
package app.cylatix.duome.chatroom.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cylatix.duome.chatroom.entity.ChatRoomMicQueueEntity
import app.cylatix.pro.R
import databinding.MicItemBinding
import image.ImageLoader
import recycler.BaseBindingAdapter

class ChatRoomMicView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private var queue: Map<Int, ChatRoomMicQueueEntity> = emptyMap()
    private var volumes: Map<Int, Float> = emptyMap()
    private val grid = GridLayoutManager(context, 4)
    private val micAdapter = object : BaseBindingAdapter<MicItemBinding, Int>() {
        override fun createBinding(inflater: LayoutInflater, parent: ViewGroup) =
            MicItemBinding.inflate(inflater, parent, false)

        override fun bind(binding: MicItemBinding, item: Int, position: Int) {
            val seat = queue[item]
            val user = seat?.user?.user
            ImageLoader.load(context, user?.avatar, binding.ivAvatar, 0)
            binding.tvName.text = user?.nickname
                ?: context.getString(if (seat?.locked == true) R.string.r_seat_locked else R.string.r_seat, item + 1)
            // Volumes are keyed by position, like the items; any level above zero shows the
            // speaking mark.
            binding.vSpeaking.visibility = if ((volumes[item] ?: 0f) > 0f) VISIBLE else INVISIBLE
            binding.tvPk.text = seat?.pkValue?.toString()
            binding.tvPk.visibility = if (seat?.pkValue == null) GONE else VISIBLE
        }
    }

    init {
        layoutManager = grid
        adapter = micAdapter
    }

    fun setMicType(type: Int) {
        grid.spanCount = if (type == 1) 3 else 4
    }

    fun setMicQueue(map: Map<Int, ChatRoomMicQueueEntity>) {
        queue = map
        micAdapter.notifyDataSetChanged()
    }

    fun updateMicEntry(entry: Map.Entry<Int, ChatRoomMicQueueEntity>) {
        queue = queue + (entry.key to entry.value)
        // Redraws only the cell whose position equals the key, found by its index in the adapter's
        // list.
        micAdapter.notifyItemChanged(micAdapter.data.indexOf(entry.key))
    }

    fun updateMicSeats(seats: List<Int>) {
        micAdapter.updateData(seats.toMutableList())
    }

    fun setMicVolumes(map: Map<Int, Float>) {
        volumes = map
        micAdapter.notifyDataSetChanged()
    }

    fun clearPk() {
        // Changes the seat objects themselves, which are those in the map last passed to
        // setMicQueue or updateMicEntry.
        queue.values.forEach { it.pkValue = null }
        micAdapter.notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: BaseBindingAdapter.OnItemClickListener<MicItemBinding, Int>) {
        micAdapter.setOnItemClickListener(listener)
    }
}
