/*
 * Application subclass that starts the utilcode utilities and keeps the current user in a
 * companion field, seeded from a string resource.
 */
package com.duome.app.mvp.application

import app.cylatix.pro.R
import com.base.common.base.BaseApplication
import com.blankj.utilcode.util.Utils
import com.duome.app.mvp.bean.UserBean

class MyApplication : BaseApplication() {
    var chatRoomClosed = false
    var chatRoomFinished = false

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        // toLong throws NumberFormatException if the resource is not numeric.
        userInfo = UserBean().apply { id = getString(R.string.current_user_id).toLong() }
    }

    companion object {
        var userInfo = UserBean()

        fun getCurrentUser(): UserBean = userInfo

        /**
         * The cast fails unless the running Application is MyApplication.
         */
        fun getInstance(): MyApplication = BaseApplication.getInstance() as MyApplication
    }
}
