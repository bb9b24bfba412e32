// Stand-in for the host SDK's auth parameters (com.transsion.palmsdk.PalmAuthParam), which are not part of
// this project. Called members only, plus the constructor the host uses to make them.
package com.transsion.palmsdk;

public class PalmAuthParam {
    public final String appid;
    public final boolean onlyPhoneNum;

    /**
     * @param appid        the calling app's id, reported with the auth result
     * @param onlyPhoneNum true when only a phone number may be used to log in
     */
    public PalmAuthParam(String appid, boolean onlyPhoneNum) {
        this.appid = appid;
        this.onlyPhoneNum = onlyPhoneNum;
    }

    public String getAppid() {
        return appid;
    }

    public boolean isOnlyPhoneNum() {
        return onlyPhoneNum;
    }
}
