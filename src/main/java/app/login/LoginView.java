/*
 * Contract for the login screen: it hands the user's inputs to a caller and receives results,
 * error prompts, countdown updates, captcha and policy data, and behavior-check outcomes back.
 */
package app.login;

import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.BehaviorRes;
import com.transsion.xuanniao.account.model.data.BehaviorVerifyRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import app.base.BaseView;

public interface LoginView extends BaseView {
    void showCaptcha(String captchaCode, String imageBase64);

    /**
     * These getters let a caller pull the current account, captcha and code inputs from the view
     * rather than having them pushed in.
     */
    String getAccountInput();

    String getCaptchaInput();

    String getVerificationCode();

    int getCurrentTab();

    void onCodeSent();

    void onLoginResult(String eventType, LoginRes res);

    void showDayLimitDialog();

    void showCodeError();

    void showCaptchaError();

    boolean isCaptchaVisible();

    void showPolicy(PolicyRes res, String action);

    void onAccountLoaded(AccountRes accountRes);

    /**
     * The running flag and remaining time arrive together, so one call covers both a ticking and a
     * finished countdown.
     */
    void updateLoginCountdown(boolean running, long millisUntilFinished);

    void resetCaptchaImage();

    void updateCaptchaCountdown(boolean running, long millisUntilFinished);

    void showMonthLimitDialog();

    void dismissDialog();

    void onSendCodeFinished();

    void onCountriesLoaded();

    void resetVerification();

    void onBehaviorResult(BehaviorRes res, boolean show);

    void onBehaviorVerifyResult(BehaviorVerifyRes res, int code);
}
