package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import app.net.DeviceUtils;

/**
 * The host app's version, and whether this device can show web pages itself.
 */
public class AppVersion {

    public static String getVersion(Context context) {
        return DeviceUtils.getVersionName(context, context.getPackageName());
    }

    /**
     * A device without a WebView opens pages in an outside viewer.
     */
    public static boolean shouldOpenExternally(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
    }
}
