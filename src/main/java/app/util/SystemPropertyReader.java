/*
 * Reads Android system properties by reflection on the hidden SystemProperties class, loaded
 * through the caller's class loader.
 */
package app.util;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 系统属性读取工具
 * 通过反射读取 Android SystemProperties
 */
public class SystemPropertyReader {

    /**
     * The class object is passed as receiver, which reflection ignores for static methods.
     * IllegalArgumentException is rethrown, and every other failure, such as a missing class or
     * method, gives an empty string.
     */
    public static String getSystemProperty(Context context, String key) throws IllegalArgumentException {
        String systemProp;
        try {
            Class systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method getProp = systemProperties.getMethod("get", String.class);
            systemProp = (String) getProp.invoke(systemProperties, key);
        } catch (IllegalArgumentException iArg) {
            throw iArg;
        } catch (Exception e) {
            systemProp = "";
        }
        return systemProp;
    }

    public static Boolean getSystemBooleanProperty(Context context, String key, boolean def)
            throws IllegalArgumentException {
        Boolean booleanProp;
        try {
            Class systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method getProp = systemProperties.getMethod("getBoolean", String.class, boolean.class);
            booleanProp = (Boolean) getProp.invoke(systemProperties, key, def);
        } catch (IllegalArgumentException iArg) {
            throw iArg;
        } catch (Exception e) {
            // Any other failure falls back to the caller's default.
            booleanProp = def;
        }
        return booleanProp;
    }
}
