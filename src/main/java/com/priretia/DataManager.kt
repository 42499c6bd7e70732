/*
 * Holds the SDK's in-memory session state in one shared object: init flags and init data, the
 * parsed login result, user-center and bind data, and cached texts. Login JSON enters through
 * parseLoginData, which fills authToken, userData, tips and refund info and reports new users.
 * parseBindData and parseUserCenterData then refine that state, and clearUserData or onExit reset
 * its user part. The build methods read userData to produce the QG beans handed to the game, and
 * isLoggedIn needs both userData and a non-empty token.
 */
package com.priretia

import android.util.Log
import com.google.gson.Gson
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.bean.QGUserBindInfo
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.http.bean.LoginData
import com.torrora.android.sdk.http.bean.NoticeBean
import com.torrora.android.sdk.http.bean.UserCenterData
import com.torrora.android.sdk.http.bean.UserData
import com.torrora.android.sdk.innerbean.BindInfo
import com.torrora.android.sdk.model.QGUserHolder

/** The same session cache under the names other parts of the SDK use. */
typealias AccountManager = DataManager
typealias InitDataManager = DataManager

object DataManager {
    /**
     * Replaced only when parseUserCenterData gets a non-null parse result, and reset to null by
     * clearUserData.
     */
    var userCenterData: UserCenterData? = null
        private set
    // Per-session flag, cleared by clearUserData()
    var sessionActive: Boolean = false
    /**
     * Taken from the login data, or 0 when the login data has none; clearUserData also resets it
     * to 0.
     */
    var tipsId: Long = 0L
    /**
     * Written only by parseLoginData; clearUserData leaves it, but isLoggedIn still turns false
     * because userData is cleared.
     */
    var authToken: String? = null
        private set
    var roleInfo: QGRoleInfo? = null
    var tips: String? = null
    var featureEnabled: Boolean = false
    /**
     * Set by parseLoginData and cleared by clearUserData; parseBindData replaces its bindInfo in
     * place, and both build methods read it.
     */
    var userData: UserData? = null
        private set

    // Cached string values set by other parts of the SDK
    var primaryText: String = ""
    var secondaryText: String = ""
    var initData: InitData = InitData()
    var noticeList: List<NoticeBean> = emptyList()
    var extraText: String = ""
    var optionText: String = ""
    var labelText: String = ""
    var remarkText: String = ""

    /** Product code and per-install device id, set by init and sent with every request. */
    var productCode: String = ""
    var deviceId: String = ""
    /**
     * clearUserData touches neither this flag nor binding, so both outlive a logout.
     */
    private var initSuccess = false
    private var binding = false
    /** Unpaid refunds of the logged-in account, from its login data. */
    private var refundInfo: String? = null
    /**
     * Each URL reads the current initData, so replacing initData changes it; a missing URL comes
     * back as an empty string.
     */
    val serviceAgreementUrl: String get() = initData.agreementUrl ?: ""
    val policyUrl: String get() = initData.privacyUrl ?: ""
    val thirdServiceUrl: String get() = initData.thirdServiceUrl ?: ""

    fun isInitSuccess(): Boolean = initSuccess
    fun setInitSuccess(success: Boolean) { initSuccess = success }
    fun setBinding(b: Boolean) { binding = b }
    fun isBinding(): Boolean = binding
    fun setLoggedIn(b: Boolean) { sessionActive = b }
    /** The refund screen clears the timestamp; the SDK keeps none. */
    fun setRefundTimestamp(t: Long) = Unit
    fun setRefundInfo(info: String?) { refundInfo = info }
    fun getRefundInfo(): String? = refundInfo

    /** Leaving half-way (the invite code or refund ban screen) ends the session, and the game hears the cancel. */
    fun onExit() {
        // The session is cleared before the game is told, so a game reacting to the cancel already
        // sees isLoggedIn false.
        clearUserData()
        QGSdk.getInstance().loginFinishNotifyGame(QGUserHolder(2, "cancel"))
    }

    /**
     * Starts from a default QGUserBindInfo and copies only the providers whose entry is present; a
     * null entry, or a null userData or bindInfo, leaves that provider at the bean's defaults.
     */
    fun buildUserBindInfo(): QGUserBindInfo {
        val info = QGUserBindInfo()
        userData?.bindInfo?.let { bindInfo ->
            bindInfo.bindFB?.let {
                info.setBindFacebook(it.isBind)
                info.setFbAccountName(it.otherAccountName)
            }
            bindInfo.bindGoogle?.let {
                info.setBindGoogle(it.isBind)
                info.setGoogleAccountName(it.otherAccountName)
            }
            bindInfo.bindEmail?.let {
                info.setBindEmail(it.isBind)
                info.setEmailAccountName(it.otherAccountName)
            }
            bindInfo.bindVK?.let {
                info.setBindVk(it.isBind)
                info.setVkAccountName(it.otherAccountName)
            }
            bindInfo.bindPlay?.let {
                info.setBindPlay(it.isBind)
                info.setPlayAccountName(it.otherAccountName)
            }
            bindInfo.bindLine?.let {
                info.setBindLine(it.isBind)
                info.setLineAccountName(it.otherAccountName)
            }
            bindInfo.bindTwitter?.let {
                info.setBindTwitter(it.isBind)
                info.setTwitterAccountName(it.otherAccountName)
            }
            bindInfo.bindNaver?.let {
                info.setBindNaver(it.isBind)
                info.setNaverAccountName(it.otherAccountName)
            }
            // Only the bound flag is copied for this entry; no account name is set.
            bindInfo.bd94hi?.let {
                info.setBind94Hi(it.isBind)
            }
            bindInfo.bdTapTap?.let {
                info.setBindTapTap(it.isBind)
                info.setTapTapAccountName(it.otherAccountName)
            }
            bindInfo.bdPPID?.let {
                info.setBindPPID(it.isBind)
                info.setPpidAccountName(it.otherAccountName)
            }
            bindInfo.signApple?.let {
                info.setBindApple(it.isBind)
                info.setAppleAccountName(it.otherAccountName)
            }
            bindInfo.bdTiktok?.let {
                info.setBindTikTok(it.isBind)
                info.setTiktokAccountName(it.otherAccountName)
            }
            bindInfo.bdKakao?.let {
                info.setBindKaKao(it.isBind)
                info.setKakaoAccountName(it.otherAccountName)
            }
        }
        // A null mobile leaves the phone fields at their defaults, while an empty one sets them to
        // unbound with an empty number.
        userData?.mobile?.let { mobile ->
            if (mobile.isNotEmpty()) {
                info.setBindPhone(true)
                info.setPhoneNum(mobile)
            } else {
                info.setBindPhone(false)
                info.setPhoneNum("")
            }
        }
        return info
    }

    /**
     * Returns true whenever Gson does not throw, even when the input parses to null (for example a
     * null string), and in that case the earlier userCenterData is kept; malformed JSON is logged
     * and gives false.
     */
    fun parseUserCenterData(s: String?): Boolean {
        return try {
            val data = Gson().fromJson(s, UserCenterData::class.java)
            if (data != null) {
                userCenterData = data
            }
            true
        } catch (e: Exception) {
            Log.w("GSDataManager", "parseUserCenterData " + e.message)
            false
        }
    }

    fun buildQGUserData(): QGUserData? {
        val data = QGUserData()
        // Without a logged-in user there is nothing to report, so the game gets null.
        val user = userData ?: return null
        data.setUid(user.uid)
        data.setDisplayUid(user.displayUid)
        data.setUserName(user.username)
        data.setToken(user.token)
        data.setGuest(user.isGuest)
        data.setNewUser(user.isNewUser)
        data.setPreReg(user.isPreRegister)
        // For example "7" is passed through, while "0" counts as unusable just like null or empty.
        val openType = user.openType
        // Without a usable open type, guests report "1" and others "13"
        data.setOpenType(
            if (!openType.isNullOrEmpty() && openType != "0") openType
            else if (user.isGuest) "1" else "13"
        )
        return data
    }

    /**
     * Resets only the user part of the session; authToken, refundInfo, init state, the binding
     * flag and the cached texts stay as they were.
     */
    fun clearUserData() {
        userData = null
        tips = null
        userCenterData = null
        sessionActive = false
        roleInfo = null
        tipsId = 0L
    }

    /**
     * Bind data attaches only to an existing user: with userData null the parsed info is dropped,
     * and parse failures are logged but not reported to the caller.
     */
    fun parseBindData(s: String?) {
        try {
            val info = Gson().fromJson(s, BindInfo::class.java)
            if (info != null) {
                userData?.bindInfo = info
            }
        } catch (e: Exception) {
            Log.w("GSDataManager", "parseBindData " + e.message)
        }
    }

    /**
     * Overwrites the session fields from the parsed LoginData and records the login type. For a
     * new user it then tracks the registration and calls the new-user callback if one is
     * registered. Any exception in these steps, including one from the tracker or the callback, is
     * logged and makes the result false, while fields already set stay set.
     */
    fun parseLoginData(dataStr: String, loginType: Int): Boolean {
        return try {
            val data = Gson().fromJson(dataStr, LoginData::class.java)
            if (data != null) {
                authToken = data.authToken
                userData = data.userData
                tips = data.tips
                tipsId = data.tipsId ?: 0L
                refundInfo = data.refundInfo
            }
            // The login type is recorded even when the JSON parses to null.
            LoginTypeManager.getInstance().setLoginType(loginType)
            val user = userData
            if (user != null && user.isNewUser) {
                val uid = user.uid
                val username = user.username
                val openType = user.openType
                Log.d("GSDataManager", "new User:$uid $openType")
                NewUserTracker.trackRegister(uid, username, "$openType")
                if (SdkManager.getInstance().getNewUserCallback() != null) {
                    SdkManager.getInstance().getNewUserCallback().succeed(uid, username)
                }
            }
            true
        } catch (e: Exception) {
            Log.w("GSDataManager", "parseLoginData " + e.message)
            false
        }
    }

    /**
     * Both a parsed user and a non-empty token are required; clearUserData makes this false by
     * nulling userData alone.
     */
    fun isLoggedIn(): Boolean = userData != null && !authToken.isNullOrEmpty()
}
