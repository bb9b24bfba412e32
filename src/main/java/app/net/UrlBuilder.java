/*
 * Prefixes a request path with the account host from UrlHost.
 */
package app.net;

import tech.palm.lib.net.UrlHost;

public class UrlBuilder {
    public static String buildAccountUrl(String url) {
        return UrlHost.getAccountHost() + url;
    }
}
