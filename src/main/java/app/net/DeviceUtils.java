/*
 * Collects app and device identity values for request headers. The device number, package
 * signature and device ID are computed once and persisted in AccountPrefs, so later calls read the
 * stored copy. buildDeviceInfoJson gathers these with language, timezone and version data into a
 * Base64-encoded JSON string. OkHttpClientHolder's interceptor sends that string as the
 * Client-Data header.
 */
package app.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.core.deviceinfo.DeviceInfo;

import app.util.AppVersion;
import app.util.InputValidator;
import app.util.LanguageUtils;

import prefs.AccountPrefs;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

import tech.palm.lib.utils.CloudUtils;

public class DeviceUtils {
    public static String getOsType() {
        return "1";
    }

    /**
     * Returns null if the package lookup throws.
     */
    public static String getPackageName(Context mContext) {
        String pkgName = null;
        try {
            pkgName = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgName;
    }

    /**
     * Returns an empty string when the package lookup throws.
     */
    public static String getVersionName(Context mContext, String pkgName) {
        String versionName = "";
        try {
            PackageInfo pi = mContext.getPackageManager()
                    .getPackageInfo(pkgName, 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Whole hours of the current UTC offset, daylight saving included, truncated toward zero. For
     * example, +5:30 gives 19,800,000 ms / 3,600,000 = 5, and -3:30 gives -3.
     */
    public static String getTimezoneOffset(){
        long currentTime = System.currentTimeMillis();
        TimeZone tz = Calendar.getInstance().getTimeZone();
        int offset = tz.getOffset(currentTime);
        int hours = offset / (1000 * 60 * 60);
        return  String.valueOf(hours);
    }

    /**
     * SHA-1 of the package's first signing certificate, as colon-separated uppercase hex. Returns
     * an empty string when the package is not found and null when hashing fails.
     */
    public static String getSignatureSha1(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            Log.d("AidlUtil", "信息为 null, 包名 = " + packageName);
            return "";
        }
        byte[] cert = packageInfo.signatures[0].toByteArray();
        ByteArrayInputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        String sign = null;
        try {
            sign = toHexString(MessageDigest.getInstance("SHA1").digest(c.getEncoded()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return sign;
    }

   /**
    * Each byte becomes two uppercase hex digits joined by colons. Integer.toHexString sign-extends
    * negatives, so byte -1 gives ffffffff, which is cut to its last two characters, FF. Byte 10
    * gives a, which is padded to 0A, so {10, -1} yields 0A:FF.
    */
   public static String toHexString(byte[] bytes) {
        StringBuilder hexBuilder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i]);
            int length = hex.length();
            if (length == 1) {
                // length still holds the unpadded length, so a padded value never reaches the
                // trimming check below.
                hex = '0' + hex;
            }
            if (length > 2) {
                hex = hex.substring(length - 2, length);
            }
            hexBuilder.append(hex.toUpperCase());
            if (i < bytes.length - 1) {
                hexBuilder.append(':');
            }
        }
        return hexBuilder.toString();
    }



    /**
     * The JSON is Base64-encoded with NO_WRAP, so the value has no line breaks and fits in a
     * single header. On first use, this call may also write the device number and package
     * signature to prefs.
     */
    public static String buildDeviceInfoJson(Context context) {
        String pkgName = getPackageName(context);
        HashMap<String, Object> stringMap = new HashMap<>();
        stringMap.put("gaid", DeviceInfo.getGAId());
        stringMap.put("lang", LanguageUtils.getAppLanguage(context));
        stringMap.put("timezone", DeviceUtils.getTimezoneOffset());
        stringMap.put("osType", DeviceUtils.getOsType());
        stringMap.put("pkgName", pkgName);
        stringMap.put("channel", "palmAppOrSdk");
        stringMap.put("pkgSign", DeviceUtils.getPkgSign(context, pkgName));
        stringMap.put("version", AppVersion.getVersion(context));
        stringMap.put("deviceNo", DeviceUtils.getDeviceNo(context));
        stringMap.put("deviceModel", DeviceUtils.getDeviceModel());
        stringMap.put("isNotXuanNiao", true);
        stringMap.put("oneId", "");
        stringMap.put("privacyVersion", AccountPrefs.getInstance(context).getPrivacyVersion());
        stringMap.put("userAgreementVersion", AccountPrefs.getInstance(context).getUserAgreementVersion());
        String deviceJson = new Gson().toJson(stringMap);
        return Base64.encodeToString(deviceJson.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Model and brand joined by a hyphen; for example, model X and brand Y give X-Y.
     */
    public static String getDeviceModel() {
        StringBuilder modelBuilder = new StringBuilder();
        modelBuilder.append(Build.MODEL).append("-").append(Build.BRAND);//手机的型号或者产品名称
        return modelBuilder.toString();
    }

    /**
     * Generated once as a random UUID and persisted; later calls return the stored value.
     */
    public static String getDeviceNo(Context context) {
        String deviceNo = "";
        AccountPrefs prefs = AccountPrefs.getInstance(context);
        if (InputValidator.isNotEmpty(prefs.getDeviceNo())) {
            return prefs.getDeviceNo();
        }
        deviceNo = UUID.randomUUID().toString();//通过UUID生成唯一标识
        prefs.setDeviceNo(deviceNo);
        prefs.commit();
        return deviceNo;
    }

    public static String getPkgSign(Context context, String pkgName) {
        AccountPrefs prefs = AccountPrefs.getInstance(context);
        String sign = prefs.getPkgSign();
        if (TextUtils.isEmpty(sign)) {
            // An empty or null result is still stored, but isEmpty treats both as empty, so it is
            // recomputed on the next call.
            sign = DeviceUtils.getSignatureSha1(context, pkgName);
            prefs.setPkgSign(sign);
            prefs.commit();
        }
        return sign;
    }

    /**
     * When nothing is stored, the order is the CloudUtils device ID, then the GAId, then a random
     * UUID. The first non-empty one is persisted and returned from then on.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        AccountPrefs prefs = AccountPrefs.getInstance(context);
        deviceId = prefs.getKeyDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CloudUtils.getDeviceInfo(context).getDeviceId();
            // IDs shorter than four characters are discarded; for example, abc falls through to
            // the next source.
            if (deviceId != null && deviceId.length() < 4) {
                deviceId = "";
            }
            if (TextUtils.isEmpty(deviceId)) {
                // 设备 ID 为空时使用 GAId
                deviceId = com.transsion.core.deviceinfo.DeviceInfo.getGAId();
            }

            if (TextUtils.isEmpty(deviceId)) {
                UUID uuid = UUID.randomUUID();
                deviceId = uuid.toString();
            }
            prefs.setKeyDeviceId(deviceId);
            prefs.commit();
        }
        return deviceId;
    }
}
