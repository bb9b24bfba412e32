package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Asks for a verification code for a phone ("<cc>-<number>") or an email, with the ticket of
 * the check that was passed.
 */
public class AcquireCodeReq implements Serializable {
    public String phone;
    public String email;
    public String captchaCode;
    public String captchaTicket;
    public String verificationType;
    public String sceneCode;
    public String clientId;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCaptchaCode(String captchaCode) {
        this.captchaCode = captchaCode;
    }

    public void setCaptchaTicket(String captchaTicket) {
        this.captchaTicket = captchaTicket;
    }

    public void setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
