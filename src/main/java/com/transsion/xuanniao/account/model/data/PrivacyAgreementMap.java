package com.transsion.xuanniao.account.model.data;

import java.util.HashMap;

import tech.palm.lib.net.UrlHost;

/**
 * User agreement and privacy policy pages by app language. A language that is not mapped gets
 * "", and its URLs are then fetched from the server.
 */
public class PrivacyAgreementMap {
    public static HashMap<String, String> agreementPaths = new HashMap<>();
    public static HashMap<String, String> privacyPaths = new HashMap<>();

    static {
        agreementPaths.put("en", "/legal-agreement/en/terms.html");
        privacyPaths.put("en", "/legal-agreement/en/policy.html");
    }

    public static String getAgreementUrl(String language) {
        String path = agreementPaths.get(language);
        return path == null ? "" : UrlHost.getAccountHost() + path;
    }

    public static String getPrivacyUrl(String language) {
        String path = privacyPaths.get(language);
        return path == null ? "" : UrlHost.getAccountHost() + path;
    }
}
