/*
 * Process-wide settings singleton that the nested holder class creates on first getInstance call,
 * with defaults set in the constructor; getPalmId supplies the Client-ID header that
 * OkHttpClientHolder adds to every request.
 */
package app.config;

import java.util.HashMap;

public class AppConfig {
    public static class InstanceHolder {
        public static AppConfig instance = new AppConfig();
    }

    public String palmId;
    public int sdkVersion;
    public HashMap<String, String> extras;
    public boolean enabled;

    public AppConfig() {
        this.palmId = "palmid";
        this.sdkVersion = 1;
        this.extras = new HashMap<>();
        this.enabled = false;
    }

    public static AppConfig getInstance() {
        return InstanceHolder.instance;
    }

    public String getPalmId() {
        return palmId;
    }

    public void setPalmId(String palmId) {
        this.palmId = palmId;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
