/*
 * Shows a bottom-anchored dialog with three score pages, one each for the day, week and month
 * periods, held in a ViewPager2. setupViews builds one FmChatroomScore per index, passes each its
 * period name through buildParams, and hands them to ScorePagerAdapter in index order. The radio
 * group and the pager keep each other in step: checking a button moves the pager, and selecting a
 * page checks the matching button. A close icon dismisses the dialog, and a rule icon opens
 * RuleDialog as a child dialog.
 */
package app.cylatix.duome.chatroom.dialog

import adapter.ScorePagerAdapter
import android.view.Gravity
import app.cylatix.duome.chatroom.entity.ChatroomScoreFmParams
import app.cylatix.duome.chatroom.fm.FmChatroomScore
import com.blankj.utilcode.util.SizeUtils
import androidx.viewpager2.widget.ViewPager2
import base.BaseDialogFragment
import databinding.ChatroomScoreBinding

class ChatroomScoreDialog : BaseDialogFragment<ChatroomScoreBinding>() {
    /**
     * These are both page positions and the order of fragments; the radio mapping, page callback
     * and toPeriodName all rely on them matching.
     */
    private val dayIndex = 0
    private val weekIndex = 1
    private val monthIndex = 2

    override fun setupViews() {
        super.setupViews()
        val fragments = arrayListOf(
            FmChatroomScore.newInstance(buildParams(dayIndex)),
            FmChatroomScore.newInstance(buildParams(weekIndex)),
            FmChatroomScore.newInstance(buildParams(monthIndex)),
        )
        val adapter = ScorePagerAdapter(this, fragments)
        mViewBinding.rgTimeSpan.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                mViewBinding.rbDay.id -> mViewBinding.vp.currentItem = dayIndex
                mViewBinding.rbWeek.id -> mViewBinding.vp.currentItem = weekIndex
                mViewBinding.rbMonth.id -> mViewBinding.vp.currentItem = monthIndex
            }
        }
        mViewBinding.ivClose.setOnClickListener {
            // Allowing state loss lets the close tap dismiss the dialog even after the host's
            // state has been saved, where a plain dismiss would throw.
            dismissAllowingStateLoss()
        }
        mViewBinding.ivRule.setOnClickListener {
            val dialog = RuleDialog()
            dialog.show(childFragmentManager)
        }
        with(mViewBinding.vp) {
            this.adapter = adapter
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    when (position) {
                        dayIndex -> mViewBinding.rgTimeSpan.check(mViewBinding.rbDay.id)
                        weekIndex -> mViewBinding.rgTimeSpan.check(mViewBinding.rbWeek.id)
                        monthIndex -> mViewBinding.rgTimeSpan.check(mViewBinding.rbMonth.id)
                    }
                }
            })
        }
    }

    private fun buildParams(index: Int): ChatroomScoreFmParams {
        val res = ChatroomScoreFmParams()
        res.setPeriod(index.toPeriodName())
        return res
    }

    private fun Int.toPeriodName(): String {
        // Only 0 and 1 are tested, so every other value falls through to "month", for example
        // monthIndex 2.
        return if (this == dayIndex) "day" else if (this == weekIndex) "week" else "month"
    }

    override fun getGravity(): Int = Gravity.BOTTOM

    /**
     * The fixed height of 609dp is converted to pixels for the current screen density.
     */
    override fun getDialogHeight(): Int = SizeUtils.dp2px(609f)
}
