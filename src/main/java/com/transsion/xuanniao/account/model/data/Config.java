package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Session tokens kept in the session store.
 */
public class Config implements Serializable {
    public String token;
    public String refreshToken;
    public boolean isKeyUploaded;
}
