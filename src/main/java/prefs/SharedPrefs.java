/*
 * Wraps one private SharedPreferences file: reads go straight to it, while writes collect in a
 * lazily created editor until commit() applies them.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 包装 SharedPreferences
 */
public class SharedPrefs {

    public SharedPreferences prefs;
    /**
     * Created by the first write and kept after commit(), so later writes reuse it.
     */
    public SharedPreferences.Editor editor;

    public SharedPrefs(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public long readLong(String key, long defaultVal) {
        return prefs.getLong(key, defaultVal);
    }

    public String readString(String key, String defaultVal) {
        return prefs.getString(key, defaultVal);
    }

    public void writeBoolean(String key, boolean value) {
        ensureEditor();
        editor.putBoolean(key, value);
    }

    public void writeLong(String key, long value) {
        ensureEditor();
        editor.putLong(key, value);
    }

    public void writeString(String key, String value) {
        ensureEditor();
        editor.putString(key, value);
    }

    /**
     * Uses apply(), which updates memory at once and writes to disk in the background without
     * reporting failure; with no prior write it does nothing.
     */
    public void commit() {
        if (editor != null) {
            editor.apply();
        }
    }

    public void ensureEditor() {
        if (editor == null) {
            editor = prefs.edit();
        }
    }

}
