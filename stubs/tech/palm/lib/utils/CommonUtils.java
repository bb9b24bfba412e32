// Stand-in for the maker's common utilities (tech.palm.lib.utils.CommonUtils), which are not part of this
// project. Called members only: system properties are read through android.os.SystemProperties (hidden API,
// reached by reflection).
package tech.palm.lib.utils;

public class CommonUtils {

    /**
     * The property's value, or "" when it is unset or cannot be read.
     */
    public static String SystemPropertiesGet(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Object value = c.getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }
}
