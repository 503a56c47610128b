/*
 * Persists and reads the last login username, password and user id, the chosen server environment,
 * and the agreement, permission and privacy flags in the preference store obtained from the
 * application context. Every accessor calls PreferenceModel.instance on each use rather than
 * caching it, so this object holds no state of its own. Setters and deletes silently do nothing
 * when the context or model is null, while getters cast the result to a non-null type and so throw
 * in that case. Unset keys fall back to an empty string, false, or -1.
 */
package com.quatenex.networkchecker.common

import com.quatenex.framelibrary.common.PreferenceConstants
import com.quatenex.framelibrary.sharepreference.PreferenceModel
import com.quatenex.framelibrary.sharepreference.helper.Types
import com.quatenex.networkchecker.NetworkCheckerApplication

object BaseApplicationConfig {

    /**
     * Removes only the username key; the password and user id stay until their own delete methods
     * run.
     */
    fun deleteLastLoginUsername() {
        NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.removeSystemProperties(PreferenceConstants.LAST_LOGIN_USER_USERNAME)
        }
    }

    /**
     * Stores the name as a STRING-typed entry; an empty string is stored as is, and
     * getLastLoginUsername cannot tell it from an unset key because both yield an empty string.
     */
    fun setLastLoginUsername(userName: String) {
        NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.saveSystemProperties(PreferenceConstants.LAST_LOGIN_USER_USERNAME, userName, Types.STRING)
        }
    }

    fun deleteLastLoginPassword() {
        NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.removeSystemProperties(PreferenceConstants.LAST_LOGIN_USER_PASSWORD)
        }
    }

    fun setLastLoginPassword(password: String) {
        NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.saveSystemProperties(PreferenceConstants.LAST_LOGIN_USER_PASSWORD, password, Types.STRING)
        }
    }

    /**
     * Returns "" when no username was saved; the cast to String throws if the context or model is
     * null, because the let then yields null.
     */
    fun getLastLoginUsername(): String {
        return NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.getSystemProperties(PreferenceConstants.LAST_LOGIN_USER_USERNAME, "", Types.STRING)
        } as String
    }

    fun getLastLoginPassword(): String {
        return NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.getSystemProperties(PreferenceConstants.LAST_LOGIN_USER_PASSWORD, "", Types.STRING)
        } as String
    }

    /**
     * Reads the id written by setLastLoginUserId under LAST_LOGIN_USER_ID, defaulting to an empty
     * string when none was saved.
     */
    fun getLastLoginUserId(): String {
        return NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.getSystemProperties(PreferenceConstants.LAST_LOGIN_USER_ID, "", Types.STRING)
        } as String
    }

    fun setLastLoginUserId(accountId: String) {
        NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.saveSystemProperties(PreferenceConstants.LAST_LOGIN_USER_ID, accountId, Types.STRING)
        }
    }

    fun deleteLastLoginUserId() {
        NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.removeSystemProperties(PreferenceConstants.LAST_LOGIN_USER_ID)
        }
    }

    /**
     * Returns -1 when no environment was saved; e.g. before any saveLastServerEnvironment(2) the
     * result is -1, and after it the result is 2. The value is written with putInt but read
     * through getSystemProperties with Types.INTEGER under the same key.
     */
    fun getLastServerEnvironment(): Int {
        return NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.getSystemProperties(PreferenceConstants.LAST_SERVER_ENVIRONMENT, -1, Types.INTEGER)
        } as Int
    }
    fun saveLastServerEnvironment(serverType: Int) {
        NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.putInt(PreferenceConstants.LAST_SERVER_ENVIRONMENT, serverType)
        }
    }

    /**
     * Defaults to false when unset; it is written by saveChangeServerEnvironment via putBoolean
     * and read back with Types.BOOLEAN, the same pairing the agreement and permission flags use.
     */
    fun getChangeServerEnvironment(): Boolean {
        return NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.getSystemProperties(PreferenceConstants.CHANGE_SERVER_ENVIRONMENT, false, Types.BOOLEAN)
        } as Boolean
    }
    fun saveChangeServerEnvironment(save: Boolean) {
        NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.putBoolean(PreferenceConstants.CHANGE_SERVER_ENVIRONMENT, save)
        }
    }

    /**
     * Stays false until saveLastUserAgreementCheck(true) has run, since the read default is false.
     */
    fun getLastUserAgreementCheck(): Boolean {
        return NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.getSystemProperties(PreferenceConstants.LAST_USER_AGREEMENT_CHECK, false, Types.BOOLEAN)
        } as Boolean
    }
    fun saveLastUserAgreementCheck(save: Boolean) {
        NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.putBoolean(PreferenceConstants.LAST_USER_AGREEMENT_CHECK, save)
        }
    }

    /**
     * Has the same false default as the agreement flag; the two are stored under separate keys and
     * change independently.
     */
    fun getLastUserPermissionNotify(): Boolean {
        return NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.getSystemProperties(PreferenceConstants.LAST_USER_PERMISSION_NOTIFY, false, Types.BOOLEAN)
        } as Boolean
    }
    fun saveLastUserPermissionNotify(save: Boolean) {
        NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.putBoolean(PreferenceConstants.LAST_USER_PERMISSION_NOTIFY, save)
        }
    }

    /**
     * Returns the privacy version text saved by saveLastPrivacyVersions, or "" before the first
     * save.
     */
    fun getLastPrivacyVersions(): String {
        return NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.getSystemProperties(PreferenceConstants.LAST_USER_PRIVACY_VERSIONS, "", Types.STRING)
        } as String
    }
    fun saveLastPrivacyVersions(versions: String) {
        NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.saveSystemProperties(PreferenceConstants.LAST_USER_PRIVACY_VERSIONS, versions, Types.STRING)
        }
    }

    /**
     * Kept under a key distinct from the privacy versions, so saving one never overwrites the
     * other.
     */
    fun getLastUserVersions(): String {
        return NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.getSystemProperties(PreferenceConstants.LAST_USER_USER_VERSIONS, "", Types.STRING)
        } as String
    }
    fun saveLastUserVersions(versions: String) {
        NetworkCheckerApplication.context?.let {
            val preferenceModel = PreferenceModel.instance(it)
            preferenceModel?.saveSystemProperties(PreferenceConstants.LAST_USER_USER_VERSIONS, versions, Types.STRING)
        }
    }
}
