package com.transsion.xuanniao.account.login.view;

import android.view.View;

/**
 * A tap on the behaviour check control: creates the screen's check dialog once, with its callback
 * to the presenter, and asks for a challenge.
 */
public class BehaviorVerifyListener implements View.OnClickListener {
    public final LoginActivity activity;

    public BehaviorVerifyListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.verifyDialog == null) {
            activity.verifyDialog = new BehaviorVerifyDialog();
            activity.verifyDialog.setCallback(new BehaviorVerifyDialog.VerifyListener() {
                @Override
                public void onVerify(String content, String ticket, String riskUuid) {
                    activity.presenter.verifyBehavior(activity.sessionType, content, ticket, riskUuid);
                }

                @Override
                public void onRefresh() {
                    activity.presenter.requestBehavior(activity.sessionType, false);
                }
            });
        }
        activity.presenter.requestBehavior(activity.sessionType, true);
    }
}
