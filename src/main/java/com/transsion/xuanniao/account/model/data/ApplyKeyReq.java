/*
 * Serializable request carrying a public key, a key id and device id.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class ApplyKeyReq implements Serializable {
    public String publicKey1061;
    public String keyId;
    public String deviceId;
}
