/*
 * A serializable user record; id defaults to 0 and both text fields default to null.
 */
package com.duome.app.mvp.bean

import java.io.Serializable

class UserBean : Serializable {
    var id: Long = 0
    var nickname: String? = null
    var avatar: String? = null
}
