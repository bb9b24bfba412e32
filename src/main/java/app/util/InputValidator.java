/*
 * Checks for non-empty strings and for phone numbers of 6 to 15 ASCII digits, with no "+" or
 * separators.
 */
package app.util;

import android.text.TextUtils;

/**
 * 输入校验工具
 */
public class InputValidator {

    public static boolean isNotEmpty(String s) {
        return (s != null && !"".equals(s));
    }

    //验证手机号码格式
    public static boolean isValidPhoneNumber(String text){
        if (TextUtils.isEmpty(text)){
            return false;
        }
        return text.matches("^[0-9]{6,15}$");
    }
}
