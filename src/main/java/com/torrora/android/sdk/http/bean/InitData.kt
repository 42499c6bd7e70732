package com.torrora.android.sdk.http.bean

/**
 * The product's settings from the server's init reply. The login screens read the show flags,
 * which applyLoginTypes sets from loginTypes.
 */
class InitData {
    var loginTypes: List<String> = emptyList()
    var productConfig: ProductConfig = ProductConfig()
    var agreementUrl: String? = null
    var privacyUrl: String? = null
    var thirdServiceUrl: String? = null
    /** The customer service page of the user-center menu. */
    var serviceUrl: String? = null
    var countryInfo: Map<String, Any>? = null

    class ProductConfig {
        /** Days an account waits before deletion; 0 deletes at once. */
        var trashTime: Int = 0
        var guestShowBind: Boolean = false
        var evtTool: EvtTool? = null
        /** The login screen's and the user-center menu's layout, read through LoginConfigHolder. */
        var showMenu: Boolean = false
        var showLogo: Boolean = false
        var showAgreement: Boolean = true
        var disableCompactLayout: Boolean = false
        var facebookLargeBtn: Boolean = false
    }

    class EvtTool {
        var afConfig: AfConfig? = null
        var adjustConfig: AdjustConfig? = null
        var aihelpConfig: AihelpConfig? = null
    }

    class AfConfig {
        var devKey: String? = null
        var production: Boolean = false
    }

    class AdjustConfig {
        var appToken: String? = null
        var production: Boolean = false
    }

    class AihelpConfig {
        var appkey: String? = null
        var appid: String? = null
        var domain: String? = null
    }

    companion object {
        @JvmField var showGuestLogin = false
        @JvmField var showEmailLogin = false
        @JvmField var showFBLogin = false
        @JvmField var showGoogleLogin = false
        @JvmField var showVKLogin = false
        @JvmField var showLineLogin = false
        @JvmField var showNaverLogin = false
        @JvmField var showTwitterLogin = false
        @JvmField var showAppleLogin = false
        @JvmField var showPlayGameLogin = false
        @JvmField var showTapTapLogin = false
        @JvmField var showQooLogin = false
        @JvmField var showTiktok = false

        /** Open types: 1 guest, 13 email, 6 Facebook, 8 Google, 9 Naver, 10 Twitter, 11 LINE, 14 VK, 17 Play Games, 21 TapTap, 22 Apple, 24 QooApp, 27 TikTok. */
        @JvmStatic
        fun applyLoginTypes(types: List<String>) {
            showGuestLogin = "1" in types
            showEmailLogin = "13" in types
            showFBLogin = "6" in types
            showGoogleLogin = "8" in types
            showNaverLogin = "9" in types
            showTwitterLogin = "10" in types
            showLineLogin = "11" in types
            showVKLogin = "14" in types
            showPlayGameLogin = "17" in types
            showTapTapLogin = "21" in types
            showAppleLogin = "22" in types
            showQooLogin = "24" in types
            showTiktok = "27" in types
        }
    }
}
