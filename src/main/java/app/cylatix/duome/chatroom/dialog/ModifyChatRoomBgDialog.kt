/*
 * Shows a bottom sheet of chat room backgrounds in a three-column grid, paging through the view
 * model's list with pull-to-refresh and load-more. loadBackgrounds sets offset before it asks the
 * view model for data. The bgList observer reads that same offset to choose between replacing and
 * appending the adapter data. Tapping a background passes it to onItemSelected and closes the
 * dialog.
 */
package app.cylatix.duome.chatroom.dialog

import android.view.Gravity
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import app.cylatix.duome.chatroom.adapter.ChatRoomBgAdapter
import app.cylatix.duome.chatroom.entity.ChatRoomBgEntity
import app.cylatix.duome.chatroom.vm.ModifyChatRoomBgVM
import viewext.SpaceItemDecoration
import com.blankj.utilcode.util.ScreenUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import recycler.BaseBindingAdapter
import base.BaseDialogFragment
import databinding.ChatRoomBgItemBinding
import databinding.ModifyChatRoomBgBinding

/**
 * 修改直播间背景
 */
class ModifyChatRoomBgDialog: BaseDialogFragment<ModifyChatRoomBgBinding>() {

    companion object{
        private const val SPAN_COUNT = 3
    }

    val viewModel by viewModels<ModifyChatRoomBgVM>()

    private val adapter = ChatRoomBgAdapter()

    /**
     * Start index of the most recent request; 0 means the next emitted list replaces the adapter
     * contents instead of being appended.
     */
    var offset = 0

    //选中了背景
    var onItemSelected: ((ChatRoomBgEntity) -> Unit)? = null

    override fun initView() {
        super.initView()

        adapter.setOnItemClickListener(object : BaseBindingAdapter.OnItemClickListener<ChatRoomBgItemBinding, ChatRoomBgEntity>(){
            override fun onItemClick(
                view: View,
                data: ChatRoomBgEntity,
                position: Int,
                binding: ChatRoomBgItemBinding
            ) {
                // The item is reported before dismiss, while the callback is still set.
                onItemSelected?.invoke(data)

                dismiss()
            }

        })
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), SPAN_COUNT)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(SpaceItemDecoration().withSpacing(7f, 7f))

        binding.smartRefreshLayout.setOnRefreshListener { refreshLayout ->
            onRefresh(refreshLayout)
        }

        binding.smartRefreshLayout.setOnLoadMoreListener { refreshLayout ->
            onLoadMore(refreshLayout)
        }

        // The second argument is true only for the first page, because only the initial load and
        // pull-to-refresh reset offset to 0.
        viewModel.bgList.observe(this) { list ->
            adapter.updateData(list.toMutableList(), offset == 0)
        }

        loadBackgrounds()
    }

    override fun getDialogHeight(): Int {
        // The height is 70% of the screen height; for example, 2000 px gives 1400 px.
        return (ScreenUtils.getScreenHeight() * 0.7).toInt()
    }

    override fun getDialogGravity(): Int {
        return Gravity.BOTTOM
    }

    private fun onRefresh(refreshLayout: RefreshLayout){
        // The indicator stops right away instead of waiting for the data to arrive.
        refreshLayout.finishRefresh()

        loadBackgrounds()
    }

    private fun onLoadMore(refreshLayout: RefreshLayout){
        refreshLayout.finishLoadMore()

        loadBackgrounds(false)
    }

    // clearAll 为 true 时从 0 开始，否则从当前已加载的数量开始
    fun loadBackgrounds(clearAll: Boolean = true){
        offset = if (clearAll) {
            0
        } else {
            // Load-more continues after the items already shown; for example, 30 loaded
            // backgrounds give offset 30, and no adapter data gives 0.
            adapter.data?.size ?: 0
        }
        viewModel.loadBackgrounds(offset)
    }
}
