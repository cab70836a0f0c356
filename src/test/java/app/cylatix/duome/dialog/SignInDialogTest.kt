/*
 * Shows SignInDialog in a bare FragmentActivity against the stub server, and each test picks a
 * user id whose server-side state gives its case. open must run first, since it starts the server,
 * sets the user and sets fm. loaded then waits until an award text appears, which shows the config
 * has been applied. dayCount reads checkInDayCount from the server itself, so the tests do not
 * rely on what the dialog displays.
 */
package app.cylatix.duome.dialog

import adapter.SignInAdapter
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.cylatix.duome.idle
import app.cylatix.duome.mvvm.vm.SignInApi
import app.cylatix.duome.network.ApiClient
import app.cylatix.duome.startServer
import app.cylatix.duome.waitUntil
import app.cylatix.duome.windowTexts
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.duome.app.mvp.application.MyApplication
import com.duome.app.mvp.bean.UserBean
import config.SpConfig
import databinding.DialogSignInBinding
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInDialogTest {
    private lateinit var fm: FragmentManager

    private fun open(userId: Long) {
        startServer()
        MyApplication.userInfo = UserBean().apply { id = userId }
        // setup() takes the activity to the resumed state, so the dialog can be shown through its
        // fragment manager.
        fm = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        SignInDialog().show(fm)
        idle()
    }

    /**
     * Gives null once the dialog is dismissed, which is how the tests detect that it has closed.
     */
    private fun dialog() = fm.findFragmentByTag("SignInDialog")

    private fun loaded(userId: Long) = open(userId).let {
        // bind wraps the dialog's existing view rather than inflating a new one, so the checks
        // read the views the dialog shows.
        DialogSignInBinding.bind(dialog()!!.requireView()).also { waitUntil { it.tvAward1.text.isNotEmpty() } }
    }

    private fun dayCount() = runBlocking { ApiClient.retrofit.create(SignInApi::class.java).getConfig() }.data!!.checkInDayCount

    @Test
    fun todaySignsInOnceAndCloses() {
        val start = System.currentTimeMillis()
        open(1001)
        waitUntil { dialog() == null }
        assertTrue("Day 1 signed in: +10 coins" in windowTexts())
        // The stored time must not be earlier than the test's start, which shows it was written
        // during this sign-in.
        assertTrue(SPUtils.getInstance(SpConfig.getSpName()).getLong("recharge_check_in_time") >= start)
        assertEquals(1, dayCount())
    }

    @Test
    fun notTodayAddsEntrySignsNothing() {
        val b = loaded(1002)
        assertEquals(listOf(1, 0, 1, 1), (b.recyclerView.adapter as SignInAdapter).getData())
        assertTrue("Day 4 ✓\n+40" in windowTexts())
        // Three of the four days in the list are marked 1, which matches the server's count of 3.
        assertEquals(3, dayCount())
        assertTrue(dialog()!!.isAdded)
    }

    @Test
    fun progressStopsAtMilestoneReached() {
        // For 1002 the bar stops at half of an 87 dp step plus 85 dp, short of its end, while 1003
        // fills it to maxValue.
        assertEquals(SizeUtils.dp2px(87f) / 2 + SizeUtils.dp2px(85f), loaded(1002).taskProgress.progress)
        val full = loaded(1003).taskProgress
        assertEquals(full.maxValue, full.progress)
    }

    @Test
    fun lockedRechargeShowsUnpaidResult() {
        val b = loaded(1004)
        assertTrue(b.rechargeView.isShown)
        b.btnRecharge.performClick()
        idle()
        assertNull(dialog())
        // Exactly one unpaid message is shown, and confirming with OK must remove it.
        assertEquals(1, windowTexts().count { it.endsWith(" is not paid") })
        (fm.findFragmentByTag("ConfirmDialog") as ConfirmDialog).mViewBinding.btnConfirm.run { assertEquals("OK", text); performClick() }
        idle()
        assertTrue(windowTexts().none { it.endsWith(" is not paid") })
    }

    @Test
    fun closeDismisses() {
        loaded(1002).ivClose.performClick()
        idle()
        assertNull(dialog())
    }
}
