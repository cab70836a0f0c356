/*
 * ListDialog is a base for titled lists of rows in a RecyclerView that share the activity's
 * ChatRoomVM; RowAdapter renders any item type through a text function and forwards taps.
 * ChatRoomMenuDialog uses it for the room menu, whose management rows appear only when the user
 * can manage.
 */
package app.cylatix.duome.chatroom.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.cylatix.duome.chatroom.vm.ChatRoomVM
import app.cylatix.duome.chatroom.vm.extend.canManage
import app.cylatix.duome.chatroom.vm.extend.leaveRoom
import app.cylatix.duome.chatroom.vm.extend.lockRoom
import app.cylatix.duome.chatroom.vm.extend.onEnterRoom
import app.cylatix.duome.chatroom.vm.extend.rejectAllMemberJoins
import app.cylatix.duome.chatroom.vm.extend.setLiveEnabled
import app.cylatix.pro.R
import base.BaseDialogFragment
import databinding.DlgListBinding
import databinding.DlgRowBinding
import recycler.BaseBindingAdapter

abstract class ListDialog : BaseDialogFragment<DlgListBinding>() {
    protected val vm by activityViewModels<ChatRoomVM>()

    protected fun <T> rows(items: List<T>, text: (T) -> CharSequence, click: (T) -> Unit) {
        // Each call installs a new adapter over a copy of items, so earlier rows are discarded.
        mViewBinding.rv.adapter = RowAdapter(text, click).apply { data = items.toMutableList() }
    }

    /**
     * A hidden action becomes null, which menu filters out, so it leaves no row.
     */
    protected fun act(res: Int, shown: Boolean = true, action: () -> Unit) = if (shown) res to action else null

    protected fun menu(title: CharSequence, vararg actions: Pair<Int, () -> Unit>?) {
        mViewBinding.tvTitle.text = title
        // Each menu row runs its action and then dismisses the dialog.
        rows(actions.filterNotNull(), { getString(it.first) }) {
            it.second()
            dismiss()
        }
    }
}

private class RowAdapter<T>(val text: (T) -> CharSequence, click: (T) -> Unit) : BaseBindingAdapter<DlgRowBinding, T>() {
    init {
        setOnItemClickListener(object : BaseBindingAdapter.OnItemClickListener<DlgRowBinding, T>() {
            override fun onItemClick(view: View, data: T, position: Int, binding: DlgRowBinding) = click(data)
        })
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup) = DlgRowBinding.inflate(inflater, parent, false)

    override fun bind(binding: DlgRowBinding, item: T, position: Int) {
        // The row binding's root is itself the text view.
        binding.root.text = text(item)
    }
}

class ChatRoomMenuDialog : ListDialog() {
    override fun setupViews() {
        super.setupViews()
        val manage = vm.canManage()
        // Five management rows depend on canManage and leave always shows, so with manage false
        // only one row remains.
        menu(
            getString(R.string.d_menu),
            act(R.string.d_clear, manage) { vm.onEnterRoom() },
            act(R.string.d_lock, manage) { vm.lockRoom() },
            act(R.string.d_reject, manage) { vm.rejectAllMemberJoins() },
            act(R.string.d_live_on, manage) { vm.setLiveEnabled(true) },
            act(R.string.d_live_off, manage) { vm.setLiveEnabled(false) },
            act(R.string.d_leave) { vm.leaveRoom() }
        )
    }
}
