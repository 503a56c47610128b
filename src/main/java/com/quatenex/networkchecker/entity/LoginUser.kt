/*
 * Profile of a logged-in user that is both stored with LitePal and Serializable. The companion
 * keeps one cached user. getLoginUser reloads that cache from the database when it is null or
 * lacks a loginUserId, using the last login id from BaseApplicationConfig. addLoginUser writes the
 * profile, keyed by loginUserId rather than by the database id.
 */
package com.quatenex.networkchecker.entity

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.quatenex.networkchecker.common.BaseApplicationConfig
import java.io.Serializable
import org.litepal.crud.DataSupport

class LoginUser : DataSupport(), Serializable {
    var schoolId: String? = null
    var schoolName: String? = null
    var unitId: String? = null
    var groupName: String? = null
    var gradeCode: Int = 0
    var gredeName: String = ""
    var classId: String? = null
    var sex: Int = 0
    var userName: String? = null
    var realName: String? = null
    var studentNumber: String? = null
    var password: String? = null
    /**
     * JSON "id" maps to loginUserId, while "liteId" below maps to the database row id. Keep these
     * two names apart when parsing.
     */
    @SerializedName("id")
    var loginUserId: String? = null
    @SerializedName("ownerId")
    var ownerId: String? = null
    @SerializedName("liteId")
    var id: Long = 0
        private set
    var userType: Int = 0
    var ssHight: Int = 0
    var ssWidth: Int = 0
    var avatarUrl: String? = null
    fun addLoginUser() {
        // Updates the rows whose loginUserId matches; if no row matches, saves this object as a
        // new row.
        saveOrUpdate("loginUserId = ?", this.loginUserId)
    }

    companion object {
        var user: LoginUser? = null

        fun getLoginUser(): LoginUser? {
            if (null == user || TextUtils.isEmpty(user?.loginUserId)) {
                BaseApplicationConfig.getLastLoginUserId().let {
                    // When no last login id is stored, the cache is left unchanged, so the method
                    // can return null or a user without a loginUserId.
                    if (it != "") {
                        user = getLoginUserById(it)
                    }
                }
            }
            return user
        }


        /**
         * Returns the first stored user with that loginUserId, or null if no row matches.
         */
        private fun getLoginUserById(loginUserId: String?): LoginUser? {
            return DataSupport
                    .where("loginUserId = ?", loginUserId)
                    .findFirst(LoginUser::class.java)
        }
    }
}
