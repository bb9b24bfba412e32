/*
 * Computes SHA-256 digests and renders bytes as lowercase hex.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    // 对字节数组进行SHA-256计算
    public static byte[] sha256(byte[] bytes) {
        MessageDigest messageDigest;
        // Stays null if SHA-256 is unavailable, so callers get null rather than an exception.
        byte[] digest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(bytes);
            digest = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    // 转换为16进制
    public static String toHex(byte[] byteArray) {
        StringBuffer hexBuilder = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // Masking with 0xFF maps the signed byte to 0–255. Values below 16 get a leading zero
            // so that every byte gives two characters, e.g. 10 gives "0a" and -1 gives "ff".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                hexBuilder.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                hexBuilder.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return hexBuilder.toString();
    }

    // 对字节数组进行SHA-256计算并直接转换为16进制字符串
    public static String sha256Hex(byte[] bytes) {
        // Returns an empty string, not null, if the algorithm is unavailable; the 32-byte digest
        // otherwise gives 64 hex characters.
        String digest = "";
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(bytes);
            digest = toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }
}
