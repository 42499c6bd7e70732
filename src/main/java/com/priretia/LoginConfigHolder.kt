package com.priretia

/** How the login screen and the user-center menu are laid out: the product's settings from init. */
class LoginConfigHolder {
    private val config get() = DataManager.initData.productConfig
    val showMenu get() = config.showMenu
    val showLogo get() = config.showLogo
    val disableCompactLayout get() = config.disableCompactLayout
    val showAgreement get() = config.showAgreement
    val facebookLargeBtn get() = config.facebookLargeBtn

    fun showLoginServicesAndPrivacyPolicy() = showAgreement
    fun showFacebookLargeBtn() = facebookLargeBtn

    companion object {
        private val holder = LoginConfigHolder()

        @JvmStatic
        fun getInstance(): LoginConfigHolder = holder
    }
}
