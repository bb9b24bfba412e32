/*
 * Turns a Base64 string into a Bitmap, or null for empty input or invalid Base64.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

/**
 * Base64图片解码工具类
 */
public class ImageDecoder {

    /**
     * 将Base64编码的图片字符串解码为Bitmap
     * @param base64String Base64编码的图片字符串
     * @return 解码后的Bitmap对象，解码失败时返回null
     */
    public static Bitmap decodeBase64Bitmap(String base64String) {
        if (TextUtils.isEmpty(base64String)) return null;

        try {
            byte[] imageBytes = Base64.decode(base64String, Base64.DEFAULT);
            // decodeByteArray itself returns null for bytes that are valid Base64 but not a
            // decodable image.
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
