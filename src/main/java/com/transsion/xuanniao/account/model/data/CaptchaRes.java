package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * An image captcha: its ticket and picture (base64). captchaCode is empty when the code must be
 * typed.
 */
public class CaptchaRes implements Serializable {
    public String captchaTicket;
    public String captchaCode;
    public String captchaBase64;

    public String getCaptchaTicket() {
        return captchaTicket;
    }

    public String getCaptchaCode() {
        return captchaCode;
    }

    public String getCaptchaBase64() {
        return captchaBase64;
    }
}
