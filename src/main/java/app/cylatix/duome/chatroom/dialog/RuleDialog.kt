package app.cylatix.duome.chatroom.dialog

import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.Gravity
import android.view.ViewGroup
import app.cylatix.pro.R
import base.BaseDialogFragment
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import databinding.RuleDialogBinding

class RuleDialog : BaseDialogFragment<RuleDialogBinding>() {
    override fun getContentWidth(): Int {
        // Width is the screen width less 38dp.
        return ScreenUtils.getScreenWidth() - SizeUtils.dp2px(38f)
    }

    override fun setupViews() {
        super.setupViews()
        val spannableString = SpannableString(getString(R.string.ab5))
        // The first line starts at 0 and every later line is indented by 17dp, across the
        // whole text.
        spannableString.setSpan(LeadingMarginSpan.Standard(0, SizeUtils.dp2px(17f)), 0, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        mViewBinding.tvContent.text = spannableString
    }

    override fun getGravity(): Int = Gravity.CENTER

    override fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT
}
