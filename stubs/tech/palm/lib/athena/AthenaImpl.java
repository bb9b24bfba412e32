// Stand-in for the maker's analytics tracker (tech.palm.lib.athena.AthenaImpl), which is not part of this
// project. Called members only: every event writes its name and values to the log (android.util.Log, tag
// "AthenaImpl") instead of sending them.
package tech.palm.lib.athena;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AthenaImpl {
    public static final AthenaImpl instance = new AthenaImpl();

    public boolean enabled;

    /**
     * One tracker per process; the context is not needed to write to the log.
     */
    public static AthenaImpl getInstance(Context context) {
        return instance;
    }

    public void enableAthena(boolean enabled) {
        this.enabled = enabled;
        log("enableAthena", enabled);
    }

    @SuppressWarnings("deprecation")
    public void log(String name, Object... values) {
        StringBuilder sb = new StringBuilder(name);
        sb.append(" enabled=").append(enabled);
        for (Object value : values) {
            sb.append(' ');
            if (value instanceof Bundle) {
                Bundle bundle = (Bundle) value;
                sb.append('{');
                for (String key : bundle.keySet()) {
                    sb.append(key).append('=').append(bundle.get(key)).append(',');
                }
                sb.append('}');
            } else {
                sb.append(value);
            }
        }
        Log.i("AthenaImpl", sb.toString());
    }

    public void trackAccountEvent(String event, Bundle values) {
        log("trackAccountEvent", event, values);
    }

    public void authorizeCl(String privacyVersion, String agreementVersion, String extPrivacyVersion,
                            String extAgreementVersion, String developerPolicyVersion) {
        log("authorizeCl", privacyVersion, agreementVersion, extPrivacyVersion, extAgreementVersion, developerPolicyVersion);
    }

    public void loginSuccess(String privacyVersion, String agreementVersion, String extPrivacyVersion,
                             String extAgreementVersion, String developerPolicyVersion) {
        log("loginSuccess", privacyVersion, agreementVersion, extPrivacyVersion, extAgreementVersion, developerPolicyVersion);
    }

    public void loginShow(String source, String userType) {
        log("loginShow", source, userType);
    }

    public void loginCl(String accountType) {
        log("loginCl", accountType);
    }

    public void loginStart(String loginType, int attempts, int phoneSends, int emailSends) {
        log("loginStart", loginType, attempts, phoneSends, emailSends);
    }

    public void loginEnd(String loginType, int result, String code, long duration) {
        log("loginEnd", loginType, result, code, duration);
    }

    public void remoteConfigReceived(String json) {
        log("remoteConfigReceived", json);
    }

    public void getSmsCl(String accountType, int sendCount) {
        log("getSmsCl", accountType, sendCount);
    }

    public void getSmsResult(int result, String code, String accountType, int sendCount) {
        log("getSmsResult", result, code, accountType, sendCount);
    }

    public void smsSentShow(String accountType) {
        log("smsSentShow", accountType);
    }

    public void smsExceedShow(String accountType) {
        log("smsExceedShow", accountType);
    }

    public void smsFillEnd(String accountType, int sendCount) {
        log("smsFillEnd", accountType, sendCount);
    }

    public void picVerifyShow() {
        log("picVerifyShow");
    }

    public void picVerifyCl() {
        log("picVerifyCl");
    }

    public void picVerifyWrongShow() {
        log("picVerifyWrongShow");
    }

    public void modifyMccShow() {
        log("modifyMccShow");
    }

    public void modifyMccCl(String countryCode) {
        log("modifyMccCl", countryCode);
    }

    public void selectMccCl(String countryCode) {
        log("selectMccCl", countryCode);
    }

    public void userAgreementCl() {
        log("userAgreementCl");
    }

    public void privacyPolicyCl() {
        log("privacyPolicyCl");
    }

    public void networkInvalidShow() {
        log("networkInvalidShow");
    }

    public void hcNetworkInvalidShow() {
        log("hcNetworkInvalidShow");
    }

    public void pcNetworkInvalidShow() {
        log("pcNetworkInvalidShow");
    }
}
