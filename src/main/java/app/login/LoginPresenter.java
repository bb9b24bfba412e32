/*
 * Drives a login screen's sign-in by verification code. It reads the phone or email account and
 * the code from the view, gets a code sent after either a behavior check or an image captcha, and
 * submits the login, reporting each step to an event tracker. Network results arrive through
 * ApiCallback subclasses that check isAttached first, so a detached view is left alone. Shared
 * fields carry state between calls: captchaTicket and verifyType are set by the captcha and
 * behavior steps and read by sendCode, the counters feed tracking, and the two countdowns exclude
 * each other. startLogin is the entry for submitting, since it may first upload a signing key and
 * then call itself again.
 */
package app.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.BehaviorReq;
import com.transsion.xuanniao.account.model.data.BehaviorRes;
import com.transsion.xuanniao.account.model.data.BehaviorVerifyRes;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.LoginByCodeReq;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import app.api.ApplyKeyApi;
import app.api.ConfigApi;
import app.api.LoginByCodeApi;
import app.api.VerificationApi;
import app.net.ApiCallback;
import app.net2.ApplyKeyApiImpl;
import app.net2.ConfigApiImpl;
import app.net2.CountryApiImpl;
import app.net2.LoginByCodeApiImpl;
import app.net2.PolicyApiImpl;
import app.net2.VerificationApiImpl;
import app.util.AccountTypes;
import app.util.LanguageUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.widget.CountdownController;
import account2.AccountSessionManager;
import prefs.AccountPrefs;

import tech.palm.lib.athena.AthenaImpl;

/**
 * Holds per-screen login state for a LoginView, and every callback reaches the host LoginActivity
 * through getView().
 */
public class LoginPresenter extends BasePresenter<LoginView> {
    /**
     * Action and verification-type tags. loginType and getCodeType are passed as a callback's
     * action and compared with defVal in the callback to decide whether the flow goes on.
     * imageType and behaviorType are the two values verifyType switches between.
     */
    public final String usageType = "usage";
    public final String policyType = "Policy";
    public final String getCodeType = "getCode";
    public final String loginType = "login";
    public final String imageType = "IMAGE";
    public final String behaviorType = "BEHAVIOR";
    /**
     * startLogin only has a code-login path, and loadCaptcha sets captchaRequired only while this
     * is true.
     */
    public boolean loginByCode = true;
    public String countryCode;
    public String countryName;
    public VerificationApi verificationApi = new VerificationApiImpl("LOGIN");
    public LoginByCodeApi loginApi = new LoginByCodeApiImpl();
    /**
     * Set by loadCaptcha from the image captcha, or by verifyBehavior when a behavior check
     * passes. It is then sent with every code request and is saved and restored with the instance
     * state.
     */
    public String captchaTicket;
    public String captchaCode;
    /**
     * Starts as BEHAVIOR. It switches to IMAGE when loadCaptcha succeeds and back to BEHAVIOR when
     * a behavior check passes, and sendCode sends it as the request's verification type.
     */
    public String verifyType = behaviorType;
    public boolean requesting;
    /**
     * Set only in code-login mode, either when a captcha loads or when the captcha load fails with
     * 400407. While it is false, loadCaptcha resets loginAttempts.
     */
    public boolean captchaRequired;
    public int errorCount = 0;
    /**
     * Countdown for the login screen and countdown for the captcha limit. Starting either one
     * stops both first.
     */
    public CountdownController codeTimer;
    public CountdownController cooldownTimer;
    public ConfigApi cloudConfigApi;
    /**
     * Tracking counters. sendCount counts every sendCode call, including offline ones, while
     * emailSendCount counts only email requests actually built. sendCount minus emailSendCount is
     * reported as the phone count.
     */
    public int sendCount = 0;
    public int loginAttempts = 0;
    public int emailSendCount = 0;
    public int loginCount = 0;
    /**
     * Must be set through setLoginStartTime before a login is submitted, because loginEnd reports
     * the time elapsed since it.
     */
    public long loginStartTime;
    /**
     * Null until loadCountryData gets a result. getCountryCode and getDialingCode resolve
     * countryCode from it lazily.
     */
    public CountryData countryData;

    /**
     * Tab 3 is the phone tab, which sendCode treats the same way. The key combines the login mode
     * with whether tab 3 or tab 2 is showing.
     */
    public final String getLoginTypeKey() {
        return AccountTypes.getLoginType(loginByCode, getView().getCurrentTab() == 3, getView().getCurrentTab() == 2);
    }

    public final void loginByVerificationCode() {
        if (!isAttached()) {
            return;
        }

        // When offline, it shows the no-network dialog, records that, and stops before any login
        // start is tracked.
        if (!NetworkHelper.getInstance().isNetworkAvailable(getLoginActivity())) {
            NetworkHelper.getInstance().showNoNetworkDialog(getLoginActivity());
            AthenaImpl.getInstance(getLoginActivity()).networkInvalidShow();
            return;
        }

        // The second count is the non-email sends. For example, sendCount 3 with emailSendCount 1
        // reports 2.
        AthenaImpl.getInstance(getLoginActivity()).loginStart(getLoginTypeKey(), loginAttempts, sendCount - emailSendCount, emailSendCount);

        getLoginActivity().showLoadingDialog(getLoginActivity().getString(R.string.xn_loading_verify_account));

        LoginByCodeReq req = new LoginByCodeReq();
        req.setExtraInfo(1);

        // Kept final so the callback stores the same account that was sent. On the phone tab it is
        // the country code, a dash and the input, so code 1 and input 5550100 give 1-5550100.
        // Otherwise the raw input is sent as an email.
        final String loginAccount;
        if (getView().getCurrentTab() == 3) {
            loginAccount = getCountryCode() + "-" + getView().getAccountInput();
            req.setPhone(loginAccount);
        } else {
            loginAccount = getView().getAccountInput();
            req.setEmail(loginAccount);
        }
        req.setVerificationCode(getView().getVerificationCode());

        try {
            Logger.log("loginByVerificationCode");
            // An exception thrown while starting the request is logged and the loading dialog is
            // closed, so the screen does not stay blocked.
            loginApi.loginByCode(getLoginActivity(), req, new ApiCallback<LoginRes>(getLoginActivity(), LoginRes.class) {

                @Override
                public void onResult(int code, LoginRes loginRes, String msg) {
                    if (!isAttached()) {
                        return;
                    }

                    getLoginActivity().dismissLoadingDialog();

                    // Any result reaching onResult is reported as outcome 1 with the elapsed time,
                    // and the account check comes after.
                    AthenaImpl.getInstance(getLoginActivity()).loginEnd(getLoginTypeKey(), 1, "", System.currentTimeMillis() - loginStartTime);

                    // A result without an account gets only a network toast. With an account, the
                    // last login is committed to prefs before the view is told.
                    if (loginRes != null && loginRes.account != null) {
                        saveLoginResult(loginRes, 0, loginAccount, 0);
                        getView().onAccountLoaded(loginRes.account);
                        getView().onLoginResult(loginRes.token.eventType, loginRes);
                    } else {
                        getLoginActivity().showToast(getLoginActivity().getString(R.string.xn_net_unavailable));
                    }
                }

                @Override
                public void onRetry() {
                    if (!isAttached()) {
                        return;
                    }

                    // A retry repeats the whole method, including the network check and a new
                    // loginStart event.
                    loginByVerificationCode();
                }

                @Override
                public void handleFailure(BaseData bd, String defVal) {
                    if (!isAttached()) {
                        return;
                    }
                    AthenaImpl.getInstance(getLoginActivity()).loginEnd(getLoginTypeKey(), 0, String.valueOf(bd.code), System.currentTimeMillis() - loginStartTime);

                    getLoginActivity().dismissLoadingDialog();
                    // Every failure clears the entered verification before the code-specific
                    // handling runs.
                    getView().resetVerification();
                    // 400100 and 400410 show the code error, and 400410 also resets the captcha
                    // picture. Neither reaches the default failure handling.
                    if (bd.code == 400100) {
                        getView().showCodeError();
                    } else if (bd.code == 400410){
                        getView().showCodeError();
                        getView().resetCaptchaImage();
                    } else {
                        super.handleFailure(bd, defVal);
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(Log.getStackTraceString(e));
            getLoginActivity().dismissLoadingDialog();
        }
    }

    /**
     * Records the account as the last login, with way and type both 0 on this code-login path, and
     * commits right away.
     */
    public final void saveLoginResult(LoginRes loginRes, int loginWay, String acc, int accountType) {
        AccountPrefs prefs = AccountPrefs.getInstance(getLoginActivity());
        prefs.saveLastLogin(loginWay, acc, accountType);
        prefs.commit();
    }


    /**
     * Casts the view's host activity, so a host that is not a LoginActivity throws
     * ClassCastException.
     */
    public final LoginActivity getLoginActivity() {
        return (LoginActivity) getView().getHostActivity();
    }

    /**
     * Picks one of two type strings by comparing the host app's package name with a fixed id.
     * loadPolicy sends the result with the policy request.
     */
    public final String getThirdType() {
        return TextUtils.equals(getLoginActivity().getPackageName(), "tech.palm.id") ?
                "palmId" : "sdk";
    }

    /**
     * Loads the country list. A null result is dropped, and onRetry is empty, so a retry request
     * is ignored. Storing a result lets getCountryCode resolve the code on its next call.
     */
    public void loadCountryData() {
        new CountryApiImpl().loadCountries(getLoginActivity(), new ApiCallback<CountryData>(getLoginActivity(), CountryData.class) {

            @Override
            public void onResult(int code, CountryData result, String defVal) {
                if (!isAttached()) {
                    return;
                }

                countryData = result;
                if (countryData != null) {
                    getView().onCountriesLoaded();
                }
            }
            @Override
            public void onRetry() {
            }
        });
    }

    /**
     * Get PrivacyPolicy ,UserAgreement and key time stamp.
     */
    public void fetchCloudConfig() {
        if (!isAttached()) {
            return;
        }

        // When offline it returns silently, showing and storing nothing.
        if (!NetworkHelper.getInstance().isNetworkAvailable(getLoginActivity())) {
            return;
        }

        // The API object is created once and reused on later calls.
        if (cloudConfigApi == null) {
            cloudConfigApi = new ConfigApiImpl();
        }

        cloudConfigApi.fetchConfig(getLoginActivity(), new ApiCallback<CloudConfigRes>(getLoginActivity(), CloudConfigRes.class) {

            @Override
            public void onResult(int code, CloudConfigRes result, String defVal) {

                if (!isAttached()) {
                    return;
                }

                if (result == null || result.cloudClientConfigs == null) {
                    return;
                }

                // The receipt time is set before serializing, so the stored JSON carries it.
                result.timeStamp = System.currentTimeMillis();
                // Server time minus local time, in the units of currentTimeMillis. A gap within
                // validPeriod counts as none: with validPeriod 30000, a gap of 10000 stores 0 and
                // a gap of -60000 stores -60000.
                long keyTimeDiff = result.sysTime - System.currentTimeMillis();
                if (Math.abs(keyTimeDiff) <= result.validPeriod) {
                    keyTimeDiff = 0;
                }
                String json = new Gson().toJson(result);
                AccountPrefs prefs = AccountPrefs.getInstance(getLoginActivity());
                // Only items of type 15 that have a config map update the two stored versions.
                // With several such items the last one wins, and a missing key is stored as the
                // text null.
                for (CloudConfigRes.ConfigItem item : result.cloudClientConfigs) {
                    if (item != null && item.type == 15 && item.configMap != null) {
                        String privacyVersion = String.valueOf(item.configMap.get("privacyVersion"));
                        String userAgreementVersion = String.valueOf(item.configMap.get("userAgreementVersion"));
                        prefs.setPrivacyVersion(privacyVersion);
                        prefs.setUserAgreementVersion(userAgreementVersion);
                    }
                }

                // All writes are committed together after the loop, and then the raw JSON is
                // handed to the tracker.
                prefs.setCloudConfig(json);
                prefs.setKeyTimeDiff(keyTimeDiff);
                prefs.commit();
                AthenaImpl.getInstance(getLoginActivity()).remoteConfigReceived(json);
            }

            @Override
            public void onRetry() {
            }
        });
    }

    /**
     * Uploads the signing key and its hash. The action comes back as defVal in onResult. When it
     * is loginType, the login goes on through startLogin, which now sees the key as uploaded and
     * moves to the code login. Any result marks the key uploaded, and onRetry is empty.
     */
    public void applyPublicKey(final String action) {
        if (!isAttached()) {
            return;
        }

        ApplyKeyApi api = new ApplyKeyApiImpl();
        ApplyKeyReq req = new ApplyKeyReq();
        req.publicKey1061 = AccountSessionManager.getInstance().getSignatureKey(getLoginActivity());
        req.keyId = AccountSessionManager.getInstance().getSignatureHash(getLoginActivity());

        api.applyKey(getLoginActivity(), req, new ApiCallback<BaseData>(getLoginActivity(), action, BaseData.class) {

            @Override
            public void onResult(int code, BaseData data, String defVal) {
                if (!isAttached()) {
                    return;
                }

                AccountSessionManager.getInstance().setKeyUploaded(true);
                if (loginType.equals(defVal)) {
                    startLogin();
                }
            }

            @Override
            public void onRetry() {
            }
        });
    }

    /**
     * Asks for a behavior challenge of the given type. When show is set, a loading dialog opens,
     * and once verifyCount has reached verifyMaxCount the flow switches to the image captcha
     * instead. For example, 5 of 5 goes to loadCaptcha, while 4 of 5 shows the challenge.
     */
    public void requestBehavior(String type, final boolean show) {
        BehaviorReq req = new BehaviorReq();
        req.verificationType = type;
        if (show) {
            getLoginActivity().showLoadingDialog(getLoginActivity().getString(R.string.xn_loading));
        }
        verificationApi.getBehavior(getLoginActivity(), req, new ApiCallback<BehaviorRes>(getLoginActivity(), BehaviorRes.class) {

            @Override
            public void onResult(int code, BehaviorRes data, String defVal) {
                if (!isAttached()) {
                    return;
                }

                if (data != null) {
                    // In the captcha branch the loading dialog is left open for loadCaptcha to
                    // close.
                    if (show && data.verifyCount >= data.verifyMaxCount) {
                        loadCaptcha(null, true);
                    } else {
                        getLoginActivity().dismissLoadingDialog();
                        getView().onBehaviorResult(data, show);

                        // Tracked with result 0 when a challenge is delivered. The failure path
                        // below tracks result 1 with the error code.
                        Bundle trackMap = new Bundle();
                        trackMap.putString("type", type);
                        trackMap.putInt("result", 0);
                        AthenaImpl.getInstance(getLoginActivity()).trackAccountEvent("login_behavior_verify_req", trackMap);
                    }
                }
            }

            @Override
            public void onRetry() {
                if (!isAttached()) {
                    return;
                }

                requestBehavior(type, show);
            }

            @Override
            public void handleFailure(BaseData bd, String defVal) {
                if (!isAttached()) {
                    return;
                }

                getLoginActivity().dismissLoadingDialog();
                // Code 400407 skips the default failure handling but is still tracked like any
                // other failure.
                if (bd.code != 400407) {
                    super.handleFailure(bd, defVal);
                }

                Bundle trackMap = new Bundle();
                trackMap.putString("type", type);
                trackMap.putInt("result", 1);
                trackMap.putString("reason", String.valueOf(bd.code));
                AthenaImpl.getInstance(getLoginActivity()).trackAccountEvent("login_behavior_verify_req", trackMap);
            }
        });
    }

    /**
     * Submits the user's answer (data) with the challenge ticket. type and result are used only
     * for tracking, and result is the reason logged when the check fails.
     */
    public void verifyBehavior(String type, String data, String ticket, String result) {
        BehaviorReq req = new BehaviorReq();
        req.data = data;
        req.ticket = ticket;
        verificationApi.verifyBehavior(getLoginActivity(), req, new ApiCallback<BehaviorVerifyRes>(getLoginActivity(), BehaviorVerifyRes.class) {

            @Override
            public void onResult(int code, BehaviorVerifyRes data, String defVal) {
                if (!isAttached()) {
                    return;
                }

                if(data != null) {
                    // Only a passed check replaces the ticket and switches verifyType back to
                    // behavior, so the next sendCode uses this ticket.
                    if (data.result) {
                        captchaTicket = data.captchaTicket;
                        verifyType = behaviorType;
                    }

                    getView().onBehaviorVerifyResult(data, 0);

                    Bundle trackMap = new Bundle();
                    trackMap.putString("type", type);
                    // Here 1 means passed and 0 failed, and the failure reason is the caller's
                    // result text.
                    trackMap.putInt("result", data.result ? 1 : 0);
                    trackMap.putString("reason", data.result ? "" : result);
                    AthenaImpl.getInstance(getLoginActivity()).trackAccountEvent("login_behavior_verify_result", trackMap);
                }
            }

            @Override
            public void onRetry() {
                if (!isAttached()) {
                    return;
                }

                // Inside onRetry, data is the outer answer string, so the same answer and ticket
                // are sent again.
                verifyBehavior(type, data, ticket, result);
            }

            @Override
            public void handleFailure(BaseData bd, String defVal) {
                if (!isAttached()) {
                    return;
                }

                // On 400102 the flow falls back to an image captcha and tells the view, passing
                // null data and the code. Other failures get no default handling and are only
                // tracked.
                if (bd.code == 400102) {
                    loadCaptcha(null, true);
                    getView().onBehaviorVerifyResult(null, bd.code);
                }

                Bundle trackMap = new Bundle();
                trackMap.putString("type", type);
                trackMap.putInt("result", 0);
                trackMap.putString("reason", String.valueOf(bd.code));
                AthenaImpl.getInstance(getLoginActivity()).trackAccountEvent("login_behavior_verify_result", trackMap);
            }
        });
    }

    /**
     * Fetches an image captcha, and the action comes back as defVal. When it is getCodeType in
     * code-login mode, a successful load goes straight on to sendCode without a new dialog,
     * leaving the open dialog to sendCode's callback. Otherwise the dialog is closed here.
     */
    public void loadCaptcha(final String action, final boolean forceShow) {
        if (!isAttached()) {
            return;
        }

        verificationApi.acquireCaptcha(getLoginActivity(), forceShow,
                new ApiCallback<CaptchaRes>(getLoginActivity(), action, CaptchaRes.class) {

                    @Override
                    public void onResult(int code, CaptchaRes data, String defVal) {
                        if (!isAttached()) {
                            return;
                        }

                        // The new ticket and the IMAGE type are what sendCode sends next.
                        captchaTicket = data.getCaptchaTicket();
                        verifyType = imageType;
                        if (loginByCode) {
                            captchaRequired = true;
                        }

                        if (getCodeType.equals(defVal) && loginByCode) {
                            sendCode(false);
                        } else {
                            getLoginActivity().dismissLoadingDialog();
                        }

                        // loginAttempts restarts from 0 unless a captcha is required. In
                        // code-login mode the flag was just set, so the reset happens only in the
                        // other mode, and only when no earlier captcha set the flag.
                        if (!captchaRequired) {
                            loginAttempts = 0;
                        }

                        getView().showCaptcha(data.getCaptchaCode(), data.getCaptchaBase64());
                        // errorCount restarts at 0 with each newly shown captcha.
                        errorCount = 0;
                    }

                    @Override
                    public void onRetry() {
                        if (!isAttached()) {
                            return;
                        }

                        loadCaptcha(action, forceShow);
                    }

                    @Override
                    public void handleFailure(BaseData bd, String defVal) {
                        if (!isAttached()) {
                            return;
                        }

                        getLoginActivity().dismissLoadingDialog();

                        // The same loginAttempts reset as on success, done before the error code
                        // is examined.
                        if (!captchaRequired) {
                            loginAttempts = 0;
                        }

                        // 400407 carries an end time in errorExtend, which is saved to prefs and
                        // drives the captcha countdown. All other codes get the default handling.
                        if (bd.code == 400407) {
                            if (loginByCode) {
                                captchaRequired = true;
                            }

                            if (bd.errorExtend != null) {
                                AccountPrefs prefs = AccountPrefs.getInstance(getLoginActivity());
                                prefs.setKeyCaptchaLimitLogin(bd.errorExtend.getEndTime());
                                prefs.commit();
                                startCaptchaCountdown(bd.errorExtend.getEndTime());
                            }
                        } else {
                            super.handleFailure(bd, defVal);
                        }

                        // The view's dialog is closed on every failure.
                        getView().dismissDialog();
                    }
                });
    }

    /**
     * Requests a verification code for the entered phone or email. It sends the captcha answer and
     * ticket from the last captcha or behavior step, with verifyType as the verification type.
     */
    public void sendCode(final boolean showDialog) {
        if (!isAttached()) {
            return;
        }

        final boolean isPhone = getView().getCurrentTab() == 3;

        // sendCount and its tracking event are counted before the network check, so an offline tap
        // still counts.
        sendCount++;
        AthenaImpl.getInstance(getLoginActivity()).getSmsCl(isPhone ? "Phone" : "Mail", sendCount);

        if (!NetworkHelper.getInstance().isNetworkAvailable(getLoginActivity())) {
            NetworkHelper.getInstance().showNoNetworkDialog(getLoginActivity());
            return;
        }

        if (showDialog) {
            getLoginActivity().showLoadingDialog(getLoginActivity().getString(R.string.xn_loading));
        }

        AcquireCodeReq req = new AcquireCodeReq();

        // A visible captcha field supplies the answer. Otherwise the stored captchaCode is sent.
        if (getView().isCaptchaVisible()) {
            req.setCaptchaCode(getView().getCaptchaInput());
        } else {
            req.setCaptchaCode(captchaCode);
        }

        req.setCaptchaTicket(captchaTicket);

        if (isPhone) {
            req.setPhone(getCountryCode() + "-" + getView().getAccountInput());
        } else {
            req.setEmail(getView().getAccountInput());
            // Only email requests increase emailSendCount.
            emailSendCount++;
        }
        req.verificationType = verifyType;

        verificationApi.acquireCode(getLoginActivity(), req, new ApiCallback<AcquireCodeRes>(getLoginActivity(), AcquireCodeRes.class) {

            @Override
            public void onResult(int code, AcquireCodeRes data, String defVal) {
                if (!isAttached()) {
                    return;
                }

                getLoginActivity().dismissLoadingDialog();

                AthenaImpl.getInstance(getLoginActivity()).smsSentShow(isPhone ? "Phone" : "Mail");
                AthenaImpl.getInstance(getLoginActivity()).getSmsResult(1, "", isPhone ? "Phone" : "Mail", sendCount);

                getView().onCodeSent();
            }

            @Override
            public void onRetry() {
                if (!isAttached()) {
                    return;
                }

                // A retry sends again without a loading dialog and increments sendCount again.
                sendCode(false);
            }

            @Override
            public void handleFailure(BaseData bd, String defVal) {
                if (!isAttached()) {
                    return;
                }

                // Every failure is tracked with its code, and then the dialog closes and the
                // entered verification is reset.
                AthenaImpl.getInstance(getLoginActivity()).getSmsResult(0, String.valueOf(bd.code), isPhone ? "Phone" : "Mail", sendCount);

                getLoginActivity().dismissLoadingDialog();
                getView().resetVerification();

                // 400408 and 400409 show the day and month limit dialogs, and 400100 marks the
                // captcha answer as wrong. Any other code gets the default handling.
                if (bd.code == 400408) {
                    AthenaImpl.getInstance(getLoginActivity()).smsExceedShow(isPhone ? "Phone" : "Mail");
                    getView().showDayLimitDialog();
                } else if (bd.code == 400409) {
                    AthenaImpl.getInstance(getLoginActivity()).smsExceedShow(isPhone ? "Phone" : "Mail");
                    getView().showMonthLimitDialog();
                } else if (bd.code == 400100) {
                    AthenaImpl.getInstance(getLoginActivity()).picVerifyWrongShow();
                    getView().showCaptchaError();
                } else {
                    super.handleFailure(bd, defVal);
                }
            }
        });
    }

    /**
     * Runs the login countdown until timeEnd, a wall-clock time in milliseconds. For example, a
     * timeEnd 60000 ahead of now gives a 60000 ms countdown. An end time already past does nothing
     * and leaves any running timer alone.
     */
    public void startCountdown(long timeEnd) {
        long millis = timeEnd - System.currentTimeMillis();
        if (millis > 0) {
            // Stops both timers, so at most one of the two countdowns runs at a time.
            cancelCountdowns();

            codeTimer = new CountdownController(new CountdownController.CountdownCallback() {

                @Override
                public void onTick(long tillFinish) {
                    if (!isAttached()) {
                        return;
                    }

                    getView().updateLoginCountdown(true, tillFinish);
                }

                @Override
                public void onFinish() {
                    if (!isAttached()) {
                        return;
                    }

                    getView().updateLoginCountdown(false, 0);
                }
            });

            codeTimer.setDurationMillis(millis);
            codeTimer.start();
        }
    }

    /**
     * Works like startCountdown but drives the captcha countdown, which is the one
     * isCooldownRunning checks. loadCaptcha starts it from the end time it also stores in prefs.
     */
    public void startCaptchaCountdown(long timeEnd) {
        long millis = timeEnd - System.currentTimeMillis();
        if (millis > 0) {
            cancelCountdowns();

            cooldownTimer = new CountdownController(new CountdownController.CountdownCallback() {

                @Override
                public void onTick(long tillFinish) {
                    if (!isAttached()) {
                        return;
                    }

                    getView().updateCaptchaCountdown(true, tillFinish);
                }

                @Override
                public void onFinish() {
                    if (!isAttached()) {
                        return;
                    }

                    getView().updateCaptchaCountdown(false, 0);
                }
            });

            cooldownTimer.setDurationMillis(millis);
            cooldownTimer.start();
        }
    }

    /**
     * Null timers are skipped, so this can be called before either countdown has started.
     */
    public void cancelCountdowns() {
        if (codeTimer != null) {
            codeTimer.stop();
        }

        if (cooldownTimer != null) {
            cooldownTimer.stop();
        }
    }

    /**
     * Reports only the captcha countdown, and a timer that was never created counts as not
     * running.
     */
    public boolean isCooldownRunning() {
        return cooldownTimer != null && cooldownTimer.isRunning();
    }

    /**
     * Entry point for submitting a login. When the key store is ready, the key is not yet uploaded
     * and the network is up, the key is uploaded first with loginType, and its callback calls this
     * method again. Otherwise the code login runs directly, so loginCount rises twice when an
     * upload comes first.
     */
    public void startLogin() {
        if (!isAttached()) {
            return;
        }

        loginCount++;
        if (AccountSessionManager.getInstance().isStoreReady()
                && !AccountSessionManager.getInstance().isKeyUploaded()
                && NetworkHelper.getInstance().isNetworkAvailable(getLoginActivity())) {
            applyPublicKey(loginType);
        } else if (loginByCode) {
            loginByVerificationCode();
        }
    }

    /**
     * Reports the end of code entry with the current send count, using the same tab-3 phone test
     * as sendCode.
     */
    public void reportSmsFillEnd() {
        final boolean isPhone = getView().getCurrentTab() == 3;
        AthenaImpl.getInstance(getLoginActivity()).smsFillEnd(isPhone ? "Phone" : "Mail", sendCount);
    }

    /**
     * Loads the policy for the app language and the third type. The action comes back as defVal
     * and is passed to showPolicy with the data, so the view can tell which request it answers.
     * Failures take the default handling.
     */
    public void loadPolicy(final String action) {
        if (!isAttached()) {
            return;
        }

        getLoginActivity().showLoadingDialog(getLoginActivity().getString(R.string.xn_loading));

        PolicyApiImpl api = new PolicyApiImpl();
        api.fetchPolicy(getLoginActivity(), LanguageUtils.getAppLanguage(getLoginActivity()), getThirdType(),
                new ApiCallback<PolicyRes>(getLoginActivity(), action, PolicyRes.class) {

                    @Override
                    public void onResult(int code, PolicyRes data, String defVal) {
                        if (!isAttached()) {
                            return;
                        }

                        getLoginActivity().dismissLoadingDialog();
                        getView().showPolicy(data, defVal);
                    }

                    @Override
                    public void onRetry() {
                        if (!isAttached()) {
                            return;
                        }

                        loadPolicy(action);
                    }
                });
    }

    public boolean getRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public CountryData getCountryData() {
        return countryData;
    }

    public String getCountryCode() {
        // The country code is resolved lazily once country data has loaded and stays empty until
        // then. Only this getter also refreshes countryName from prefs.
        if (TextUtils.isEmpty(countryCode) && countryData != null && countryData.countries != null) {
            countryCode = CountryData.getCountryCode(getView().getHostActivity(), countryData.countries);
            countryName = AccountPrefs.getInstance(getLoginActivity()).getCountryName();
        }

        return countryCode;
    }

    /**
     * Resolves countryCode the same way as getCountryCode, but without refreshing countryName, and
     * adds a plus sign. Code 44 gives +44, while a null or empty code is returned as it is.
     */
    public String getDialingCode() {
        if (TextUtils.isEmpty(countryCode) && countryData != null && countryData.countries != null) {
            countryCode = CountryData.getCountryCode(getView().getHostActivity(), countryData.countries);
        }

        if (TextUtils.isEmpty(countryCode)) {
            return countryCode;
        } else {
            return "+" + countryCode;
        }
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean getLoginByCode() {
        return loginByCode;
    }

    public void setLoginByCode(boolean loginByCode) {
        this.loginByCode = loginByCode;
    }

    public boolean getCaptchaRequired() {
        return captchaRequired;
    }

    public void setCaptchaRequired(boolean required) {
        captchaRequired = required;
    }

    public void setLoginStartTime(long loginStartTime) {
        this.loginStartTime = loginStartTime;
    }

    /**
     * Only the captcha ticket, verification type, login mode and captcha flag survive recreation.
     * Counters, timers and country data start over.
     */
    public void saveState(Bundle outState) {
        outState.putString("lp_ticket", captchaTicket);
        outState.putString("lp_verify_type", verifyType);
        outState.putBoolean("lp_login_code", loginByCode);
        outState.putBoolean("lp_code_captcha", captchaRequired);
    }

    /**
     * A null bundle is ignored, and each field changes only when its key is present, so a missing
     * key keeps the current value.
     */
    public void restoreState(Bundle savedState) {
        if (savedState != null) {
            if (savedState.containsKey("lp_ticket")) {
                captchaTicket = savedState.getString("lp_ticket");
            }

            if (savedState.containsKey("lp_verify_type")) {
                verifyType = savedState.getString("lp_verify_type");
            }

            if (savedState.containsKey("lp_login_code")) {
                setLoginByCode(savedState.getBoolean("lp_login_code"));
            }

            if (savedState.containsKey("lp_code_captcha")) {
                setCaptchaRequired(savedState.getBoolean("lp_code_captcha"));
            }
        }
    }
}
