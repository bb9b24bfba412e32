// Stand-in for the maker's core library start-up (com.transsion.core.CoreUtil), which is not part of this
// project. Called members only: init keeps the application context.
package com.transsion.core;

import android.content.Context;

public class CoreUtil {
    public static Context context;

    public static void init(Context context) {
        CoreUtil.context = context.getApplicationContext();
    }
}
