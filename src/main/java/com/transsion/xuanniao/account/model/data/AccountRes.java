/*
 * Serializable account identity and profile strings read from a server answer.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class AccountRes implements Serializable {
    public String xuanniaoId;
    public String nickname;
    public String username;
    public String avatarUrl;
    public String openId;
}
