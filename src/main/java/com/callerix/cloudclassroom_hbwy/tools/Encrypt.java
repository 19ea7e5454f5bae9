/*
 * Keeps the login reply JSON encrypted in the "user_info" SharedPreferences file under the single
 * key "info". saveUserInfo encrypts it with USER_INFO_KEY and stores Base64 text. getUserInfo
 * returns that text still encrypted, so callers must pass it to decrypt with the same key string.
 * Each encrypt or decrypt call builds a fresh Cipher from the key string, so no cipher state is
 * shared between calls.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 登录信息（登录返回的JSON）加密保存在SharedPreferences中
 * 算法：DES/ECB，密钥取自密钥字符串的MD5摘要，密文为Base64
 */
public class Encrypt {

    /** 保存用户信息所用的密钥，读取时 BaseActivity 以同一字符串解密 */
    public static final String USER_INFO_KEY = "YOUR_USER_INFO_KEY";

    private static final String SP_NAME = "user_info";
    private static final String SP_KEY = "info";

    public static void saveUserInfo(Context context, String json) throws Exception {
        String data = encrypt(USER_INFO_KEY, json);
        // commit writes synchronously, so the value is on disk when this method returns.
        prefs(context).edit().putString(SP_KEY, data).commit();
    }

    /**
     * 已保存的（加密的）用户信息，没有时返回""
     */
    public static String getUserInfo(Context context) {
        return prefs(context).getString(SP_KEY, "");
    }

    public static void deleteUserInfo(Context context) {
        prefs(context).edit().remove(SP_KEY).commit();
    }

    public static String decrypt(String key, String data) throws Exception {
        byte[] buf = Base64.decode(data, Base64.NO_WRAP);
        // Reverses encrypt step by step: Base64 decoding with NO_WRAP to match the encoder, then
        // DES decryption, then UTF-8 decoding.
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(buf), "UTF-8");
    }

    private static String encrypt(String key, String data) throws Exception {
        byte[] buf = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
        return Base64.encodeToString(buf, Base64.NO_WRAP);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // The 16-byte MD5 digest of the key string is the key material, and DESKeySpec uses only
        // its first 8 bytes.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)));
        return cipher;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
