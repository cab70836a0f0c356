/*
 * Shows a daily check-in dialog backed by RechargeSignInVM. Setup wires the buttons and bus
 * observer, fixes the progress range, and then asks the view model to load the sign-in config. The
 * config observer fills the grid, the milestone texts and the progress bar, and calls signIn when
 * today's check-in is open. The sign-in result observer stores the time, opens
 * RechargeSignInDialog, posts a timer event and dismisses this dialog.
 */
package app.cylatix.duome.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import app.cylatix.duome.bus.LiveDataBus
import app.cylatix.duome.entity.RechargeDialogResultEntity
import app.cylatix.duome.mvvm.vm.RechargeSignInVM
import app.cylatix.duome.util.RechargeDialogLauncher
import viewext.SpaceItemDecoration
import viewext.setThrottleClickListener
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import adapter.SignInAdapter
import config.SpConfig
import ext.setListData
import base.BaseDialogFragment
import databinding.DialogSignInBinding

class SignInDialog : BaseDialogFragment<DialogSignInBinding>() {

    private val viewModel by viewModels<RechargeSignInVM>()
    private lateinit var mAdapter: SignInAdapter

    /**
     * Progress is in pixels: it starts at half of 87dp, moves 85dp per milestone reached, and its
     * maximum is 302dp.
     */
    private val progressStart = SizeUtils.dp2px(87f) / 2
    private val progressStep = SizeUtils.dp2px(85f)
    private val progressMax = SizeUtils.dp2px(302f)

    override fun initView() {
        super.initView()
        SPUtils.getInstance(SpConfig.getSpName()).put("recharge_check_in_prompt", false)
        mViewBinding.ivClose.setThrottleClickListener(this::onCloseClick)
        mAdapter = SignInAdapter()
        val layoutManager = GridLayoutManager(requireContext(), 4)
        mViewBinding.recyclerView.layoutManager = layoutManager
        mViewBinding.recyclerView.adapter = mAdapter
        layoutManager.spanSizeLookup = SignInSpanSizeLookup()
        mViewBinding.recyclerView.addItemDecoration(SpaceItemDecoration().withSpacing(12f, 12f))

        mViewBinding.btnRecharge.setThrottleClickListener(this::onRechargeClick)
        LiveDataBus.with("recharge_dialog_result", RechargeDialogResultEntity::class.java).observe(this, {
            RechargeDialogLauncher.showResult(it, childFragmentManager)
        })

        viewModel.signInConfigLiveData().observe(this, {
            // Clamps todayIndex to the list size so subList cannot overrun. For example,
            // todayIndex 9 with 7 entries shows all 7.
            val index = if (it!!.todayIndex < it.checkInList!!.size) it.todayIndex else it.checkInList!!.size
            val list = it.checkInList!!.subList(0, index).toMutableList()
            mAdapter.setData(list)
            // When check-in is allowed overall but not today, a 1 is appended to the adapter data.
            // If the data is empty, a new list holding just 1 is created.
            if (it.canCheckIn && !it.todayCanCheckIn) {
                if (mAdapter.getData().isNullOrEmpty()) {
                    mAdapter.setData(mutableListOf(1))
                } else {
                    mAdapter.getData()!!.add(1)
                }
            }

            mAdapter.setListData(it.dailyAwardList?.toMutableList())

            // Texts and progress are updated only when there are exactly three milestones.
            // Otherwise the bar keeps its current value, which starts at progressStart.
            if (it.milestoneAwardList.size == 3) {
                val p1 = it.milestoneAwardList[0]
                mViewBinding.run {
                    tvAward1.text = p1.awardAmount
                }
                val p2 = it.milestoneAwardList[1]
                mViewBinding.run {
                    tvAward2.text = p2.awardAmount
                }
                val p3 = it.milestoneAwardList[2]
                mViewBinding.run {
                    tvAward3.text = p3.awardAmount
                }
                // Number of milestones reached decides where the progress bar stops
                val node = when {
                    it.checkInDayCount >= p3.day -> {
                        3
                    }
                    it.checkInDayCount >= p2.day -> {
                        2
                    }
                    it.checkInDayCount >= p1.day -> {
                        1
                    }
                    else -> {
                        0
                    }
                }
                if (node == 3) {
                    mViewBinding.taskProgress.progress = mViewBinding.taskProgress.maxValue
                } else {
                    // For node 1 the bar stops at progressStart + progressStep, which is half of
                    // 87dp plus 85dp in pixels.
                    mViewBinding.taskProgress.progress = progressStart + (progressStep * node)
                }
            }
            mViewBinding.rechargeView.visibility = if (it.canCheckIn) View.GONE else View.VISIBLE
            // The sign-in starts automatically. Its result reaches the observer registered below.
            if (it.canCheckIn && it.todayCanCheckIn) {
                viewModel.signIn()
            }
        })
        // The range and starting value are set before loadSignInConfig runs, so the config
        // observer overwrites them afterwards.
        mViewBinding.taskProgress.maxValue = progressMax
        mViewBinding.taskProgress.progress = progressStart
        viewModel.signInResultLiveData().observe(this, {
            SPUtils.getInstance(SpConfig.getSpName()).put("recharge_check_in_time", System.currentTimeMillis())
            // The dialog is shown on the activity's fragment manager because this dialog is
            // dismissed on the next lines.
            RechargeSignInDialog().setSignInData(it).showDialog(requireActivity().supportFragmentManager)
            LiveDataBus.with("start_buy_vip_timer").postValue(true)
            dismiss()
        })
        viewModel.loadSignInConfig()
    }

    override fun getLayoutWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onRechargeClick(view: View) {
        // Opens the recharge flow with 0 and the "from=payCheckIn" tag, then closes this dialog.
        RechargeDialogLauncher.show(requireContext(), requireActivity().supportFragmentManager, 0, "from=payCheckIn")
        dismiss()
    }

}
