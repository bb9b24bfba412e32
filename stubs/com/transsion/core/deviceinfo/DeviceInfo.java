// Stand-in for the maker's device information (com.transsion.core.deviceinfo.DeviceInfo), which is not part of
// this project. Called members only. The advertising id comes from Google Play services, which this stand-in
// does not have, so it is always "" (callers treat "" as "no advertising id").
package com.transsion.core.deviceinfo;

public class DeviceInfo {

    public static String getGAId() {
        return "";
    }
}
