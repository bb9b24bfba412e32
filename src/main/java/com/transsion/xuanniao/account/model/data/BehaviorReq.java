package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Asks for a behaviour challenge (verificationType) or verifies one (data, ticket).
 */
public class BehaviorReq implements Serializable {
    public String verificationType;
    public String data;
    public String ticket;
}
