/*
 * Sends debug-level messages to the Android log under one fixed tag.
 */
package app.util;

import android.util.Log;

/**
 * 日志工具
 * 统一日志标签: com.palm.id.log
 */
public class Logger {

    public static final String TAG = "com.palm.id.log";

    public static void log(String log) {
        Log.d(TAG, log);
    }
}
