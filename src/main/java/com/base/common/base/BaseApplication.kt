/*
 * Keeps the Application in a static field set in onCreate; calling getInstance before onCreate
 * throws.
 */
package com.base.common.base

import android.app.Application

open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: BaseApplication

        fun getInstance(): BaseApplication = instance
    }
}
