/*
 * Login answer holding the account data and an SdkToken with access token, refresh token and event
 * type.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class LoginRes implements Serializable {
    public AccountRes account;
    public SdkToken token;

    public static class SdkToken implements Serializable {
        public String accessToken;
        public String refreshToken;
        public String eventType;
    }
}
