/*
 * Checks connectivity, reports the network generation, and shows one prompt dialog that leads to
 * Wi-Fi settings. The helper is a process-wide singleton whose only mutable state, the dialog, is
 * shared by every caller of showNoNetworkDialog.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;

/**
 * 网络检测与提示助手
 *
 * 功能：
 * - 检测设备是否有网络连接（Wi-Fi / 蜂窝 / Ethernet / VPN）
 * - 弹出无网络提示对话框，并提供跳转系统Wi-Fi设置入口
 * - 维护单例对话框实例，避免重复弹出
 */
public class NetworkHelper {

    public NetworkHelper() {
    }

    public static NetworkHelper getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static NetworkHelper instance = new NetworkHelper();
    }

    // 无网络提示对话框（单例持有，避免重复弹出）
    public PromptDialog noNetworkDialog;

    /**
     * 检测网络是否可用
     * Android 6.0+ (API 23) 使用 NetworkCapabilities，更低版本使用 NetworkInfo.isConnected()
     */
    public boolean isNetworkAvailable(Context context) {
        // A null context, a missing ConnectivityManager or any exception during the query gives
        // false instead of an error.
        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        try {
            // From API 23, the active network must exist, have capabilities and use one of four
            // listed transports; any other transport counts as unavailable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                if (network == null) {
                    return false;
                }
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                if (capabilities == null) {
                    return false;
                }
                // 检查是否有 Wi-Fi、蜂窝、Ethernet、VPN 等传输能力
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            } else {
                // Below API 23, only the connected state of the active network is checked.
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo == null) {
                    return false;
                }
                return networkInfo.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 显示无网络确认提示对话框
     * 确认按钮跳转到系统 Wi-Fi 设置页面
     */
    public void showNoNetworkDialog(final Context context) {
        // A dialog is built when none exists or the old one is no longer showing, so each new
        // dialog binds to the context of the current call.
        if (noNetworkDialog == null || !noNetworkDialog.isShowing()) {
            noNetworkDialog = new PromptDialog.Builder(context, R.style.dialog_soft_input)
                    .setTitle(context.getString(R.string.xn_no_net))
                    .setMessage(context.getString(R.string.xn_set_net_note))
                    .setPositiveButton(context.getString(R.string.xn_set_net)
                            , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the context captured when this dialog was built; the cancel
                            // button has no listener, so it only dismisses.
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.xn_cancel), null)
                    .create();
        }
        // At this point the dialog is either new and hidden or already visible, so show runs only
        // for a new one.
        if (!noNetworkDialog.isShowing()) {
            noNetworkDialog.show();
        }
    }

    /**
     * 获取当前网络类型描述
     * @return "none" | "wifi" | "2G" | "3G" | "4G" | "5G"
     */
    public String getNetworkType(Context context) {
        // Uses NetworkInfo on all versions. The result is "none" when there is no
        // ConnectivityManager, no available active network, or neither Wi-Fi nor mobile is
        // connected or connecting.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return "none";

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable()) {
            // 优先判断 Wi-Fi
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null) {
                NetworkInfo.State state = wifi.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING)) {
                    return "wifi";
                }
            }
            // 蜂窝网络
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null) {
                NetworkInfo.State state = mobile.getState();
                String subName = mobile.getSubtypeName();
                if (state != null && (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING)) {
                    // The generation comes from the active network's subtype, not the mobile
                    // NetworkInfo; e.g. NETWORK_TYPE_LTE gives "4G".
                    switch (netInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            return "2G";
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "4G";
                        // Any unlisted subtype becomes "5G" unless its subtype name is one of
                        // three names, e.g. an unlisted code named "WCDMA" gives "3G".
                        default:
                            if (subName.equalsIgnoreCase("TD-SCDMA")
                                    || subName.equalsIgnoreCase("WCDMA")
                                    || subName.equalsIgnoreCase("CDMA2000")) {
                                return "3G";
                            }
                            return "5G";
                    }
                }
            }
        }
        return "none";
    }
}
