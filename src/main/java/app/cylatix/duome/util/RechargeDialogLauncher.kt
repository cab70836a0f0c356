/*
 * Creates a billing order through Billing.createOrder with the argument 100, asks Billing whether
 * that order is paid, and shows the outcome in a ConfirmDialog. show builds the result entity and
 * hands it to showResult, which does all of the display work.
 */
package app.cylatix.duome.util

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.cylatix.duome.dialog.ConfirmDialog
import app.cylatix.duome.entity.RechargeDialogResultEntity
import app.cylatix.pro.R
import com.blankj.utilcode.util.StringUtils
import stubs.billing.Billing

object RechargeDialogLauncher {

    fun show(context: Context, fm: FragmentManager, type: Int, params: String) {
        val orderId = Billing.createOrder(100)
        val result = RechargeDialogResultEntity(orderId, Billing.isPaid(orderId))
        showResult(result, fm)
    }

    fun showResult(entity: RechargeDialogResultEntity, fm: FragmentManager) {
        // The paid flag alone picks the paid or unpaid string resource, and the order id fills
        // that string's format placeholder.
        val text = StringUtils.getString(if (entity.paid) R.string.recharge_paid else R.string.recharge_unpaid, entity.orderId)
        ConfirmDialog.Builder().setContent(text).build().showDialog(fm)
    }
}
