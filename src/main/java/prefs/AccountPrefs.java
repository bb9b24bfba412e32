/*
 * Gives typed accessors over one SharedPrefs file named AccountPrefs for login, device, country,
 * agreement-version, limit and cloud-config values. Each getter reads straight from storage with a
 * default, and each setter only stages the value in the inherited editor. getInstance builds a new
 * object on every call, so a value set through one instance is stored only when commit() is called
 * on that same instance. Until then, reads do not see it.
 */
package prefs;

import android.content.Context;

import com.transsion.xuanniao.account.R;

import org.json.JSONObject;

public class AccountPrefs extends SharedPrefs {
    public Context context;
    /**
     * These strings are the stored key names; renaming one leaves values already saved under the
     * old name unreachable.
     */
    public final String pkgSignKey = "pkg_sign", isLoggedInKey = "is_logged_in", deviceNoKey = "device_no", countryCodeKey = "country_code",
            countryNameKey = "country_name",
            loginNameKey = "login_name",
            lastLoginReqKey = "last_login_req", accountInfoKey = "account_info", tokenConfigKey = "token_config", readQuickKey = "read_quick",
            privacyVersionKey = "privacy_version", userAgreementVersionKey = "user_agreement_version",
            privacyNeedAgreeKey = "privacy_need_agree",
            keyCloseQuick = "key_close_quick", keyVerifyPwdLimit = "key_verify_pwd_limit",
            keyLoginPwdLimit = "key_login_pwd_limit",
            keyCaptchaLimitLogin = "key_captcha_limit_login", keyCaptchaLimitBind = "key_captcha_limit_bind", keyCaptchaLimitVerify = "key_captcha_limit_verify",
            keyCaptchaLimitResetPwd = "key_captcha_limit_reset_pwd",

    keyCloudConfig = "key_cloud_config",
            isLoginTimeOutKey = "is_login_time_out", loginTimeOutKey = "login_time_out", keyBindingEmailCount = "key_binding_email_count", keyBindingPhoneCount = "key_binding_phone_count",
            keyLoginCount = "key_login_count", keyVerifyAccount = "key_verify_account", keyVerifyEmail = "key_verify_email", keyVerifyPhone = "key_verify_phone",
            keyTimeDiff = "key_time_diff", keyStoreInit = "key_store_init", keyDeviceId = "key_device_id", keyRefreshTime = "key_refresh_time",
            keyTudcRelogin = "key_tudc_relogin";

    public final String haveAgreeBrandKey = "have_agree_brand", smsTicketKey = "sms_ticket", emsTicketKey = "ems_ticket";


    public AccountPrefs(Context context, String file) {
        super(context, file);
        this.context = context;
    }

    public static AccountPrefs getInstance(Context context) {
        // Wraps the application context, so the instance does not hold on to an Activity.
        return new AccountPrefs(context.getApplicationContext(), "AccountPrefs");
    }

    public String getPkgSign() {
        return readString(pkgSignKey, "");
    }

    public void setPkgSign(String pkgSign) {
        writeString(pkgSignKey, pkgSign);
    }

    public String getPrivacyVersion() {
        // With nothing stored, the default version comes from the bundled string resource.
        return readString(privacyVersionKey, context.getString(R.string.xn_privacy_version));
    }

    public void setPrivacyVersion(String version) {
        writeString(privacyVersionKey, version);
    }

    public String getUserAgreementVersion() {
        return readString(userAgreementVersionKey, context.getString(R.string.xn_user_agreement_version));
    }

    public void setUserAgreementVersion(String version) {
        writeString(userAgreementVersionKey, version);
    }

    public String getLastLoginReq() {
        return readString(lastLoginReqKey, "");
    }

    /**
     * Stores a compact JSON object, for example saveLastLogin(1, "abc", 2) writes
     * {"lt":1,"ac":"abc","ct":2}; if building the JSON fails, an empty string is written instead.
     */
    public void saveLastLogin(int loginType, String loginName, int accountType) {
        String json = "";
        try {
            json = new JSONObject().put("lt", loginType).put("ac", loginName).put("ct", accountType).toString();
        } catch (Exception e) {
        }
        writeString(lastLoginReqKey, json);
    }

    public String getDeviceNo() {
        // Unlike the other string getters, the default is null, so callers must handle a missing
        // device number.
        return readString(deviceNoKey, null);
    }

    public void setDeviceNo(String deviceNo) {
        writeString(deviceNoKey, deviceNo);
    }

    public String getCountryCode() {
        return readString(countryCodeKey, "");
    }

    public void setCountryCode(String countryCode) {
        writeString(countryCodeKey, countryCode);
    }

    public String getCountryName() {
        return readString(countryNameKey, "");
    }

    public void setCountryName(String countryName) {
        writeString(countryNameKey, countryName);
    }


    public void setHaveAgreeBrand(boolean haveAgree) {
        writeBoolean(haveAgreeBrandKey, haveAgree);
    }


    public long getKeyLoginPwdLimit() {
        // Defaults to 0 when no limit has been stored.
        return readLong(keyLoginPwdLimit, 0);
    }

    public void setKeyCaptchaLimitLogin(long time) {
        writeLong(keyCaptchaLimitLogin, time);
    }

    public long getKeyCaptchaLimitLogin() {
        return readLong(keyCaptchaLimitLogin, 0);
    }

    public String getCloudConfig() {
        return readString(keyCloudConfig, "");
    }

    public void setCloudConfig(String cloudConfig) {
        writeString(keyCloudConfig, cloudConfig);
    }


    public void setKeyLoginCount(long keyLoginCount) {
        // The parameter shadows the key field, so this. is needed to pass the key name rather than
        // the value; the getter has no parameter and uses the field directly.
        writeLong(this.keyLoginCount, keyLoginCount);
    }

    public long getKeyLoginCount() {
        return readLong(keyLoginCount, 0);
    }


    public void setKeyTimeDiff(long keyTimeDiff) {
        writeLong(this.keyTimeDiff, keyTimeDiff);
    }

    public long getKeyTimeDiff() {
        return readLong(keyTimeDiff, 0);
    }


    public void setKeyDeviceId(String keyDeviceId) {
        writeString(this.keyDeviceId, keyDeviceId);
    }

    public String getKeyDeviceId() {
        return readString(keyDeviceId, "");
    }

    public void setKeyRefreshTime(long time) {
        // Same shadowing as above: this.keyRefreshTime is the key and time is the value.
        writeLong(this.keyRefreshTime, time);
    }


}
