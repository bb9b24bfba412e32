/*
 * Serializable answer holding only a verifyId string, no code or message.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class BaseEncryptRes implements Serializable {
    public String verifyId;
}
