/*
 * Provides RSA public-key encryption, signature checks and Base64 helpers; keys are Base64 strings
 * holding X.509 public keys.
 */
package app.util;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA算法工具类
 */
public class RsaUtils {

    /**
     * Content is UTF-8 encoded and padded with PKCS#1 v1.5, so it may be at most the key size in
     * bytes minus 11, e.g. 245 bytes for a 2048-bit key; longer input makes doFinal throw. The
     * result is Base64 without line breaks.
     */
    public static String rsaEncrypt(String content,String key) throws Exception {

        byte[] decode = base64Decode(key); //将base64编码的公钥字符串解码为字节数组
        //X509EncodedKeySpec是公钥的X.509标准格式
        X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(decode);
        //RSA是不对称加密
        KeyFactory factory = KeyFactory.getInstance("RSA");
        //获取公钥
        RSAPublicKey pubKey = (RSAPublicKey) factory.generatePublic(encodedKeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        byte[] bytes = cipher.doFinal(content.getBytes("UTF-8"));
        return base64Encode(bytes);
    }

    /**
     * Checks an MD5withRSA signature, given as Base64, over the raw bytes; a failure in parsing,
     * decoding or verifying is logged and returns false, the same as a mismatch.
     */
    public static boolean verifySignature(byte[] bytes,String signature,String key){
        try {
            byte[] decode = base64Decode(key);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decode);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(keySpec);
            Signature check = Signature.getInstance("MD5withRSA");
            check.initVerify(pubKey);
            check.update(bytes);
            boolean b = check.verify(base64Decode(signature));
            Log.e("palm id","checkSignature:"+b);
            return b;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 字节数组转成base64编码（不换行）
     */
    public static String base64Encode(byte[] value){
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }

    /**
     * base64解码
     */
    public static byte[] base64Decode(String value) throws IOException{
        // Decodes the string's default-charset bytes with the standard alphabet, so output from
        // base64Encode round-trips.
        return Base64.decode(value.getBytes(), Base64.DEFAULT);
    }

}
