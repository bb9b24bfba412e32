// Stand-in for the maker's widget utilities (com.transsion.widgetslib.util.Utils), which are not part of this
// project. Called members only, done with the platform's theme APIs.
package com.transsion.widgetslib.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import com.transsion.xuanniao.account.R;

public class Utils {

    /**
     * The colour the current theme gives the attribute os_platform_basic_color. Throws
     * IllegalStateException when the theme does not define it, so callers fall back to their own colour.
     */
    public static int getOsPlatformBasicColor(Context context) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(R.attr.os_platform_basic_color, value, true)) {
            throw new IllegalStateException("os_platform_basic_color is not set in the theme");
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            return context.getColor(value.resourceId);
        }
        throw new IllegalStateException("os_platform_basic_color is not a colour");
    }

    /**
     * Applies the first theme; the platform-specific alternatives are not chosen by this stand-in.
     */
    public static void setAppTheme(Activity activity, int theme, int osTheme, int fallbackTheme) {
        activity.setTheme(theme);
    }
}
