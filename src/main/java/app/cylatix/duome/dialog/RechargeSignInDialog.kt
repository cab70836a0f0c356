/*
 * A text dialog announcing a sign-in award from its day and amount; setSignInData must be called
 * before the view is set up, or reading result throws.
 */
package app.cylatix.duome.dialog

import app.cylatix.duome.chatroom.dialog.TextDialog
import app.cylatix.duome.mvvm.vm.SignInAwardEntity
import app.cylatix.pro.R

class RechargeSignInDialog : TextDialog() {

    private lateinit var result: SignInAwardEntity

    fun setSignInData(result: SignInAwardEntity) = apply { this.result = result }

    override fun setupViews() {
        super.setupViews()
        fill(getString(R.string.sign_in_title), getString(R.string.sign_in_awarded, result.day, result.awardAmount))
    }
}
