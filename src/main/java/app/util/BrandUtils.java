/*
 * Decides which device brand applies and uses it in text and URLs. getBrandType and getBrandIdName
 * pair an OS-type system property with Build.BRAND. getBrandUrlSlug and replaceBrandName prefer
 * the linked-brand value stored by AccountSessionManager and fall back to getBrandType. The static
 * clientIdMissing flag, set only by updateClientIdState, overrides both and stays false until that
 * method runs.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import account2.AccountSessionManager;

import tech.palm.lib.utils.CommonUtils;

/**
 * Brand utility helpers.
 * Provides mcc, brand type/id name, legal agreement URL suffix, and brand display replacement.
 */
public class BrandUtils {

    /** Set to true when com.palm.id.clientId is missing from the meta-data of tech.palm.id */
    public static boolean clientIdMissing = false;

    /**
     * Gives the first three characters of the SIM operator code, for example "62130" gives "621".
     * It returns an empty string when telephony is absent, the code is shorter than three
     * characters, or anything throws.
     */
    public static String getMcc(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) return "";
            String simOperator = tm.getSimOperator();
            if (simOperator == null) return "";
            int len = simOperator.length();
            if (len < 3) return "";
            return simOperator.substring(0, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * With no OS-type property, the brand comes from Build.BRAND alone, matched
     * case-insensitively. With the property set, a brand is returned only for a known
     * property-and-brand pair, and one property value covers two brands. Any other combination
     * gives an empty string.
     */
    public static String getBrandType() {
        String type = CommonUtils.SystemPropertiesGet("ro.tranos.type");
        String manufacturer = Build.BRAND;
        if (TextUtils.isEmpty(type)) {
            if ("Infinix".equalsIgnoreCase(manufacturer)) return "Infinix";
            if ("itel".equalsIgnoreCase(manufacturer)) return "itel";
            if ("TECNO".equalsIgnoreCase(manufacturer)) return "TECNO";
            if ("VIMOQ".equalsIgnoreCase(manufacturer)) return "VIMOQ";
            return "";
        }
        if ("xos".equalsIgnoreCase(type) && "Infinix".equalsIgnoreCase(manufacturer)) {
            return "Infinix";
        } else if ("itel".equalsIgnoreCase(type)) {
            if ("VIMOQ".equalsIgnoreCase(manufacturer)) {
                return "VIMOQ";
            } else if ("itel".equalsIgnoreCase(manufacturer)) {
                return "itel";
            }
        } else if ("hios".equalsIgnoreCase(type) && "TECNO".equalsIgnoreCase(manufacturer)) {
            return "TECNO";
        }
        return "";
    }

    /**
     * Uses the same matching as getBrandType but returns a display name, and any unmatched
     * combination gets the default instead of an empty string.
     */
    public static String getBrandIdName() {
        String type = CommonUtils.SystemPropertiesGet("ro.tranos.type");
        String manufacturer = Build.BRAND;
        // 未匹配到品牌时默认为 TECNO ID
        String result = "TECNO ID";
        if (TextUtils.isEmpty(type)) {
            if ("Infinix".equalsIgnoreCase(manufacturer)) result = "Infinix ID";
            else if ("itel".equalsIgnoreCase(manufacturer)) result = "itel ID";
            else if ("VIMOQ".equalsIgnoreCase(manufacturer)) result = "VIMOQ ID";
            else if ("TECNO".equalsIgnoreCase(manufacturer)) result = "TECNO ID";
            return result;
        }
        if ("xos".equalsIgnoreCase(type) && "Infinix".equalsIgnoreCase(manufacturer)) {
            result = "Infinix ID";
        } else if ("itel".equalsIgnoreCase(type)) {
            if ("VIMOQ".equalsIgnoreCase(manufacturer)) {
                result = "VIMOQ ID";
            } else if ("itel".equalsIgnoreCase(manufacturer)) {
                result = "itel ID";
            }
        } else if ("hios".equalsIgnoreCase(type) && "TECNO".equalsIgnoreCase(manufacturer)) {
            result = "TECNO ID";
        }
        return result;
    }

    /**
     * Every "legal-agreement" in the URL gets the slug as a leading path segment, e.g.
     * ".../legal-agreement" with slug "x-id" becomes ".../x-id/legal-agreement".
     */
    public static String buildLegalAgreementUrl(String baseUrl) {
        String suffix = getBrandUrlSlug();
        if (!TextUtils.isEmpty(suffix)) {
            return baseUrl.replace("legal-agreement", suffix + "/legal-agreement");
        }
        return baseUrl;
    }

    /**
     * Empty only while clientIdMissing is set; otherwise it defaults to the initial slug when
     * neither the linked-brand value nor the device brand matches.
     */
    public static String getBrandUrlSlug() {
        // 未接入SDK时跳过品牌URL拼接
        if (clientIdMissing) return "";
        String slug = "infinix-id";
        String linkedBd = AccountSessionManager.getInstance().getLinkedBd();
        Logger.log("lbd = " + linkedBd);
        if (!TextUtils.isEmpty(linkedBd)) {
            if ("itel ID".equalsIgnoreCase(linkedBd)) slug = "itel-id";
            else if ("TECNO ID".equalsIgnoreCase(linkedBd)) slug = "tecno-id";
            else if ("VIMOQ ID".equalsIgnoreCase(linkedBd)) slug = "vimoq-id";
            // "Infinix ID" defaults to "infinix-id"
        } else {
            String brandType = getBrandType();
            if (!TextUtils.isEmpty(brandType)) {
                if ("itel".equalsIgnoreCase(brandType)) slug = "itel-id";
                else if ("TECNO".equalsIgnoreCase(brandType)) slug = "tecno-id";
                else if ("VIMOQ".equalsIgnoreCase(brandType)) slug = "vimoq-id";
                // "Infinix" defaults to "infinix-id"
            }
        }
        return slug;
    }

    /**
     * Replaces every occurrence of one fixed brand word. The substitute is the first
     * space-separated word of the linked-brand value, e.g. a stored "Foo ID" gives "Foo". Without
     * a linked value, the device brand is used, or a fixed default when that is empty.
     */
    public static String replaceBrandName(String text) {
        // 未接入SDK时统一替换为 Palm
        if (clientIdMissing) {
            return text.replace("TECNO", "Palm");
        }
        String linkedBd = AccountSessionManager.getInstance().getLinkedBd();
        Logger.log("lbd = " + linkedBd);
        if (!TextUtils.isEmpty(linkedBd)) {
            return text.replace("TECNO", linkedBd.split(" ")[0]);
        } else {
            String brandType = getBrandType();
            return TextUtils.isEmpty(brandType) ? text.replace("TECNO", "Infinix") : text.replace("TECNO", brandType);
        }
    }

    /**
     * 更新 clientId 状态
     * @return true = tech.palm.id 的 meta-data 中未声明 clientId
     */
    public static boolean updateClientIdState(Context context) {
        // A missing meta-data bundle, a missing key and an empty value all count as missing. The
        // outcome is cached in the static flag, which the brand helpers read on each call.
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo("tech.palm.id", PackageManager.GET_META_DATA);
            String clientId = ai.metaData == null ? null : ai.metaData.getString("com.palm.id.clientId");
            clientIdMissing = clientId == null || clientId.length() == 0;
        } catch (Exception e) {
            // 读取失败时视为未缺失
            clientIdMissing = false;
        }
        return clientIdMissing;
    }
}
