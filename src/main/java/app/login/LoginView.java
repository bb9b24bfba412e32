package app.login;

import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.BehaviorRes;
import com.transsion.xuanniao.account.model.data.BehaviorVerifyRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import app.base.BaseView;

/**
 * Login screen contract. Input getters sit beside display, countdown and navigation callbacks, and
 * this interface declares no call order.
 */
public interface LoginView extends BaseView {
    void showMessage(String title, String reason);

    String getPhone();

    String getPassword();

    String getCountryCode();

    int getCountryId();

    void showLoading();

    void onLoginResult(String account, LoginRes res);

    void showCodeInput();

    void clearInput();

    void hideLoading();

    boolean isAgreementChecked();

    void showPolicy(PolicyRes res, String action);

    void onAccountLoaded(AccountRes accountRes);

    void startCountdown(boolean check, long millisUntilFinished);

    void resetCountdown();

    void updateCountdown(boolean check, long millisUntilFinished);

    void showAgreementDialog();

    void dismissDialog();

    void onSendCodeFinished();

    void showNetworkError();

    void goToHome();

    void onBehaviorResult(BehaviorRes res, boolean onTicket);

    void onBehaviorVerifyResult(BehaviorVerifyRes res, int behaviorMode);
}
