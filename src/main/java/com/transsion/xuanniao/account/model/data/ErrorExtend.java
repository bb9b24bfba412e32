package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Extra data of an error: the server's clock (400302) or the end of a lockout (400407).
 */
public class ErrorExtend implements Serializable {
    public long currentTime;
    public long endTime;

    public long getEndTime() {
        return endTime;
    }
}
