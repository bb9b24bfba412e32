/*
 * Derives short login-type codes, either from flags or from the text of the account.
 */
package app.util;

/**
 * 账户类型工具
 */
public class AccountTypes {

    public static String getLoginType(boolean byCode, boolean isPhone, boolean isEmail) {
        if (byCode) {
            return isPhone ? "PV" : "EV";
        } else {
            return isPhone ? "PP" : isEmail ? "EP" : "IP";
        }
    }

    /**
     * Only loginWay 0 yields a code. "@" is tested before "-", so "a-b@c" gives "EP" or "EV", and
     * with accountType 0 and neither character the result is empty.
     */
    public static String getUserType(int loginWay, String account, int accountType) {
        if (loginWay == 0) {
            if (accountType != 0) {
                return account.contains("@") ? "EP" : account.contains("-") ? "PP" : "IP";
            } else {
                return account.contains("@") ? "EV" : account.contains("-") ? "PV" : "";
            }
        }
        return "";
    }
}
