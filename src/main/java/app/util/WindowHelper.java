package app.util;

import android.view.Window;

import androidx.core.view.WindowCompat;

public class WindowHelper {

    /**
     * Edge to edge lets the content draw behind the system bars; BaseActivity then pads it.
     */
    public static void setEdgeToEdge(Window window, boolean edgeToEdge) {
        WindowCompat.setDecorFitsSystemWindows(window, !edgeToEdge);
    }
}
