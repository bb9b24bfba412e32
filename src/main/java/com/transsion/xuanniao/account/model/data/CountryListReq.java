/*
 * Serializable holder of an app id and a language string.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class CountryListReq implements Serializable {
    public String appId;
    public String language;
}
