/*
 * Runs the chat room screen, an activity that reads a ChatRoomEntity from its intent, hands it to
 * ChatRoomVM, and then turns the view model's LiveData into view updates, alerts and dialogs. Seat
 * taking and invitation acceptance both pass through a RECORD_AUDIO check. When the permission is
 * missing, the seat index or invitation txId is parked in a field and replayed from
 * onPermissionGranted. Every click from the header, the bottom bar and the input view goes to the
 * single onClick dispatcher. New chat messages go through the adapter, whose data observer either
 * scrolls to the bottom or shows the new-message tip. A single PK countdown timer is kept in
 * pkTimer and replaced on each new end time.
 */
package app.cylatix.duome.chatroom

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.cylatix.duome.base.TransparentStatusBar2UI
import app.cylatix.duome.bus.LiveDataBus
import app.cylatix.duome.chatroom.adapter.ChatRoomMessageAdapter
import app.cylatix.duome.chatroom.dialog.ChatRoomAlertDialog
import app.cylatix.duome.chatroom.dialog.ChatRoomGiftDialog
import app.cylatix.duome.chatroom.dialog.ChatRoomInfoDialog
import app.cylatix.duome.chatroom.dialog.ChatRoomIntroduceDialog
import app.cylatix.duome.chatroom.dialog.ChatRoomManagerMenuDialog
import app.cylatix.duome.chatroom.dialog.ChatRoomMenuDialog
import app.cylatix.duome.chatroom.dialog.ChatRoomMicMenuDialog
import app.cylatix.duome.chatroom.dialog.ChatRoomOnlineUserListDialog
import app.cylatix.duome.chatroom.dialog.ChatRoomPkDetailDialog
import app.cylatix.duome.chatroom.dialog.ChatRoomPkResultDialog
import app.cylatix.duome.chatroom.dialog.ChatRoomUserInfoDialog
import app.cylatix.duome.chatroom.dialog.ChatroomConversationListDialog
import app.cylatix.duome.chatroom.dialog.LeaveRoomDialog
import app.cylatix.duome.chatroom.dialog.EditNameDialog
import app.cylatix.duome.chatroom.dialog.ChatroomScoreDialog
import app.cylatix.duome.chatroom.entity.ChatRoomEntity
import app.cylatix.duome.chatroom.entity.ChatRoomInviteMicEntity
import app.cylatix.duome.chatroom.entity.ChatRoomMessageEntity
import app.cylatix.duome.chatroom.entity.ChatRoomMicQueueEntity
import app.cylatix.duome.chatroom.entity.ChatRoomUserContainerEntity
import app.cylatix.duome.chatroom.entity.PkEntity
import app.cylatix.duome.chatroom.entity.RoomInfoEntity
import app.cylatix.duome.chatroom.fm.ChatRoomSettingFm
import app.cylatix.duome.chatroom.manager.ChatRoomManager
import app.cylatix.duome.chatroom.vm.ChatRoomVM
import app.cylatix.duome.chatroom.vm.extend.*
import app.cylatix.duome.dialog.ConfirmDialog
import app.cylatix.duome.entity.ChatRoomAlertStyleEntity
import app.cylatix.pro.R

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.duome.app.mvp.application.MyApplication
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import recycler.BaseBindingAdapter
import binding.BaseViewBinding
import databinding.ChatRoomBinding
import databinding.MicItemBinding
import helper.MicSeatHelper
import image.ImageLoader
import viewext.SpaceItemDecoration
import viewext.setThrottleClickListener

class ChatRoomUI : TransparentStatusBar2UI<ChatRoomBinding>(), View.OnClickListener {
    /**
     * Scoped to this activity. Alert dialogs get their content through this shared instance: the
     * style is written to alertStyle and the dialog is then created with no arguments.
     */
    private val chatRoomVM by viewModels<ChatRoomVM>()


    /**
     * Assigned in initView. The chatMessage and soundState observers use it, so reading it before
     * that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var chatRoomAdapter: ChatRoomMessageAdapter
    /**
     * Request code for taking a seat. It is paired with pendingMicPosition, which holds the seat
     * index replayed when the grant arrives.
     */
    private val micPermissionRequestCode = 1

    /**
     * Holds the seat index saved just before a code 1 request, then read in onPermissionGranted.
     * Each new request overwrites it, and nothing resets it after use.
     */
    private var pendingMicPosition: Int = 0
    /**
     * This holds the invitation's txId. It is stored before the code 2 permission request and
     * replayed after the grant.
     */
    private var pendingInviteTxId: String? = null
    /**
     * Request code for accepting an invitation. onPermissionDenied shows the same toast for this
     * code and for code 1.
     */
    private val inviteMicPermissionRequestCode = 2


    /**
     * Stores the target user on the input view, then opens the input through focusInput 200 ms
     * later rather than in the same call.
     */
    private fun setInputUser(user: ChatRoomUserContainerEntity) {
        mViewBinding.inputView.user = user
        mViewBinding.inputView.postDelayed(
            {
                focusInput()
            }, 200
        )
    }

    private fun focusInput() {
        mViewBinding.inputView.showInput()
    }

    /**
     * findViewByPosition returns null when that position is not currently laid out, and then
     * nothing happens. Otherwise the scroll is repeated, using the item's measured height as the
     * offset.
     */
    private fun scrollToPositionWithOffset(layoutManager: LinearLayoutManager, position: Int) {
        val item = layoutManager.findViewByPosition(position)
        item?.let {
            layoutManager.scrollToPositionWithOffset(position, it.measuredHeight)
        }
    }


    /**
     * Handles a change to one seat. Only that seat is redrawn, and then the bottom bar's seat and
     * open flags are recomputed from the view model.
     */
    private fun onMicEntryChanged(entry: Map.Entry<Int, ChatRoomMicQueueEntity>) {
        mViewBinding.micView.updateMicEntry(entry)

        val onSeat = chatRoomVM.findMicEntity(
            MyApplication.getCurrentUser().id.toString()
        ) != null
        val isOpen = chatRoomVM.isRoomOpen()
        mViewBinding.bottomView.updateMicState(onSeat, isOpen)
    }

    /**
     * The clicked view is ignored. acceptInvite is called without a txId, unlike respondInviteMic
     * in the micMessage alert.
     */
    private fun onInviteAlertConfirmed(v: View) {
        chatRoomVM.acceptInvite()
    }

    /**
     * Sets only a confirm listener, so cancelling does nothing beyond closing. The style is
     * assigned to chatRoomVM.alertStyle before the argument-free ChatRoomAlertDialog is shown.
     */
    private fun showInviteAlert(message: ChatRoomMessageEntity) {
        val style = ChatRoomAlertStyleEntity()
        style.setTitle(getString(R.string.a8x))
        style.setContent(getString(R.string.acc))
        style.setCancelText(getString(R.string.`as`))
        style.setConfirmText(getString(R.string.e))
        style.setConfirmListener { v: View ->
            onInviteAlertConfirmed(v)
        }

        chatRoomVM.alertStyle = style
        ChatRoomAlertDialog().show(supportFragmentManager)
    }

    /**
     * Every observer uses this activity as lifecycle owner, so updates stop once it is destroyed.
     */
    override fun initObservers() {
        super.initObservers()
        observeLoading(chatRoomVM)

        observeError(chatRoomVM)



        chatRoomVM.rankList.observe(this) {
            mViewBinding.chatRoomRankView.setRankList(it)
        }

        // A true value closes the screen through the overridden finish, which also raises both
        // MyApplication flags. False is ignored.
        chatRoomVM.errorFlag.observe(this) {
            if (it) {
                finish()
            }
        }



        // alertFlag and liveFlag both act only on true. alertFlag shows the followed image and
        // liveFlag the unfollowed one. Either way updateFollowIcon also makes ivSetting invisible.
        chatRoomVM.alertFlag.observe(this) {
            if (it) {
                updateFollowIcon(true)
            }
        }

        chatRoomVM.liveFlag.observe(this) { newLiveState ->
            if (newLiveState) {
                updateFollowIcon(false)
            }
        }

        // The room part, when present, is forwarded to setRoomInfo, which in turn feeds the
        // roomInfo observer. The role then picks the header icons. Roles 1 and 10 show ivFollow
        // according to followStatus and hide ivSetting. Role 50 only reveals ivSetting. Role 100
        // removes ivFollow and reveals ivSetting. Any other role leaves both icons as they were.
        chatRoomVM.roomData.observe(this) { entity ->
            entity.room?.let { chatRoomVM.setRoomInfo(it) }
            val userStatus = entity.roomUser?.roomUserStatus

            when (userStatus!!.role) {
                1 -> {
                    updateFollowIcon(userStatus.followStatus)
                }

                10 -> {
                    updateFollowIcon(userStatus.followStatus)
                }

                50 -> {
                    mViewBinding.ivSetting.visibility = View.VISIBLE
                }

                100 -> {
                    mViewBinding.ivFollow.visibility = View.GONE
                    mViewBinding.ivSetting.visibility = View.VISIBLE
                }
            }
        }

        // room
        chatRoomVM.roomInfo.observe(this) {
            applyRoomInfo(it)
        }

        // room mic
        chatRoomVM.micQueueMap.observe(this) {
            // The whole queue map is replaced here, while observeMicQueue below delivers changes
            // to single entries.
            mViewBinding.micView.setMicQueue(it)

            // Whether the current user is on a seat is recomputed the same way here, in
            // micSeatList, in onMicEntryChanged and for btnMicView; keep them in step.
            val onSeat = chatRoomVM.findMicEntity(MyApplication.getCurrentUser().id.toString()) != null
            val isOpen = chatRoomVM.isRoomOpen()
            mViewBinding.bottomView.updateMicState(onSeat, isOpen)
        }

        chatRoomVM.observeMicQueue(this) {
            onMicEntryChanged(it)
        }

        chatRoomVM.micSeatList.observe(this) {
            mViewBinding.micView.updateMicSeats(it)

            val onSeat = chatRoomVM.findMicEntity(MyApplication.getCurrentUser().id.toString()) != null
            val isOpen = chatRoomVM.isRoomOpen()
            mViewBinding.bottomView.updateMicState(onSeat, isOpen)
        }

        // chat
        chatRoomVM.chatMessage.observe(this) {
            // The new message is appended at the old size, for example index 12 when 12 messages
            // were shown. notifyItemInserted then triggers the data observer from initView, which
            // decides between auto-scrolling and showing btnNewMessageTip.
            chatRoomAdapter.let { adapter ->
                val latestPosition = adapter.data.size
                adapter.data.add(it)
                adapter.notifyItemInserted(latestPosition)
            }
        }

        // broadcast message
        chatRoomVM.broadcastMessage.observe(this) {
            // Broadcasts without a gift container are ignored. Every gift gets the overlay effect,
            // and only displayType 1 also plays on animPlayerView.
            it.giftContainerEntity?.let { giftEntity ->
                mViewBinding.chatRoomGiftEffects.showGiftEffect(it)
                if (giftEntity.displayType == 1) {
                    mViewBinding.animPlayerView.playAnimation(giftEntity)
                }
            }
        }

        // room online user count
        chatRoomVM.onlineCount.observe(this) {
            mViewBinding.chatRoomRankView.setOnlineCount(it)
        }

        // Only true hides the input. False leaves it as it is.
        chatRoomVM.visibleFlag.observe(this) {
            if (it) {
                mViewBinding.inputView.hideInput()
            }
        }

        // mic volume
        chatRoomVM.scoreMap.observe(this) {
            mViewBinding.micView.setMicVolumes(it)
        }

        // pk start
        chatRoomVM.pkStart.observe(this) {
            // Any non-null value replays the PK animation from the start, because showPkAnimation
            // decodes the asset again each time.
            if (it != null) {
                showPkAnimation()
            }
        }
        // The countdown container is shown for any non-null entity, even one without endTime. The
        // timer starts only when endTime is set, and starting it cancels any previous timer.
        chatRoomVM.pkInfo.observe(this) { pkEntity: PkEntity? ->
            if (pkEntity != null) {
                mViewBinding.pkCountDownTimerContainer.visibility = View.VISIBLE
                if (pkEntity.endTime != null) {
                    val endTime = pkEntity.endTime!!

                    startPkCountdownTimer(endTime)
                }
            }
        }

        // pk end
        chatRoomVM.pkResult.observe(this) {
            // Clears the PK marks from the seats and hides the countdown, then shows the result
            // dialog. pkTimer itself is left running here.
            mViewBinding.micView.clearPk()
            mViewBinding.pkCountDownTimerContainer.visibility = View.GONE
            ChatRoomPkResultDialog().show(supportFragmentManager)
        }

        // invitation confirmation reply
        chatRoomVM.micMessage.observe(this) {
            // Only ChatRoomInviteMicEntity payloads with a non-empty txId open the alert, and
            // anything else is dropped. Cancel declines with that txId. Confirm accepts at once
            // when RECORD_AUDIO is granted. Otherwise confirm parks the txId and requests code 2,
            // and onPermissionGranted replays the acceptance.
            if (it.obj !is ChatRoomInviteMicEntity) {
                return@observe
            }
            val inviteMic: ChatRoomInviteMicEntity = it.obj as ChatRoomInviteMicEntity
            val confirmationId: String? = inviteMic.txId
            if (confirmationId.isNullOrEmpty()) {
                return@observe
            }
            val cancelListener = View.OnClickListener { v: View? ->
                chatRoomVM.respondInviteMic(false, confirmationId)
            }
            val confirmListener = View.OnClickListener { v: View? ->
                if (ContextCompat.checkSelfPermission(
                        this@ChatRoomUI,
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    chatRoomVM.respondInviteMic(
                        true,
                        confirmationId
                    )
                } else {
                    // Stored before the request because the grant arrives later, through
                    // onPermissionGranted, not as a return value.
                    pendingInviteTxId = confirmationId
                    requestPermission(
                        inviteMicPermissionRequestCode,
                        Manifest.permission.RECORD_AUDIO
                    )
                }
            }
            val style = ChatRoomAlertStyleEntity()
            style.setTitle(getString(R.string.a8x))
            style.setContent(getString(R.string.aca))
            style.setCancelText(getString(R.string.`as`))
            style.setConfirmText(getString(R.string.e))
            style.setCancelListener(cancelListener)
            style.setConfirmListener(confirmListener)
            chatRoomVM.alertStyle = style
            ChatRoomAlertDialog().show(supportFragmentManager)
        }

        // user alert
        chatRoomVM.roomStateMessage.observe(this) {
            // The nickname is cut to at most 20 characters: a 25-character name shows its first
            // 20, and an 8-character name is unchanged. A missing user gives an empty name. A
            // missing id makes uid.toString() produce the text "null", which both listeners then
            // pass on. Cancel calls rejectMemberJoin and confirm calls kickUser.
            val oldNickname = it?.roomUser?.user?.nickname ?: ""
            val uid = it?.roomUser?.user?.id

            val reqNickname =
                oldNickname.substring(0, if (oldNickname.length > 20) 20 else oldNickname.length)
            val cancelListener = View.OnClickListener { v -> chatRoomVM.rejectMemberJoin(uid.toString()) }
            val confirmListener = View.OnClickListener { v -> chatRoomVM.kickUser(uid.toString()) }

            val style = ChatRoomAlertStyleEntity()
            style.setTitle(getString(R.string.a8x))
            style.setContent(getString(R.string.acb, reqNickname))
            style.setCancelText(getString(R.string.`as`))
            style.setConfirmText(getString(R.string.e))
            style.setCancelListener(cancelListener)
            style.setConfirmListener(confirmListener)
            chatRoomVM.alertStyle = style
            ChatRoomAlertDialog().show(supportFragmentManager)
        }



        chatRoomVM.observeNotify(this) {
            showInviteAlert(it)
        }

        chatRoomVM.observeUserContainer(this) {
            setInputUser(it)
        }

        // clear message
        chatRoomVM.soundState.observe(this) {
            // Any emission clears the whole message list, whatever the value is.
            chatRoomAdapter.data.clear()
            chatRoomAdapter.notifyDataSetChanged()
        }

        // Keeps the badge live. initInputAndUnreadCount sets the starting value from the bus
        // before any emission arrives here.
        LiveDataBus.with("TotalUnreadMessageCount", Int::class.java).observe(this) {
            mViewBinding.bottomView.setUnreadCount(it!!)
        }

        // 弹窗观察者（菜单、用户信息、管理菜单、房间信息、在线用户列表）
        bindDialogObservers()
    }

    /**
     * 绑定弹窗观察者
     */
    private fun bindDialogObservers() {
        // 菜单弹窗
        chatRoomVM.observeMenuDialog(this) { show ->
            toggleMenuDialog(show)
        }
        
        // 用户信息弹窗
        chatRoomVM.observeUserInfoDialog(this) { userId ->
            toggleUserInfoDialog(userId)
        }
        
        // 管理菜单弹窗
        chatRoomVM.observeManagerMenuDialog(this) { user ->
            toggleManagerMenuDialog(user)
        }
        
        // 房间信息弹窗
        chatRoomVM.observeRoomInfoDialog(this) { show ->
            toggleInfoDialog(show)
        }
        
        // 在线用户弹窗
        chatRoomVM.observeOnlineUserDialog(this) { show ->
            toggleOnlineUserDialog(show)
        }
    }


    /**
     * A true value always creates a new dialog instance. False looks up a fragment tagged with the
     * class's simple name and dismisses it only if it has the matching type; when none is found,
     * nothing happens. The other toggle methods below follow the same pattern.
     */
    private fun toggleMenuDialog(show: Boolean) {
        if (show) {
            ChatRoomMenuDialog().show(supportFragmentManager)
        } else {
            val fragment =
                supportFragmentManager.findFragmentByTag(ChatRoomMenuDialog::class.simpleName)
            if (fragment is ChatRoomMenuDialog) {
                fragment.dismissAllowingStateLoss()
            }
        }
    }

    private fun toggleInfoDialog(show: Boolean) {
        if (show) {
            ChatRoomInfoDialog().show(supportFragmentManager)
        } else {
            val fragment =
                supportFragmentManager.findFragmentByTag(ChatRoomInfoDialog::class.simpleName)
            if (fragment is ChatRoomInfoDialog) {
                fragment.dismissAllowingStateLoss()
            }
        }
    }

    private fun toggleOnlineUserDialog(show: Boolean) {
        if (show) {
            ChatRoomOnlineUserListDialog().show(supportFragmentManager)
        } else {
            val fragment =
                supportFragmentManager.findFragmentByTag(ChatRoomOnlineUserListDialog::class.simpleName)
            if (fragment is ChatRoomOnlineUserListDialog) {
                fragment.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * A null or empty id means dismiss. Any other id, such as "42", opens a new user info dialog
     * for that id.
     */
    private fun toggleUserInfoDialog(userId: String?) {
        if (!userId.isNullOrEmpty()) {
            ChatRoomUserInfoDialog().withUserId(userId).show(supportFragmentManager)
        } else {
            val fragment =
                supportFragmentManager.findFragmentByTag(ChatRoomUserInfoDialog::class.simpleName)
            if (fragment is ChatRoomUserInfoDialog) {
                fragment.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * A null user dismisses the menu. A non-null user opens a new one bound to that user.
     */
    private fun toggleManagerMenuDialog(user: ChatRoomUserContainerEntity?) {
        if (user != null) {
            ChatRoomManagerMenuDialog().withUser(user).show(supportFragmentManager)
        } else {
            val fragment =
                supportFragmentManager.findFragmentByTag(ChatRoomManagerMenuDialog::class.simpleName)
            if (fragment is ChatRoomManagerMenuDialog) {
                fragment.dismissAllowingStateLoss()
            }
        }
    }


    /**
     * The pending seat index and txId are kept on denial. The next request of the same kind
     * overwrites them.
     */
    override fun onPermissionDenied(requestCode: Int, perms: Array<String?>) {
        super.onPermissionDenied(requestCode, perms)
        if (requestCode == micPermissionRequestCode || requestCode == inviteMicPermissionRequestCode) {
            ToastUtils.showShort(getString(R.string.ack))
        }
    }

    /**
     * Code 1 takes the seat saved in pendingMicPosition. Code 2 accepts the saved invitation only
     * if a txId was parked. pendingInviteTxId is not cleared afterwards.
     */
    override fun onPermissionGranted(requestCode: Int, perms: Array<String?>) {
        super.onPermissionGranted(requestCode, perms)
        if (requestCode == micPermissionRequestCode) {
            chatRoomVM.takeMicSeat(pendingMicPosition)
        } else if (requestCode == inviteMicPermissionRequestCode) {
            if (pendingInviteTxId != null) {
                chatRoomVM.respondInviteMic(true, pendingInviteTxId!!)
            }
        }
    }


    /** The seat menu's "Take seat" runs the same RECORD_AUDIO flow as an empty-seat tap. */
    fun takeMicSeatWithPermission(position: Int) {
        // This is the same check-then-request flow as the empty-seat branch in initMicView, and it
        // shares pendingMicPosition and request code 1 with it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            chatRoomVM.takeMicSeat(position)
        } else {
            pendingMicPosition = position
            requestPermission(micPermissionRequestCode, Manifest.permission.RECORD_AUDIO)
        }
    }

    /**
     * The bottom bar buttons and the input's send button all report to onClick, so their cases
     * must stay in that method's when. The keyboard height goes to the input view until onDestroy
     * unregisters the listener. The starting unread count is the bus's current value, defaulting
     * to 0 when nothing has been posted yet.
     */
    private fun initInputAndUnreadCount() {
        mViewBinding.bottomView.setButtonClickListener(this)

        KeyboardUtils.registerSoftInputChangedListener(this) { height: Int ->
            mViewBinding.inputView.onKeyboardHeightChanged(
                height
            )
        }

        mViewBinding.inputView.setBtnSendOnClickListener(this)

        // 未读消息
        val unreadCount =
            LiveDataBus.with("TotalUnreadMessageCount", Int::class.java).value ?: 0
        mViewBinding.bottomView.setUnreadCount(unreadCount)
    }

    /**
     * Seat clicks follow two branches. An occupied seat (state and user both found) opens a
     * leave-seat confirmation for the current user, the seat menu for managers, or the user info
     * dialog for everyone else. An empty seat, or one with no user, opens the seat menu for
     * managers. Other users take the seat only when MicSeatHelper.canTakeSeat allows it, going
     * through the RECORD_AUDIO check first.
     */
    private fun initMicView() {
        mViewBinding.micView.setOnItemClickListener(object : BaseBindingAdapter.OnItemClickListener<MicItemBinding, Int>() {
            override fun onItemClick(
                view: View,
                position: Int,
                adapterPosition: Int,
                binding: MicItemBinding
            ) {
                // 麦位
                val state = chatRoomVM.getMicQueueEntity(position)
                // 用户
                val user = chatRoomVM.getMicUserContainer(position)
                if (state != null && user != null) {
                    run {
                        val uid = user.user?.id
                        if (uid == MyApplication.getCurrentUser().id) {
                            // 自己
                            ConfirmDialog.Builder()
                                .setTitle(getString(R.string.a8x))
                                .setContent(getString(R.string.ac_))
                                .setNegativeButton(getString(R.string.a2u))
                                .setPositiveButton(getString(R.string.a36)) { dialog ->
                                    chatRoomVM.leaveMic()
                                    dialog.dismissAllowingStateLoss()
                                }
                                .build()
                                .show(supportFragmentManager)
                        } else {
                            if (chatRoomVM.canManage()) {
                                // 管理员
                                ChatRoomMicMenuDialog().withPosition(position)
                                    .show(supportFragmentManager)
                            } else {
                                // A user without an id is passed as the text "null".
                                ChatRoomUserInfoDialog().withUserId(user.user?.id?.toString() ?: "null")
                                    .show(supportFragmentManager)
                            }
                        }
                        // This return leaves onItemClick itself, not just the run block.
                        return
                    }
                } else {
                    // 普通用户或者游客的麦位管理
                    if (chatRoomVM.canManage()) {
                        // 管理员
                        ChatRoomMicMenuDialog().withPosition(position)
                            .show(supportFragmentManager)
                    } else {
                        // 游客或者成员没有上麦
                        if (MicSeatHelper.canTakeSeat(state)) {
                            val hasPermission = ContextCompat.checkSelfPermission(
                                this@ChatRoomUI,
                                Manifest.permission.RECORD_AUDIO
                            ) == PackageManager.PERMISSION_GRANTED
                            if (hasPermission) {
                                chatRoomVM.takeMicSeat(position)
                            } else {
                                pendingMicPosition = position
                                requestPermission(
                                    micPermissionRequestCode,
                                    Manifest.permission.RECORD_AUDIO
                                )
                            }
                        }


                        return
                    }
                }
            }
        })
    }

    /**
     * The asset is parsed on every call and the result is set on pkSvga. onError is empty, so a
     * failed parse leaves pkSvga as it was.
     */
    private fun showPkAnimation() {
        val parser = SVGAParser(this)
        parser.decodeFromAssets("pk.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                mViewBinding.pkSvga.setImageDrawable(drawable)
                mViewBinding.pkSvga.startAnimation()
            }

            override fun onError() {}
        })
    }

    /**
     * Jumps to the last index with offset 0 at once; with 30 messages that is index 29. The helper
     * then scrolls again 200 ms later, once the item can be found and measured.
     */
    private fun scrollToBottom() {
        val layoutManager = mViewBinding.chatMsgRecyclerView.layoutManager
        layoutManager as LinearLayoutManager
        val latestPosition = chatRoomAdapter.itemCount - 1
        layoutManager.scrollToPositionWithOffset(latestPosition, 0)

        mViewBinding.chatMsgRecyclerView.postDelayed(
            {
                scrollToPositionWithOffset(
                    layoutManager, latestPosition
                )
            }, 200
        )
    }

    /**
     * A null or empty bgImage leaves ivBg unchanged. Otherwise the image loads with R.mipmap.b0 as
     * placeholder. The room id is shown with an "ID: " prefix.
     */
    private fun applyRoomInfo(roomInfo: RoomInfoEntity) {
        if (roomInfo.bgImage == null || roomInfo.bgImage!!.isEmpty()) {

        } else {
            ImageLoader.load(
                this,
                roomInfo.bgImage,
                mViewBinding.ivBg,
                R.mipmap.b0
            )
        }

        mViewBinding.micView.setMicType(roomInfo.micType)

        // room cover and id
        ImageLoader.loadRounded(this, roomInfo.icon, mViewBinding.ivCover, 0, 5)
        mViewBinding.tvRoomName.text = roomInfo.name
        mViewBinding.tvRoomId.text = "ID: " + roomInfo.cuteId
    }

    /**
     * Holds at most one timer. startPkCountdownTimer replaces it and cancelPkCountdown, called
     * from onDestroy, clears it.
     */
    private var pkTimer: CountDownTimer? = null

    /**
     * Local time is shifted by the server offset so it can be compared with the server's endTime.
     * Example: with endTime 1,000,000 and an adjusted now of 940,000, a 60,000 ms timer ticks
     * every second. When now is past endTime, the method returns and any running timer is left
     * untouched.
     */
    private fun startPkCountdownTimer(endTime: Long) {
        val currentTime =
            System.currentTimeMillis() + ChatRoomManager.instance().serverTimeOffset()

        if (currentTime > endTime) {
            // 倒计时已经结束
            return
        }

        val initRemainingMilliseconds = endTime - currentTime

        pkTimer?.apply {
            cancel()
        }

        // onFinish hides the countdown container.
        pkTimer = object : CountDownTimer(initRemainingMilliseconds, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                try {
                    runOnUiThread {
                        updatePkCountdownText(millisUntilFinished)
                    }
                } catch (e: Exception) {

                }
            }

            override fun onFinish() {
                mViewBinding.pkCountDownTimerContainer.visibility = View.GONE
            }
        }.apply {
            start()
        }
    }

    /**
     * Whole seconds are split into minutes and seconds and each is padded to two digits. Example:
     * 125,400 ms is 125 s, shown as "02:05". Minutes are not capped, so 6,000,000 ms shows as
     * "100:00".
     */
    private fun updatePkCountdownText(millisUntilFinished: Long) {
        val seconds = millisUntilFinished / 1000
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60

        val minuteString =
            if (minutes < 10) "0$minutes" else minutes.toString()

        val secondString =
            if (remainingSeconds < 10) "0$remainingSeconds" else remainingSeconds.toString()

        mViewBinding.tvPkCountDownTimer.text = "$minuteString:$secondString"
    }

    private fun cancelPkCountdown() {
        pkTimer?.cancel()
        pkTimer = null
    }


    /**
     * Always reveals ivFollow and sets ivSetting to INVISIBLE, which keeps its layout space. Role
     * 100's GONE is therefore undone whenever this runs later.
     */
    private fun updateFollowIcon(isFollowed: Boolean) {
        mViewBinding.ivFollow.visibility = View.VISIBLE
        mViewBinding.ivSetting.visibility = View.INVISIBLE

        if (isFollowed) {
            mViewBinding.ivFollow.setImageResource(R.mipmap.dy)
        } else {
            mViewBinding.ivFollow.setImageResource(R.mipmap.dx)
        }
    }


    /**
     * Both flags are raised after super.finish, and initView lowers them again the next time this
     * screen starts.
     */
    override fun finish() {
        super.finish()

        MyApplication.getInstance().chatRoomClosed = true
        MyApplication.getInstance().chatRoomFinished = true
    }


    /**
     * Keeps the screen on while the room is shown. The room header is pushed below the status bar
     * by the bar height plus 10 dp; for example, 72 px plus 30 px at density 3 gives 102 px.
     */
    override fun initView() {
        super.initView()

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        MyApplication.getInstance().chatRoomFinished = false

        MyApplication.getInstance().chatRoomClosed = false

        BarUtils.setStatusBarLightMode(this, false)
        (mViewBinding.itemRoomInfo.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            BarUtils.getStatusBarHeight() + SizeUtils.dp2px(10f)


        // room info
        val roomEntity: ChatRoomEntity? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 and above use the typed getParcelableExtra, while older versions cast the
            // untyped result. Either way the "key_data" extra must be a non-null ChatRoomEntity
            // before the next line runs.
            intent.getParcelableExtra("key_data", ChatRoomEntity::class.java)
        } else {
            intent.getParcelableExtra("key_data") as? ChatRoomEntity
        }
        chatRoomVM.applyChatRoomEntity(roomEntity!!, getString(R.string.ac1))

        // Back presses do not finish the activity directly. They ask the view model to leave the
        // room.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                chatRoomVM.leaveRoom()
            }
        })

        // room message
        chatRoomAdapter = ChatRoomMessageAdapter()
        // Seeded with the messages ChatRoomManager already holds, before any new chatMessage value
        // is appended.
        chatRoomAdapter.data.addAll(ChatRoomManager.instance().messages())
        chatRoomAdapter.setOnItemClickListener(object : ChatRoomMessageAdapter.OnMessageClickListener() {
            override fun onItemClick(
                v: BaseViewBinding,
                view: View,
                position: Int,
                entity: ChatRoomMessageEntity
            ) {
                // Only message types 2 and 1102 respond to taps, and then only when the sender has
                // an id. All other types ignore the tap.
                when (entity.type) {
                    2, 1102 -> {
                        // chat
                        val uid = entity.roomUser?.user?.id
                        if (uid != null) {
                            ChatRoomUserInfoDialog().withUserId(uid.toString()).show(supportFragmentManager)
                        }
                    }
                }
            }
        })
        val messageLayoutManager =
            LinearLayoutManager(this).apply {
                // stackFromEnd keeps a short list anchored at the bottom of the view.
                stackFromEnd = true
            }
        // After an insert, the list auto-scrolls when the last visible index is within two of the
        // newest index; otherwise the tip is shown. Example: 50 messages sit at indexes 0 to 49
        // and a 51st arrives at index 50. Last visible 49 gives 49 ≥ 48, so it scrolls. Last
        // visible 47 shows the tip instead. With nothing visible the index is -1, and on an empty
        // list that still scrolls.
        chatRoomAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                val latestPosition = messageLayoutManager.itemCount - 1
                val lastVisibleItemPosition =
                    messageLayoutManager.findLastVisibleItemPosition()
                if (lastVisibleItemPosition >= latestPosition - 2) {
                    // 滚动到底部
                    scrollToBottom()
                } else {
                    // 显示新消息提示
                    mViewBinding.btnNewMessageTip.visibility = View.VISIBLE

                }
            }
        })


        mViewBinding.chatMsgRecyclerView.layoutManager = messageLayoutManager
        mViewBinding.chatMsgRecyclerView.adapter = chatRoomAdapter
        mViewBinding.chatMsgRecyclerView.addItemDecoration(SpaceItemDecoration().setSpace(8f))


        // 监听滚动到底部，隐藏新消息提示
        mViewBinding.chatMsgRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // On any scroll-state change, the tip is hidden once the list cannot scroll further
            // down, meaning it is at the bottom.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 滚动到底部后进行新消息提示按钮的隐藏操作
                if (mViewBinding.btnNewMessageTip.visibility == View.VISIBLE
                    && !mViewBinding.chatMsgRecyclerView.canScrollVertically(1)
                ) {
                    mViewBinding.btnNewMessageTip.visibility = View.GONE
                }
            }
        })

        // 点击事件注册
        mViewBinding.ivFollow.setThrottleClickListener(this)
        // These header views use throttled listeners, while the bottom bar and input buttons
        // register plain ones in initInputAndUnreadCount.
        mViewBinding.ivExit.setThrottleClickListener(this)
        mViewBinding.ivSetting.setThrottleClickListener(this)
        mViewBinding.btnNewMessageTip.setThrottleClickListener(this)
        mViewBinding.ivIntroduce.setThrottleClickListener(this)
        mViewBinding.chatRoomRankView.setThrottleClickListener(this)
        mViewBinding.pkCountDownTimerContainer.setThrottleClickListener(this)
        mViewBinding.itemRoomInfo.setThrottleClickListener(this)
        mViewBinding.ivOnlineUserList.setThrottleClickListener(this)

        // mic
        initMicView()
        // input & unread
        initInputAndUnreadCount()
    }

    /**
     * Stops the PK timer, drops the keyboard listener and releases the animation player, so none
     * of them outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelPkCountdown()
        KeyboardUtils.unregisterSoftInputChangedListener(window)

        mViewBinding.animPlayerView.release()
    }

    /**
     * Gift effects and the animation player are paused whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        mViewBinding.chatRoomGiftEffects.pauseEffects()
        mViewBinding.animPlayerView.pause()
    }

    /**
     * Dispatches by view identity, so a view registered without a case here falls through to the
     * empty else.
     */
    override fun onClick(v: View) {
        when (v) {
            mViewBinding.ivFollow -> {
                // Owners and users without a status get no reaction. Otherwise the follow state
                // flips: a current followStatus of true calls unfollow, and false calls follow.
                if (chatRoomVM.isOwner()) {
                    return
                }
                // 关注
                if (chatRoomVM.currentUserStatus() == null) return
                val follow = !chatRoomVM.currentUserStatus()!!.followStatus
                if (follow) {
                    chatRoomVM.follow()
                } else {
                    chatRoomVM.unfollow()
                }
            }

            mViewBinding.btnNewMessageTip -> {
                // 隐藏新消息提示
                mViewBinding.btnNewMessageTip.visibility = View.GONE
                // 滚动到底部
                scrollToBottom()
            }

            mViewBinding.ivSetting -> {
                // 设置
                showFragment(ChatRoomSettingFm())
            }

            mViewBinding.itemRoomInfo -> {
                // 房间信息 弹窗
                chatRoomVM.openRoomInfo()
            }

            // Managers edit the intro in EditNameDialog, prefilled with the current intro, and
            // confirming sends the new text to modifyChatRoomIntro. Everyone else gets the
            // read-only introduction dialog.
            mViewBinding.ivIntroduce -> {
                // 房间介绍
                if (chatRoomVM.canManage()) {
                    // 管理员
                    val dialog = EditNameDialog()
                    dialog.onConfirm = { newName ->
                        chatRoomVM.modifyChatRoomIntro(newName)
                    }
                    dialog.withContent(chatRoomVM.getRoomInfo().intro)
                    dialog.show(supportFragmentManager)
                } else {
                    // 游客或者成员
                    ChatRoomIntroduceDialog().show(supportFragmentManager)
                }
            }

            mViewBinding.chatRoomRankView -> {
                // 房间积分
                ChatroomScoreDialog().show(supportFragmentManager)
            }

            mViewBinding.ivOnlineUserList -> {
                // 在线用户列表
                chatRoomVM.openOnlineUsers()
            }

            mViewBinding.bottomView.btnMessageView -> {
                // 消息列表
                ChatroomConversationListDialog().show(supportFragmentManager)
            }

            // Flips the room's open state: true is sent as false and false as true. The bottom bar
            // is redrawn at once with the new value instead of waiting for the mic observers.
            mViewBinding.bottomView.btnMicView -> {
                val open: Boolean = !chatRoomVM.isRoomOpen()

                chatRoomVM.setMemberJoinEnabled(open)

                val onSeat = chatRoomVM.findMicEntity(MyApplication.getCurrentUser().id.toString()) != null
                mViewBinding.bottomView.updateMicState(onSeat, open)
            }

            mViewBinding.ivExit -> {
                // 离开房间
                LeaveRoomDialog().show(supportFragmentManager)
            }

            // The input opens only while the view model reports a connection. Otherwise a toast is
            // shown.
            mViewBinding.bottomView.btnSendView -> {
                // 文本消息
                if (chatRoomVM.isConnected()) {
                    mViewBinding.inputView.showInput()
                } else {
                    ToastUtils.showShort(getString(R.string.acd))
                }
            }

            mViewBinding.bottomView.giftView -> {
                // 赠送礼物
                ChatRoomGiftDialog().show(supportFragmentManager)
            }

            // Sends whatever text the input view currently holds.
            mViewBinding.inputView.btnSendView -> {
                // 发送文本消息
                chatRoomVM.sendChatMessage(mViewBinding.inputView.content)
            }

            mViewBinding.pkCountDownTimerContainer -> {
                ChatRoomPkDetailDialog().show(supportFragmentManager)
            }

            mViewBinding.bottomView.btnMenuView -> {
                chatRoomVM.openMenu()
            }


            else -> {}
        }
    }
}
