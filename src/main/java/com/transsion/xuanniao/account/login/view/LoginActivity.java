/*
 * Runs the account login screen: it builds the form for an account, a captcha or behaviour check,
 * an SMS code and the agreement checkbox, and passes each request to a LoginPresenter that answers
 * through the LoginView callbacks in this class. Every edit in the three inputs recomputes the
 * error banner, the get-code button and the login button, so these buttons always follow the
 * current text, captcha visibility and cooldown state. When the intent carries an auth request id,
 * a successful login returns token and user data to that request, and any other exit cancels it.
 * AccountPrefs carries lockout timers, the SMS send time, the selected country and the last login
 * request across launches. The order matters: the presenter is attached before initView, views are
 * bound before countdowns resume, and country data loads before the last account is prefilled.
 */
package com.transsion.xuanniao.account.login.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.transsion.athenacust.AthenaCust;
import com.transsion.effectengine.bounceeffect.OverScrollDecorHelper;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.comm.widget.BehaviorVerifyInput;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.BehaviorRes;
import com.transsion.xuanniao.account.model.data.BehaviorVerifyRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;

import account2.AccountSessionManager;

import app.config.AppConfig;

import app.login.LoginPresenter;
import app.login.LoginView;

import app.util.AccountTypes;
import app.util.BrandUtils;
import app.util.FormatUtils;
import app.util.InputValidator;
import app.util.LanguageUtils;
import app.util.Logger;
import app.util.NetworkHelper;

import app.widget.ClickableLinkMovementMethod;
import app.widget.DebouncedClickListener;
import app.widget.ThrottledClickSpan;

import prefs.AccountPrefs;

import org.json.JSONObject;

import tech.palm.lib.athena.AthenaImpl;

public class LoginActivity extends BaseActivity implements LoginView {

    /**
     * Account field. Its getType value selects the check applied to the text: 3 is validated as a
     * phone number and any other value as an email address, in both the get-code and login button
     * checks.
     */
    public AccountInput accountInput;
    public CaptchaCodeInput captchaInput;
    public SmsCodeInput smsCodeInput;

    public Button loginButton;
    public CheckBox agreementCheck;
    public ErrorView errorView;
    /**
     * Pending auth request for the caller, or null. While it is non-null, leaving the screen
     * through finishLogin sends onCancel. handleLoginResult sets it to null after delivering a
     * result, so a successful login is not also cancelled.
     */
    public PalmAuthRequest authRequest;
    /**
     * Set in onStop when the account pop view was open and had to be dismissed. onResume reads it
     * once to reopen the view and then clears it.
     */
    public boolean popViewShownOnStop = false;
    public ViewGroup privacyLayout;
    public ScrollView scrollView;
    public LoginPresenter presenter;
    /**
     * Request code for the country picker started from the account field; onActivityResult handles
     * only this code.
     */
    public int countrySelectRequestCode = 1101;
    public int requestCodeAlt = 1102;
    /**
     * True once the layout is inflated in initView, and false again once handleLoginResult starts
     * closing the screen. Save, restore and onResume check it so they never touch views that are
     * unbound or belong to a closing screen.
     */
    public boolean viewReady = false;
    public BehaviorVerifyInput verifyInput;
    /**
     * Behaviour-check dialog. onBehaviorResult shows it and binds its picture, and
     * onBehaviorVerifyResult and dismissDialog close it.
     */
    public BehaviorVerifyDialog verifyDialog;
    /**
     * Session label sent as "ti_s_type" with the pop-show event and passed to requestBehavior when
     * a failed check asks for a new challenge.
     */
    public String sessionType = null;
    /**
     * The behavior picture's pending load, cleared in onDestroy.
     */
    public SimpleTarget<Bitmap> bgTarget;

    /**
     * One instance is added to each of the three inputs. Any edit in any of them re-evaluates all
     * three pieces of derived UI state, because each depends on more than one field.
     */
    public class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The banner stays visible only while a field still holds the exact text stored as its
            // error tag. Editing that text away hides the banner on this call.
            updateErrorVisibility();
            updateGetCodeButton();
            updateLoginButtonState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must be attached before initView, because initView and the listeners it
        // installs call the presenter straight away.
        presenter = new LoginPresenter();
        presenter.attachView(this);
        // The "isFinish" extra sets the requesting flag. handleLoginResult sets RESULT_OK and
        // answers the auth request only when this flag is true.
        presenter.setRequesting(getBooleanExtraSafe("isFinish"));
        if (CloudConfigRes.needRefresh(this)) {
            presenter.fetchCloudConfig();
        }
        Intent intent = getIntent();
        // An id in the intent takes priority. The saved-state id written by onSaveInstanceState is
        // used only when the intent has none, so a recreated screen can find its pending request
        // again.
        String paramAuthRequestId = intent.getStringExtra("auth_request");

        if (savedInstanceState != null && TextUtils.isEmpty(paramAuthRequestId)) {
            paramAuthRequestId = savedInstanceState.getString("auth_request", null);
        }
        // The lookup result may be null. Every later use of authRequest checks for null first.
        authRequest = PalmAuthManager.getInstance(this).getAuthRequest(paramAuthRequestId);
        initView();
    }

    /**
     * Lockout countdowns are resumed only after setupInputs. The view callbacks they drive
     * (updateCaptchaCountdown, updateGetCodeButton) dereference the fields bound there.
     */
    public final void initView() {
        // The layout must be inflated before any findViewById in the setup methods below.
        // viewReady is raised only after that point.
        setContentView(R.layout.xn_activity_login);
        viewReady = true;
        setupActionBar();
        setupTexts();
        setupButtons();
        setupInputs();

        // The public key is requested only when the session store is ready, the key has not been
        // uploaded yet, and the network is available.
        if (AccountSessionManager.getInstance().isStoreReady() && !AccountSessionManager.getInstance().isKeyUploaded() &&
                NetworkHelper.getInstance().isNetworkAvailable(this)) {
            presenter.applyPublicKey("");
        }
        // 恢复登录倒计时错误显示
        final long keyLoginPwdLimit = AccountPrefs.getInstance(this).getKeyLoginPwdLimit();
        // A stored limit of 0 or less means no lockout is pending, so no countdown starts. A
        // positive value is handed to the presenter, which drives updateLoginCountdown.
        if (keyLoginPwdLimit > 0) {
            presenter.startCountdown(keyLoginPwdLimit);
        }
        final long captchaLimitLogin = AccountPrefs.getInstance(this).getKeyCaptchaLimitLogin();
        if (captchaLimitLogin > 0) {
            presenter.startCaptchaCountdown(captchaLimitLogin);
        }
        // Country data arrives through onCountriesLoaded. That callback sets the dialing code and
        // only then prefills the last account, which may replace the country again.
        presenter.loadCountryData();
    }

    /**
     * Reads the "source" extra. A missing or empty value becomes "ExternalCall", and the result is
     * used as the source label for login events.
     */
    public final String getLoginSource() {
        String source = getStringExtraSafe("source");
        if (TextUtils.isEmpty(source)) {
            source = "ExternalCall";
        }
        return source;
    }

    // Prefills the account field from the last saved login request
    public final void restoreLastAccount() {
        // The defaults mean no prefill: loginType -1 and an empty account make the final check
        // below fail unless the saved JSON says otherwise.
        int loginType = -1;
        String lastAccount = "";
        int accountType = 0;
        try {
            final String lastLoginReq = AccountPrefs.getInstance(this).getLastLoginReq();
            // The saved request is JSON with keys "lt" (login type), "ac" (account) and "ct". The
            // account and "ct" are read only when "lt" is 0. Any parse error returns before both
            // the show event and the prefill.
            if (lastLoginReq.length() > 0) {
                final JSONObject jo = new JSONObject(lastLoginReq);
                loginType = jo.getInt("lt");
                if (loginType == 0) {
                    lastAccount = jo.getString("ac");
                    accountType = jo.getInt("ct");
                }
                AthenaImpl.getInstance(this).loginShow(getLoginSource(), AccountTypes.getUserType(loginType, lastAccount, accountType));
            } else {
                AthenaImpl.getInstance(this).loginShow(getLoginSource(), null);
            }
        } catch (Exception e) {
            return;
        }

        // Only an empty field is prefilled, so an account restored after rotation stays.
        if (loginType == 0 && lastAccount.length() > 0 && getAccountInput().isEmpty()) {
            if (lastAccount.contains("-") && !lastAccount.contains("@")) {
                final String[] codeAndNumber = lastAccount.split("-");
                presenter.setCountryCode(codeAndNumber[0]);
                accountInput.setCc(presenter.getDialingCode());
                accountInput.setText(codeAndNumber[1]);
            } else if (!isPhoneOnlyMode()) {
                accountInput.setText(lastAccount);
            }
        }
    }

    public final void setupActionBar() {
        ActionBar bar = getActionBar();
        // The mask covers the custom, title and home flags but only the custom flag is set. The
        // title and home icon are therefore hidden while the custom layout shows, and the up arrow
        // is enabled separately on the next lines.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        bar.setCustomView(R.layout.xn_action_bar);
        bar.setDisplayHomeAsUpEnabled(true);

        ((TextView) bar.getCustomView().findViewById(R.id.title)).setText("");
    }

    /**
     * Fills the heading and the "have an account" tip with the app name resource, passing the
     * heading through brand-name replacement.
     */
    public final void setupTexts() {
        String appName = getString(R.string.sdk_lite_customize_app);
        TextView noteTitle = findViewById(R.id.noteTitle);
        noteTitle.setText(BrandUtils.replaceBrandName(getString(
                R.string.sdk_text_login, appName)));
        TextView loginTips = findViewById(R.id.tvLoginTips);
        loginTips.setText(getString(R.string.sdk_lite_customize_have_account, appName));
    }

    @SuppressLint("StringFormatInvalid")
    public final void setupButtons() {
        scrollView = findViewById(R.id.scrollView);
        loginButton = findViewById(R.id.loginOrRegister);
        if (loginButton != null) {
            loginButton.setOnClickListener(new LoginOrRegisterClickListener());
        }

        agreementCheck = findViewById(R.id.agreementCheck);
        // Only a change to checked has an effect: it enables AthenaImpl and reports the stored
        // privacy and user-agreement versions. Unchecking reports nothing.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AthenaImpl.getInstance(getContext()).enableAthena(true);
                    AccountPrefs prefs = AccountPrefs.getInstance(getContext());
                    AthenaImpl.getInstance(getContext()).authorizeCl(prefs.getPrivacyVersion(),
                            prefs.getUserAgreementVersion(), "", "", "");
                }
            }
        });

        findViewById(R.id.tvLoginHere).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String loginIntent = getString(R.string.sdk_lite_customize_intent);
                    // An empty resource leaves the link inert. A value with "/" is split into
                    // package and class for an explicit component, so
                    // "com.example.app/com.example.app.Main" starts that class. Any other value is
                    // used as an intent action.
                    if (!TextUtils.isEmpty(loginIntent)) {
                        Intent intent = new Intent();
                        if (loginIntent.contains("/")) {
                            String[] packageAndClass = loginIntent.split("/");
                            intent.setClassName(packageAndClass[0], packageAndClass[1]);
                        } else {
                            intent.setAction(loginIntent);
                        }
                        startActivity(intent);
                        // After the other screen starts, the pending auth request is cancelled and
                        // this screen closes. If startActivity throws, for example because no
                        // activity matches, the error is only logged and the screen stays.
                        finishLogin(true);
                    }
                } catch (Exception e) {
                    Logger.log(Log.getStackTraceString(e));
                }
            }
        });

        privacyLayout = findViewById(R.id.privacyL);
        setupAgreementText();
        OverScrollDecorHelper.setUpOverScroll(scrollView);
    }

    /**
     * 设置用户协议和隐私政策文本
     */
    public final void setupAgreementText() {
        TextView agreementView = findViewById(R.id.agreement);
        String userAgreement = getString(R.string.xn_user_agreement);
        String privacyPolicy = getString(R.string.xn_privacy_policy);
        //"I have read and agreed the User Agreement and Privacy Policy"
        String agreementText = getStringSafe(R.string.xn_agreement_privacy, userAgreement, privacyPolicy);
        // If the localized sentence does not contain both phrases, English fallbacks are used.
        // This ensures the spans below can find their ranges.
        if (!isAgreementTextValid(agreementText, userAgreement, privacyPolicy)) {
            agreementText = "I have read and agreed to the Acme ID User Agreement and Privacy Policy";
            userAgreement = "User Agreement";
            privacyPolicy = "Privacy Policy";
        }
        agreementText = BrandUtils.replaceBrandName(agreementText);
        // One space is added after the sentence, so the last clickable range never reaches the end
        // of the string.
        SpannableString span = new SpannableString(agreementText + " ");
        int userStart = 0;
        int userEnd = 0;
        try {
            userStart = agreementText.toLowerCase().indexOf(userAgreement.toLowerCase());
            userEnd = userStart + userAgreement.length();
            span.setSpan(new ThrottledClickSpan(this, new ThrottledClickSpan.OnSpanClickListener() {
                @Override
                public void onClick(@NonNull View view) {
                    AthenaImpl.getInstance(getContext()).userAgreementCl();
                    final String usageUrl = PrivacyAgreementMap.getAgreementUrl(LanguageUtils.getAppLanguage(getContext()));
                    // When no URL is mapped for the app language, the presenter fetches it and the
                    // page opens later in showPolicy. The "usage" type selects the user agreement
                    // there.
                    if (TextUtils.isEmpty(usageUrl)) {
                        presenter.loadPolicy("usage");
                    } else {
                        WebViewActivity.start(LoginActivity.this, R.string.xn_user_agreement, BrandUtils.buildLegalAgreementUrl(usageUrl));
                    }
                }
            }), userStart, userEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int privacyStart = agreementText.toLowerCase().indexOf(privacyPolicy.toLowerCase());
            int privacyEnd = privacyStart + privacyPolicy.length();
            span.setSpan(new ThrottledClickSpan(this, new ThrottledClickSpan.OnSpanClickListener() {
                @Override
                public void onClick(@NonNull View view) {
                    AthenaImpl.getInstance(getContext()).privacyPolicyCl();
                    final String privacyUrl = PrivacyAgreementMap.getPrivacyUrl(LanguageUtils.getAppLanguage(getContext()));
                    if (TextUtils.isEmpty(privacyUrl)) {
                        // Any type other than "usage" makes showPolicy open the privacy URL, so
                        // "Policy" leads to the privacy page.
                        presenter.loadPolicy("Policy");
                    } else {
                        WebViewActivity.start(LoginActivity.this, R.string.xn_privacy_policy, BrandUtils.buildLegalAgreementUrl(privacyUrl));
                    }
                }
            }), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            Logger.log(Log.getStackTraceString(e));
        }
        if (agreementView != null) {
            agreementView.setText(span);
            agreementView.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        }
    }

    /**
     * 验证协议文本的有效性
     */
    public final boolean isAgreementTextValid(String agreementText, String userAgreement, String privacyPolicy) {
        int userStart = agreementText.toLowerCase().indexOf(userAgreement.toLowerCase());
        if (userStart == -1) {
            return false;
        }
        int privacyStart = agreementText.toLowerCase().indexOf(privacyPolicy.toLowerCase());
        if (privacyStart == -1) {
            return false;
        }
        return true;
    }

    public final void setupInputs() {
        accountInput = findViewById(R.id.accountInput);
        captchaInput = findViewById(R.id.captchaInput);
        smsCodeInput = findViewById(R.id.codeInput);
        errorView = findViewById(R.id.loginByCodeError);

        // In phone-only mode the account field is restricted to phone numbers before watchers and
        // listeners are attached.
        if (isPhoneOnlyMode()) {
            accountInput.setOnlyPhoneNum();
        }

        accountInput.addTextWatcher(new InputTextWatcher());
        captchaInput.addTextWatcher(new InputTextWatcher());
        smsCodeInput.addTextWatcher(new InputTextWatcher());
        smsCodeInput.setSmsCodeListener(new SmsCodeInput.SmsCodeListener() {
            @Override
            public void onStateChanged() {
                updateGetCodeButton();
            }

            @Override
            public void onGetCode() {
                // Sends the SMS code. A successful send comes back through onCodeSent, which
                // starts the field's countdown.
                presenter.sendCode(true);
            }
        });

        smsCodeInput.setEditFocus(new SmsCodeInput.EditFocusListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus with a non-empty code reports that the user finished filling the
                // SMS field. Losing focus with an empty field reports nothing.
                if (!hasFocus && !TextUtils.isEmpty(getVerificationCode())) {
                    presenter.reportSmsFillEnd();
                }
            }
        });

        accountInput.setInputListener(new AccountInput.InputListener() {
            @Override
            public void onCountryClick() {
                AthenaImpl.getInstance(getContext()).modifyMccCl(presenter.getCountryCode());
                Intent intent = new Intent(LoginActivity.this, CountrySelectActivity.class);
                intent.putExtra("countryCode", presenter.getCountryCode());
                // Carries the country name, the same value that is stored in prefs.
                intent.putExtra("countryName", presenter.getCountryName());
                // The picker returns "key_cc" and "key_name", which onActivityResult applies under
                // this request code.
                startActivityForResult(intent, countrySelectRequestCode);
                AthenaImpl.getInstance(getContext()).modifyMccShow();
            }
        });

        captchaInput.setCaptchaListener(new CaptchaCodeInput.CaptchaListener() {
            @Override
            public void onRefreshClick() {
                // The refresh is reported only in code mode. The image reloads only while no
                // cooldown is running, so taps during a lockout do nothing beyond that report.
                if (presenter.getLoginByCode()) {
                    AthenaImpl.getInstance(getContext()).picVerifyCl();
                }
                if (!presenter.isCooldownRunning()) {
                    showLoadingDialog(getString(R.string.xn_loading));
                    presenter.loadCaptcha(null, true);
                }
            }
        });

        accountInput.setEditFocus(new AccountInput.FocusListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Every focus change, gained or lost, overwrites the start time, so the latest
                // focus change on the account field sets it.
                presenter.setLoginStartTime(System.currentTimeMillis());
            }
        });

        // The timestamp written by onCodeSent lets the SMS field continue its send limit across
        // launches.
        long lastTime = AccountPrefs.getInstance(this).getKeyLoginCount();
        // The timestamp written by onCodeSent is passed to the SMS field at startup.
        smsCodeInput.setSendLimit(lastTime);

        // 初始化行为验证组件
        verifyInput = findViewById(R.id.verifyInput);
        verifyInput.setVerifyListener(new BehaviorVerifyListener(this));
    }

    public final boolean isPhoneOnlyMode() {
        // The auth request's own parameter wins. The global PalmID parameter is consulted only
        // when AppConfig is not enabled, and otherwise the answer is false.
        boolean r = authRequest != null && authRequest.getAuthParam().isOnlyPhoneNum();
        if (r) {
            return true;
        }
        if (!AppConfig.getInstance().isEnabled()) {
            final PalmAuthParam param = PalmID.instance(this).getAuthParam();
            return param != null && param.isOnlyPhoneNum();
        }
        return false;
    }

    public final void handleLoginResult(LoginRes response) {
        // Cleared first so that save-state and onResume skip their view work while the screen is
        // closing.
        viewReady = false;
        if (presenter.getRequesting()) {
            setResult(Activity.RESULT_OK);

            if (authRequest != null) {
                Bundle params = new Bundle();
                try {
                    if (response.account != null) {
                        String userInfo = new JSONObject()
                                .put("nickName", response.account.nickname)
                                .put("userName", response.account.username)
                                .put("avatarUrl", response.account.avatarUrl).toString();
                        params.putString("user_info", userInfo);
                        // linked_id is the decimal string of the id's hashCode, so it can be
                        // negative, such as "-1234".
                        params.putString("linked_id", String.valueOf(response.account.xuanniaoId.hashCode()));
                        params.putString("linked_pkg", getPackageName());
                        params.putString("linked_bd", BrandUtils.getBrandIdName());
                    }
                    // If anything here throws, for example when the token is absent, the error is
                    // logged. The params collected so far are still delivered below.
                    params.putString("token_info", new JSONObject().put("access_token", response.token.accessToken)
                            .put("refresh_token", response.token.refreshToken).put("open_id", response.account != null ? response.account.openId : "").toString());
                } catch (Exception e) {
                    Logger.log(Log.getStackTraceString(e));
                }
                Bundle bundle = new Bundle();
                bundle.putString("appid", authRequest.getAuthParam().getAppid());
                bundle.putString("version", "1.2.0.17");
                bundle.putString("result", "success");
                new AthenaCust("sdk_auth_result", 7710)
                        .trackCommon(bundle, null).submit();
                // The request is answered and then set to null, so the finishLogin call below
                // closes the screen without also cancelling it.
                authRequest.setResult(params);
                authRequest = null;
            }
        }
        // The screen always closes; a request that was not answered is cancelled.
        finishLogin(true);
    }

    public final boolean requireAgreement() {
        // When the box is unchecked, a toast asks the user to read the agreement and the caller's
        // action is blocked.
        boolean checked = agreementCheck.isChecked();
        if (!checked) {
            showToast(getString(R.string.xn_read_agreement));
            return false;
        }
        return true;
    }

    public final void updateErrorVisibility() {
        // Outside code mode the banner is left as it is. In code mode it shows when the captcha or
        // SMS text equals the tag stored under that field's id on the banner, or while a required
        // captcha's cooldown runs.
        if (presenter.getLoginByCode()) {
            boolean isError = errorView != null && (matchesFieldTag(R.id.captchaInput, getCaptchaInput(), errorView)
                    || matchesFieldTag(R.id.codeInput, getVerificationCode(), errorView)
                    || (presenter.getCaptchaRequired() && presenter.isCooldownRunning()));
            if (errorView != null) {
                errorView.setVisibility(isError ? View.VISIBLE : View.GONE);
            }
        }
    }

    public final boolean matchesFieldTag(int fieldId, String text, ErrorView container) {
        // A missing tag is null, which never equals the text, so a field without a tag never
        // counts as an error.
        return text.equals(container.getTag(fieldId));
    }

    public final void updateGetCodeButton() {
        // The button stays disabled while the SMS countdown or the presenter cooldown runs,
        // whatever the input.
        if (!smsCodeInput.isCountingDown() && !presenter.isCooldownRunning()) {
            boolean validCode = false;
            if (getCurrentTab() == 3) {
                validCode = InputValidator.isValidPhoneNumber(getAccountInput());
            } else {
                validCode = FormatUtils.isEmail(getAccountInput());
            }
            boolean canGetCode = false;
            if (captchaInput.getVisibility() == View.VISIBLE) {
                // With a visible image captcha, at least 4 captcha characters plus a valid account
                // enable the button. Otherwise the behaviour check must be in state 1. A valid
                // number with behaviour state 2 keeps it disabled.
                canGetCode = getCaptchaInput().length() >= 4 && validCode;
            } else {
                canGetCode = validCode && verifyInput.getState() == 1; // 行为验证状态为成功
            }
            smsCodeInput.setGetCodeEnable(canGetCode);
        } else {
            smsCodeInput.setGetCodeEnable(false);
        }
    }

    public final void updateLoginButtonState() {
        // Outside code mode valid starts true, so only the captcha length or behaviour state below
        // decides the button.
        boolean valid = true;
        if (presenter.getLoginByCode()) {
            // In code mode, the SMS field's text (from getVerificationCode) must be at least 4
            // characters; "123" keeps the button disabled.
            valid = getCurrentTab() == 3 ? InputValidator.isValidPhoneNumber(getAccountInput()) && getVerificationCode().length() >= 4
                    : FormatUtils.isEmail(getAccountInput()) && getVerificationCode().length() >= 4;

            // During a captcha cooldown the login button is disabled even when every field is
            // valid.
            if (presenter.getCaptchaRequired() && presenter.isCooldownRunning()) {
                valid = false;
            }
        }
        // 根据是否显示验证码输入框判断
        if (captchaInput.getVisibility() == View.VISIBLE) {
            // Example: code mode with a valid email and code "1234", but a visible captcha holding
            // "ab1", gives 3 characters and disables the button.
            valid &= getCaptchaInput().length() >= 4;
        } else {
            // 显示行为验证码，检查验证状态
            valid &= verifyInput.getState() == 1; // 验证成功
        }

        if (loginButton != null) {
            loginButton.setEnabled(valid);
        }
    }

    @Override
    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        // Returns true only when the touch misses the checkbox, all three edit fields and the
        // privacy layout.
        return !isTouchInsideView(agreementCheck, ev)
                && (captchaInput == null || !isTouchInsideView(captchaInput.getEdit(), ev))
                && (accountInput == null || !isTouchInsideView(accountInput.getEdit(), ev))
                && (smsCodeInput == null || !isTouchInsideView(smsCodeInput.getEdit(), ev))
                && !isTouchInsideView(privacyLayout, ev);
    }

    @Override
    public void onResume() {
        // The pop view is reopened only when the layout is ready, the account edit has focus, the
        // field type is 2, and onStop closed it. The flag is cleared so this happens once.
        if (viewReady && accountInput != null && accountInput.getEdit().hasFocus()
                && accountInput.getType() == 2
                && popViewShownOnStop) {
            popViewShownOnStop = false;
            accountInput.showPopView();
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == countrySelectRequestCode && resultCode == RESULT_OK) {
            // The country code is always applied. The name is remapped against the loaded country
            // list before the dialing code is refreshed and both values are committed to prefs.
            presenter.setCountryCode(data.getStringExtra("key_cc"));
            if (presenter.getCountryData() != null) {
                // The name is remapped only once country data has loaded; otherwise the country
                // name keeps its old value.
                presenter.setCountryName(CountryData.getEnName(getContext(), data.getStringExtra("key_name"), presenter.getCountryData().countries));
            }
            AthenaImpl.getInstance(getContext()).selectMccCl(presenter.getCountryCode());
            accountInput.setCc(presenter.getDialingCode());
            AccountPrefs prefs = AccountPrefs.getInstance(getContext());
            prefs.setCountryCode(presenter.getCountryCode());
            prefs.setCountryName(presenter.getCountryName());
            prefs.commit();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intentionally empty; super is not called
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home cancels any pending request and closes the screen. The item is still passed to
            // super.
            finishLogin(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Stops the presenter's timers before detaching so no tick reaches this destroyed
            // view. The SMS field and any pending picture load are reset too.
            presenter.cancelCountdowns();
            presenter.detachView();
        }
        if (smsCodeInput != null) {
            smsCodeInput.reset();
        }
        if (bgTarget != null) {
            Glide.with(getApplicationContext()).clear(bgTarget);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showCaptcha(String captchaCode, String imageBase64) {
        // The image is always set. An empty code shows the captcha input and a non-empty one hides
        // it, while the behaviour input is hidden in both cases.
        captchaInput.setImageBitmap(imageBase64);
        if (TextUtils.isEmpty(captchaCode)) {
            captchaInput.setVisibility(View.VISIBLE);
        } else {
            captchaInput.setVisibility(View.GONE);
        }
        verifyInput.setVisibility(View.GONE); // 隐藏行为验证码
        if (presenter.getCaptchaRequired()) {
            AthenaImpl.getInstance(getContext()).picVerifyShow();
        }
        // Visibility has just changed, and both buttons depend on it, so they are recomputed here.
        updateGetCodeButton();
        updateLoginButtonState();
    }

    @Override
    public void resetCaptchaImage() {
        captchaInput.setImageResource(R.drawable.xn_reduction);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void updateLoginCountdown(boolean running, long duration) {
        // Only a running tick refreshes the login button. The finishing call changes nothing here.
        if (running) {
            updateLoginButtonState();
        }
    }

    @Override
    public String getAccountInput() {
        return accountInput.getText();
    }

    @Override
    public String getCaptchaInput() {
        return captchaInput.getText();
    }

    @Override
    public String getVerificationCode() {
        return smsCodeInput.getText();
    }

    @Override
    public int getCurrentTab() {
        return accountInput.getType();
    }

    @Override
    public void onCodeSent() {
        showToast(getContext().getString(R.string.xn_sent));
        // The field is reset before its countdown restarts. The send time is then stored under the
        // key that setupInputs reads on the next launch.
        smsCodeInput.reset();
        smsCodeInput.startCountdown();
        smsCodeInput.setGetCodeEnable(false);
        AccountPrefs settings = AccountPrefs.getInstance(this);
        settings.setKeyLoginCount(System.currentTimeMillis());
        settings.commit();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void updateCaptchaCountdown(boolean running, long duration) {
        // While running, the frequency error with the formatted remaining time appears only in code
        // mode with a captcha required. Once finished, the banner is cleared.
        if (running) {
            if (presenter.getLoginByCode()) {
                if (presenter.getCaptchaRequired() && errorView != null) {
                    errorView.setErrorText(getStringSafe(R.string.xn_frequent_count, FormatUtils.formatDuration(duration)));
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (errorView != null) {
                errorView.setErrorText("");
                errorView.setVisibility(View.GONE);
            }
        }
        // Called on every tick and at the end, so the get-code button stays disabled during the
        // cooldown and is re-evaluated once it stops.
        updateGetCodeButton();
    }

    @Override
    public void onCountriesLoaded() {
        // The dialing code is set before restoreLastAccount, which can replace it with the country
        // saved in the last login request.
        accountInput.setCc(presenter.getDialingCode());
        restoreLastAccount();
    }

    @Override
    public void resetVerification() {
        // A visible behaviour check is reset to state 0, which disables the login button until it
        // passes again. Otherwise a new image captcha is loaded, without the loading dialog used
        // by the refresh tap.
        if (verifyInput.getVisibility() == View.VISIBLE) {
            verifyInput.setState(0);
            updateLoginButtonState();
        } else {
            presenter.loadCaptcha(null,true);
        }
    }

    @Override
    public void showDayLimitDialog() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_day))
                .setPositiveButton(getString(R.string.xn_confirm), null).show();
    }

    @Override
    public void showMonthLimitDialog() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_month))
                .setPositiveButton(getString(R.string.xn_confirm), null).show();
    }

    @Override
    public void onSendCodeFinished() {

    }

    @Override
    public void dismissDialog() {
        // Closes the behaviour check once the flow has moved to the image captcha.
        if (verifyDialog != null) {
            verifyDialog.dismiss();
        }
    }

    @Override
    public void showCodeError() {
        // The banner text is shown only in code mode. The field flags are set in every mode,
        // marking the SMS field and clearing the captcha.
        if (errorView != null && presenter.getLoginByCode()) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setErrorText(getString(R.string.xn_code_error));
        }
        smsCodeInput.setError(true);
        captchaInput.setError(false);
    }

    @Override
    public void showCaptchaError() {
        // Mirror of showCodeError: the captcha is flagged and the SMS field is cleared.
        if (errorView != null && presenter.getLoginByCode()) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setErrorText(getString(R.string.xn_captcha_error));
        }
        smsCodeInput.setError(false);
        captchaInput.setError(true);
    }

    @Override
    public boolean isCaptchaVisible() {
        return captchaInput.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onLoginResult(String eventType, LoginRes response) {
        // handleLoginResult calls finish, but execution continues, so the prefs and event below
        // are still written.
        handleLoginResult(response);
        AccountPrefs settings = AccountPrefs.getInstance(this);
        settings.setCountryCode(presenter.getCountryCode());
        settings.setCountryName(presenter.getCountryName());
        // The brand-agreement flag is stored only when BrandUtils has a client id.
        if (!BrandUtils.clientIdMissing) {
            settings.setHaveAgreeBrand(true);
        }
        settings.commit();
        // The extra policy versions come from the app's own preferences file, named by package,
        // and default to "" when absent.
        SharedPreferences appSp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String extPrivacyVersion = appSp.getString("ext_privacy_policy_version", "");
        String extAgreementVersion = appSp.getString("ext_user_agreement_version", "");
        String developerPolicyVersion = appSp.getString("ext_developer_policy_version", "");
        AthenaImpl.getInstance(this).loginSuccess(settings.getPrivacyVersion(), settings.getUserAgreementVersion(),
                extPrivacyVersion, extAgreementVersion, developerPolicyVersion);
    }

    @Override
    public void onAccountLoaded(AccountRes account) {

    }

    @Override
    public void showPolicy(PolicyRes response, String policyType) {
        // Only the exact type "usage" opens the user agreement. Any other type opens the privacy
        // URL.
        if ("usage".equals(policyType)) {
            WebViewActivity.start(this, R.string.xn_user_agreement, response.usageUrl);
        } else {
            WebViewActivity.start(this, R.string.xn_privacy_policy, response.privacyUrl);
        }
    }

    /**
     * 取消挂起的授权请求，并按需关闭页面
     */
    public void finishLogin(boolean notifyCallBack) {
        if (authRequest != null) {
            authRequest.onCancel();
        }
        if (notifyCallBack) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super handles the back press itself, so false is passed here and the only effect is
        // cancelling a pending request.
        super.onBackPressed();
        finishLogin(false);
    }

    @Override
    public void onBehaviorResult(BehaviorRes response, boolean show) {
        if (response != null) {
            // show is true for a first challenge. A retry after a failed check passes false, so
            // the new picture binds into the dialog that is already open.
            if (show) {
                verifyDialog.show(this);
                Bundle event = new Bundle();
                event.putString("ti_s_type", sessionType);
                AthenaImpl.getInstance(getContext()).trackAccountEvent("login_behavior_verify_pop_show", event);
            }
            // Glide is keyed to the application context, so the load is cleared in onDestroy; the
            // dialog is bound when the bitmap arrives.
            bgTarget = Glide.with(getApplicationContext()).asBitmap().load(response.bg).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    verifyDialog.bindData(response, resource);
                }
            });
        } else {
            showToast(getString(R.string.xn_net_unavailable));
            // With no response, a network toast appears, and an open dialog has its data cleared
            // with nulls.
            if (verifyDialog.isShowing()) {
                verifyDialog.bindData(null, null);
            }
        }
    }

    @Override
    public void onBehaviorVerifyResult(BehaviorVerifyRes response, int code) {
        if (code == 0) {
            // A passed check sets state 1, closes the dialog and refreshes the login button. A
            // failed check sets state 2, shows the failure and asks for a new challenge with show
            // false.
            if (response.result) {
                verifyInput.setState(1);
                verifyDialog.dismiss();
                updateLoginButtonState();
            } else {
                verifyInput.setState(2);
                verifyDialog.showFailure();
                presenter.requestBehavior(sessionType, false);
            }
        } else if (code == 400102) {
            showToast(getString(R.string.xn_behavior_over_limit));
            verifyDialog.dismiss();
        } else {
            // Any other code counts as a failure without requesting a new challenge.
            showToast(getString(R.string.xn_net_unavailable));
            verifyInput.setState(2);
            verifyDialog.showFailure();
        }
        if (presenter.getLoginByCode()) {
            updateGetCodeButton();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved once viewReady is false, for example after a login result. The auth
        // request id is saved so onCreate can look the request up again.
        if (viewReady) {
            outState.putString("account", getAccountInput());
            outState.putString("verificationCode", getVerificationCode());
            presenter.saveState(outState);
            verifyInput.saveState(outState);
            captchaInput.saveState(outState);
            outState.putBoolean("isChecked", agreementCheck.isChecked());
            if (authRequest != null) {
                outState.putString("auth_request", authRequest.getAuthRequestId());
            }
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate has called initView, so the views are bound. Restored values
        // are applied first and the three derived states are recomputed last.
        if (viewReady) {
            accountInput.setText(savedInstanceState.getString("account"));
            smsCodeInput.setText(savedInstanceState.getString("verificationCode"));
            presenter.restoreState(savedInstanceState);
            verifyInput.restoreState(savedInstanceState);
            captchaInput.restoreState(savedInstanceState);
            agreementCheck.setChecked(savedInstanceState.getBoolean("isChecked"));
            updateErrorVisibility();
            updateGetCodeButton();
            updateLoginButtonState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Focus is cleared only when the keyboard is hidden.
        if (!isKeyboardShowing() && scrollView != null) {
            scrollView.clearFocus();
        }
        if (accountInput != null && accountInput.isPopViewShowing()) {
            popViewShownOnStop = true;
            accountInput.dismissPopView();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (accountInput != null) {
            // The account pop view may appear only while the window has focus.
            accountInput.setCanShowPopView(hasFocus);
        }
    }

    public class LoginOrRegisterClickListener extends DebouncedClickListener {

        @Override
        public void onThrottledClick(View v) {
            int id = v.getId();
            // In code mode the click is reported as "Phone" or "Mail" depending on the account
            // text. Login starts only when the agreement box is checked.
            if (id == R.id.loginOrRegister) {
                if (presenter.getLoginByCode()) {
                    AthenaImpl.getInstance(getContext()).loginCl(accountInput.isPhoneNumber
                            (accountInput.getText()) ? "Phone" : "Mail");
                }
                if (requireAgreement()) {
                    presenter.startLogin();
                }
            }
        }

        @Override
        public void onFastClick(View v) {

        }
    }
}
