/*
 * Room settings screen: each row opens an editor or cycles a code, sends the change through
 * ChatRoomVM, and redraws from whichever of roomData or roomInfo emits. Values are read from the
 * view model at tap time rather than cached.
 */
package app.cylatix.duome.chatroom.fm

import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.cylatix.duome.chatroom.dialog.ContentInputDialog
import app.cylatix.duome.chatroom.dialog.EditContentDialog
import app.cylatix.duome.chatroom.dialog.ModifyChatRoomBgDialog
import app.cylatix.duome.chatroom.entity.RoomInfoEntity
import app.cylatix.duome.chatroom.vm.ChatRoomVM
import app.cylatix.duome.chatroom.vm.extend.*
import app.cylatix.pro.R
import databinding.ChatRoomSettingBinding
import image.ImageLoader
import java.io.File

class ChatRoomSettingFm : Fragment(R.layout.chat_room_setting) {
    private val vm by activityViewModels<ChatRoomVM>()
    private lateinit var binding: ChatRoomSettingBinding

    /**
     * Registered as a field because activity result launchers must exist before the fragment
     * starts. A cancelled pick gives a null uri and does nothing; otherwise the image is copied
     * over cover.jpg in the cache and that path is uploaded.
     */
    private val pickCover = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val file = File(requireContext().cacheDir, "cover.jpg")
        requireContext().contentResolver.openInputStream(uri ?: return@registerForActivityResult)!!
            .use { input -> file.outputStream().use { input.copyTo(it) } }
        vm.modifyChatRoomCover(file.path)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The Fragment constructor already inflates the layout, so the binding only binds the
        // existing view.
        binding = ChatRoomSettingBinding.bind(view)
        val info = { vm.getRoomInfo() }
        binding.tvBack.setOnClickListener { parentFragmentManager.popBackStack() }
        binding.tvName.setOnClickListener {
            ContentInputDialog().withContent(info().name)
                .apply { confirmListener { vm.modifyChatRoomName(it) } }.show(childFragmentManager)
        }
        binding.tvIntro.setOnClickListener {
            EditContentDialog().withContent(info().intro)
                .apply { onConfirm = { vm.modifyChatRoomIntro(it) } }.show(childFragmentManager)
        }
        binding.ivCover.setOnClickListener { pickCover.launch("image/*") }
        binding.tvBg.setOnClickListener {
            ModifyChatRoomBgDialog().apply { onItemSelected = { vm.modifyChatRoomBg(it) } }.show(childFragmentManager)
        }
        // Type and mic take type flip between 0 and 1, while mic type cycles 0, 1, 2 and then back
        // to 0.
        binding.tvType.setOnClickListener { vm.modifyChatRoomType((info().type + 1) % 2) }
        binding.tvMic.setOnClickListener { vm.modifyChatRoomMicType((info().micType + 1) % 3) }
        binding.tvTake.setOnClickListener { vm.modifyChatRoomMicPermission((info().micTakeType + 1) % 2) }
        vm.roomData.observe(viewLifecycleOwner) { it.room?.let(::show) }
        vm.roomInfo.observe(viewLifecycleOwner, ::show)
    }

    private fun show(info: RoomInfoEntity) {
        binding.tvName.text = getString(R.string.st_name, info.name)
        binding.tvIntro.text = getString(R.string.st_intro, info.intro)
        ImageLoader.load(requireContext(), info.icon, binding.ivCover, R.mipmap.b0)
        binding.tvType.text = getString(R.string.st_type, info.type)
        // Mic type codes 0, 1 and 2 show 8, 9 and 12; any other code shows 8.
        binding.tvMic.text = getString(R.string.st_mic, intArrayOf(8, 9, 12).getOrElse(info.micType) { 8 })
        binding.tvTake.text = getString(R.string.st_take, info.micTakeType)
    }
}
