/*
 * Whether a behaviour check passed, and the captchaTicket sent back.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class BehaviorVerifyRes implements Serializable {
    public boolean result;
    public String captchaTicket;
}
