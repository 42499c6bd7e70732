/*
 * A plain holder for the signed-in player's identity and token, with one getter and setter per
 * field and no checks or derived values.
 */
package com.torrora.android.sdk.bean;

/** The logged-in player as the game sees it. */
public class QGUserData {
    /**
     * These start as null until set, and each getter returns the last value given, null included.
     */
    private String uid, displayUid, userName, token, openType;
    /**
     * These are independent flags that start as false; nothing here keeps them consistent with
     * each other or with openType.
     */
    private boolean guest, newUser, preReg;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getDisplayUid() { return displayUid; }
    public void setDisplayUid(String displayUid) { this.displayUid = displayUid; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getOpenType() { return openType; }
    public void setOpenType(String openType) { this.openType = openType; }
    public boolean isGuest() { return guest; }
    public void setGuest(boolean guest) { this.guest = guest; }
    public boolean isNewUser() { return newUser; }
    public void setNewUser(boolean newUser) { this.newUser = newUser; }
    public boolean isPreReg() { return preReg; }
    public void setPreReg(boolean preReg) { this.preReg = preReg; }
}
