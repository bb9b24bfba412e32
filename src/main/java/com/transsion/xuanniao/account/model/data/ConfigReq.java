/*
 * Builds a serializable snapshot of device, OS, locale, network and account attributes for a
 * configuration request. generateReq fills the fields from Build constants, system properties read
 * by reflection, the telephony operator string, a device-info content provider and the current
 * account session. getOsVersion, SystemPropertiesGet and getCpuId return null rather than throwing
 * when a lookup fails, so callers must allow null fields.
 */
package com.transsion.xuanniao.account.model.data;

import app.config.AppConfig;

import account2.AccountSessionManager;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.net.DeviceUtils;

import com.transsion.core.deviceinfo.DeviceInfo;

import app.util.NetworkHelper;

import java.io.Serializable;
import java.lang.reflect.Method;

public class ConfigReq implements Serializable {

    /**
     * generateReq sets every field except openId and versionId, which stay null; businessGroup
     * gets an empty string rather than null.
     */
    public String openId, androidVersion, businessGroup, osVersion, mcc, accountId,
            language, appVersion, buildNumber, gaid, brand, cpuId, appId, network,versionId;

    /**
     * When context is null, mcc, language, appVersion, network and cpuId stay null.
     */
    public static ConfigReq generateReq(Context context) {
        ConfigReq configReq = new ConfigReq();
        configReq.osVersion = getOsVersion();
        configReq.gaid = DeviceInfo.getGAId();
        configReq.mcc = context == null ? null : getOperatorMcc(context);
        // Only the lower-cased language part of the locale is kept, so a locale with language "en"
        // and region "GB" yields "en".
        configReq.language = context == null ? null : context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        configReq.brand = Build.BRAND;
        configReq.androidVersion = Build.VERSION.RELEASE;
        configReq.buildNumber = Build.DISPLAY;
        configReq.businessGroup = "";
        if (context != null) {
            configReq.appVersion = DeviceUtils.getVersionName(context, context.getPackageName());
        }
        configReq.network = context == null ? null : NetworkHelper.getInstance().getNetworkType(context);
        AccountRes account = AccountSessionManager.getInstance().getAccount();
        if (account != null) {
            configReq.accountId = account.xuanniaoId;
        }
        configReq.cpuId = context == null ? null : getCpuId(context);
        configReq.appId = AppConfig.getInstance().getPalmId();
        return configReq;
    }

    /**
     * Returns null or empty when neither property can be read; TextUtils.isEmpty treats both a
     * null from a failed reflective call and an empty value as missing.
     */
    public static String getOsVersion() {
        // falls back to the legacy property when the new one is not set
        String osVersion = SystemPropertiesGet("ro.tranos.version");
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = SystemPropertiesGet("ro.os_product.version");
        }
        return osVersion;
    }

    /**
     * Calls the hidden static SystemProperties.get(String) through reflection, hence the null
     * receiver in invoke; any failure is printed and yields null.
     */
    public static String SystemPropertiesGet(String key) {
        String ret = null;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            ret = (String) get.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String getOperatorMcc(Context context) {
        // The operator string starts with the three-digit mobile country code followed by the
        // network code, so "123456" yields "123"; an empty or shorter value yields null.
        String operator = ((TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        if (TextUtils.isEmpty(operator)) {
            return null;
        }
        if (operator.length() > 2) {
            return operator.substring(0, 3);
        }
        return null;
    }
    @SuppressLint("all")
    public static String getCpuId(Context context){
        String cpuId = null;
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.hoffnung.DeviceInfoProvider");

        try {
            cursor = resolver.query(uri,null,null,null,null);
            if(cursor!= null && cursor.getCount()>0){
                cursor.moveToFirst();
                cpuId = cursor.getString(cursor.getColumnIndex("cpuid"));
            }
        } catch (Exception e) {
            if(cursor!= null && !cursor.isClosed()){
                cursor.close();
            }

        }finally {
            if(cursor!= null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return cpuId;
    }
}
