package com.priretia

/** How the login screen and the user-center menu are laid out. */
class LoginConfigHolder {
    var showMenu = false
    var showLogo = false
    var disableCompactLayout = false
    var showAgreement = true
    var facebookLargeBtn = false

    fun showLoginServicesAndPrivacyPolicy() = showAgreement
    fun showFacebookLargeBtn() = facebookLargeBtn

    companion object {
        private val holder = LoginConfigHolder()

        @JvmStatic
        fun getInstance(): LoginConfigHolder = holder
    }
}
