/*
 * Holds one group record as a Serializable object, along with the numeric role and type codes that
 * its role and type fields take. getTypeStr turns a type code into a localized label, read from
 * resources through the application instance.
 */
package app.cylatix.duome.chatroom.entity

import app.cylatix.pro.R
import com.base.common.base.BaseApplication
import com.duome.app.mvp.bean.UserBean
import java.io.Serializable
import utils.ResourceStringUtils

class FamilyListEntity : Serializable {
    companion object {
        //权限 1非成员 10普通成员 50管理员 100族长
        const val ROLE_NON_MEMBER = 1
        const val ROLE_NORMAL_MEMBER = 10
        const val ROLE_MANAGER = 50
        const val ROLE_PATRIARCH = 100

        //这里 类型 1:国家公会，2:财富公会，3:粉丝团，4:PK团，5:圈子
        const val TYPE_COUNTRY = 1
        const val TYPE_WEALTH = 2
        const val TYPE_FANS_CLUB = 3
        const val TYPE_PK = 4
        const val TYPE_MAKE_FRIENDS = 5

        /**
         * Any code outside 1 to 5, including the default type 0, returns an empty string; for
         * example, 3 gives the R.string.adk text.
         */
        fun getTypeStr(type: Int): String {
            var typeStr = ""
            when (type) {
                TYPE_COUNTRY -> typeStr = ResourceStringUtils.getString(BaseApplication.getInstance(), R.string.adf)
                TYPE_WEALTH -> typeStr = ResourceStringUtils.getString(BaseApplication.getInstance(), R.string.adt)
                TYPE_FANS_CLUB -> typeStr = ResourceStringUtils.getString(BaseApplication.getInstance(), R.string.adk)
                TYPE_PK -> typeStr = ResourceStringUtils.getString(BaseApplication.getInstance(), R.string.adr)
                TYPE_MAKE_FRIENDS -> typeStr = ResourceStringUtils.getString(BaseApplication.getInstance(), R.string.adn)
            }
            return typeStr
        }
    }

    var applyReviewStatus = 0

    var type = 0

    val name = ""

    val country = ""

    val icon = ""

    val intro = ""

    val announcement = ""

    var weight = 0

    val members = 1

    var status = 0

    //等级
    var level = 0

    //等级值
    var levelValue = 0

    //公会id
    var id = 0L

    var pkgId = 0L

    var userId = 0L

    /**
     * This stays null until assigned, so code that reads it must handle null as well as an empty
     * list.
     */
    var memberList: MutableList<UserBean>? = null

    //身份 权限 1非成员 10普通成员 50管理员 100族长
    val role = 1
}
