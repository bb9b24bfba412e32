package app.util;

/**
 * 账户类型工具
 */
public class AccountTypes {

    public static String getPayType(boolean isVerified, boolean isPersonal, boolean isEnterprise) {
        if (isVerified) {
            return isPersonal ? "PV" : "EV";
        } else {
            return isPersonal ? "PP" : isEnterprise ? "EP" : "IP";
        }
    }

    public static String getUserType(int tokenType, String tokenValue, int verifyStatus) {
        if (tokenType == 0) {
            if (verifyStatus != 0) {
                return tokenValue.contains("@") ? "EP" : tokenValue.contains("-") ? "PP" : "IP";
            } else {
                return tokenValue.contains("@") ? "EV" : tokenValue.contains("-") ? "PV" : "";
            }
        }
        return "";
    }
}
