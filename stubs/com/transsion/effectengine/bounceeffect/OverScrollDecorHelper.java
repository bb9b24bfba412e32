// Stand-in for the maker's bounce over-scroll effect (com.transsion.effectengine.bounceeffect.OverScrollDecorHelper),
// which is not part of this project. Called members only: the platform's own over-scroll edge effect is
// switched on instead of the bounce.
package com.transsion.effectengine.bounceeffect;

import android.view.View;

public class OverScrollDecorHelper {

    public static void setUpOverScroll(View view) {
        if (view != null) {
            view.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }
    }
}
