package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * A behaviour challenge: the background (bg, a URL), the slide piece (slide, base64) at ypos
 * percent of the height, and the RSA public key that encrypts the answer.
 */
public class BehaviorRes implements Serializable {
    public String publicKey;
    public String ticket;
    public String verificationType;
    public String bg;
    public String slide;
    public int ypos;
    public int verifyCount;
    public int verifyMaxCount;
}
