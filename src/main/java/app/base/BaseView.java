package app.base;

import android.app.Activity;
import android.content.Context;

public interface BaseView {
    Context getContext();

    /**
     * The screen that shows this view; for an activity, the activity itself.
     */
    default Activity getHostActivity() {
        return (Activity) getContext();
    }
}
