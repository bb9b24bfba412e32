package com.transsion.xuanniao.account.model.data;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;

/**
 * The answer to a code request; the code itself goes to the phone or mailbox.
 */
public class AcquireCodeRes extends BaseData {
}
