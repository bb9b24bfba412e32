// Stand-in for the maker's cloud utilities (tech.palm.lib.utils.CloudUtils), which are not part of this
// project. Called members only: the device id is the platform's Settings.Secure.ANDROID_ID.
package tech.palm.lib.utils;

import android.content.Context;
import android.provider.Settings;

public class CloudUtils {

    public static Device getDeviceInfo(Context context) {
        return new Device(context);
    }

    public static class Device {
        public final Context context;

        public Device(Context context) {
            this.context = context;
        }

        /**
         * The platform's ANDROID_ID, or null when the platform has none.
         */
        public String getDeviceId() {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }
}
