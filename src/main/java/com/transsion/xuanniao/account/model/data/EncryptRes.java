/*
 * Holds a signed server response and checks it: checkSign verifies the signature over the payload,
 * and isSafe compares the verifyId found in a response JSON.
 */
package com.transsion.xuanniao.account.model.data;

import android.text.TextUtils;

import com.google.gson.Gson;

import account2.CryptoHelper;

import app.util.RsaUtils;
import app.util.DigestUtils;

import java.io.Serializable;

public class EncryptRes implements Serializable {

    public String responseData;
    public String responseSign;

    /**
     * Base64-decodes responseData, hashes it with SHA-256 and verifies responseSign over that
     * digest with the inline public key; empty fields or any exception yield false.
     */
    public boolean checkSign() {
        if (!TextUtils.isEmpty(responseData) && !TextUtils.isEmpty(responseSign)) {
            try {
                byte[] bytes = RsaUtils.base64Decode(responseData);
                byte[] sha256 = DigestUtils.sha256(bytes);
                return RsaUtils.verifySignature(sha256, responseSign,
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Returns false only when the JSON carries a non-empty verifyId that differs from the given
     * one; empty JSON or a missing verifyId yields true.
     */
    public boolean isSafe(String json, String verifyId) {
        if (!TextUtils.isEmpty(json)) {
            BaseEncryptRes encryptRes = new Gson().fromJson(json, BaseEncryptRes.class);
            if (!TextUtils.isEmpty(encryptRes.verifyId)) {
                return TextUtils.equals(encryptRes.verifyId, verifyId);
            }
        }
        return true;
    }

    public String dataJson(CryptoHelper crypto) {
        return "";
    }

}
