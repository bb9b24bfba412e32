/*
 * Reads the language from a localized string resource, so it follows the current locale's
 * resources, or returns empty when resources are null.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import com.transsion.xuanniao.account.R;

/**
 * 语言工具类
 */
public class LanguageUtils {

    public static String getAppLanguage(Context context) {
        String language = "";
        Resources resources = context.getResources();
        if (resources != null) {
            language = resources.getString(R.string.xn_language);
        }
        return language;
    }
}
