/*
 * Holds, for each sign-in provider, a bound flag and mostly an account name; these are set through
 * setters that have no getters and are read back only as JSON. toString serializes the whole
 * object with a new default Gson, so the JSON keys are the private field names exactly as written,
 * such as bindFacebook or fbAccountName. Renaming a field changes what the game receives. A
 * default Gson leaves out null fields, so account names that were never set are missing from the
 * output. Every boolean is always present and is false unless set.
 */
package com.torrora.android.sdk.bean;

import com.google.gson.Gson;

/** Which accounts the player has bound; toString is the JSON the game receives. */
public class QGUserBindInfo {
    private boolean bindFacebook;
    public void setBindFacebook(boolean b) { bindFacebook = b; }
    private String fbAccountName;
    public void setFbAccountName(String s) { fbAccountName = s; }
    private boolean bindGoogle;
    public void setBindGoogle(boolean b) { bindGoogle = b; }
    private String googleAccountName;
    public void setGoogleAccountName(String s) { googleAccountName = s; }
    private boolean bindEmail;
    public void setBindEmail(boolean b) { bindEmail = b; }
    private String emailAccountName;
    public void setEmailAccountName(String s) { emailAccountName = s; }
    private boolean bindVk;
    public void setBindVk(boolean b) { bindVk = b; }
    private String vkAccountName;
    public void setVkAccountName(String s) { vkAccountName = s; }
    private boolean bindPlay;
    public void setBindPlay(boolean b) { bindPlay = b; }
    private String playAccountName;
    public void setPlayAccountName(String s) { playAccountName = s; }
    private boolean bindLine;
    public void setBindLine(boolean b) { bindLine = b; }
    private String lineAccountName;
    public void setLineAccountName(String s) { lineAccountName = s; }
    private boolean bindTwitter;
    public void setBindTwitter(boolean b) { bindTwitter = b; }
    private String twitterAccountName;
    public void setTwitterAccountName(String s) { twitterAccountName = s; }
    private boolean bindNaver;
    public void setBindNaver(boolean b) { bindNaver = b; }
    private String naverAccountName;
    public void setNaverAccountName(String s) { naverAccountName = s; }
    /**
     * bind94Hi has no account-name field beside it, so only its flag reaches the JSON.
     */
    private boolean bind94Hi;
    public void setBind94Hi(boolean b) { bind94Hi = b; }
    private boolean bindTapTap;
    public void setBindTapTap(boolean b) { bindTapTap = b; }
    private String tapTapAccountName;
    public void setTapTapAccountName(String s) { tapTapAccountName = s; }
    private boolean bindPPID;
    public void setBindPPID(boolean b) { bindPPID = b; }
    private String ppidAccountName;
    public void setPpidAccountName(String s) { ppidAccountName = s; }
    private boolean bindApple;
    public void setBindApple(boolean b) { bindApple = b; }
    private String appleAccountName;
    public void setAppleAccountName(String s) { appleAccountName = s; }
    private boolean bindTikTok;
    public void setBindTikTok(boolean b) { bindTikTok = b; }
    private String tiktokAccountName;
    public void setTiktokAccountName(String s) { tiktokAccountName = s; }
    private boolean bindKaKao;
    public void setBindKaKao(boolean b) { bindKaKao = b; }
    private String kakaoAccountName;
    public void setKakaoAccountName(String s) { kakaoAccountName = s; }
    private boolean bindPhone;
    public void setBindPhone(boolean b) { bindPhone = b; }
    /**
     * Phone binding stores the number itself under phoneNum, not an ...AccountName key, so readers
     * of the JSON must look for that name.
     */
    private String phoneNum;
    public void setPhoneNum(String s) { phoneNum = s; }

    /**
     * Example: if only setBindGoogle(true) and setGoogleAccountName("x") were called, the output
     * holds every bind flag, all false except bindGoogle, plus googleAccountName, and no other
     * names.
     */
    @Override
    public String toString() { return new Gson().toJson(this); }
}
