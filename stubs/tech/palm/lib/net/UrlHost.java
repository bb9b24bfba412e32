// Stand-in for the maker's host table (tech.palm.lib.net.UrlHost), which is not part of this project.
// Only the member the callers use: the account server's base address, read from the "account.host"
// system property so every run and test points at this machine (see stubs/server/AccountServer.java).
package tech.palm.lib.net;

public class UrlHost {
    /**
     * Base address without a trailing slash; callers append paths that start with "/".
     */
    public static String getAccountHost() {
        return System.getProperty("account.host", "http://127.0.0.1:8089");
    }
}
