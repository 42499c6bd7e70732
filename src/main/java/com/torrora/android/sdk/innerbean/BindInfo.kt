package com.torrora.android.sdk.innerbean

/** Which other accounts the user has bound; an absent entry means the server sent none. */
class BindInfo {
    var bindFB: Item? = null
    var bindGoogle: Item? = null
    var bindEmail: Item? = null
    var bindVK: Item? = null
    var bindPlay: Item? = null
    var bindLine: Item? = null
    var bindTwitter: Item? = null
    var bindNaver: Item? = null
    var bd94hi: Item? = null
    var bdTapTap: Item? = null
    var bdPPID: Item? = null
    var signApple: Item? = null
    var bdTiktok: Item? = null
    var bdKakao: Item? = null

    class Item {
        var isBind: Boolean = false
        var otherAccountName: String? = null
    }
}
