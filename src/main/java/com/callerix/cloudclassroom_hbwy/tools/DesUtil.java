/*
 * Encrypts and decrypts UTF-8 text with DES in ECB mode with PKCS5 padding, exchanging ciphertext
 * as Base64; both directions use the key in KEY.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.util.Base64;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密（与服务器共用同一密钥），密文为Base64字符串
 */
public class DesUtil {

    private static final String KEY = "cLoUdCrM";

    public static String encrypt(String data) throws Exception {
        // Padding rounds up to whole 8-byte blocks, so 5 bytes become 8 and 8 bytes become 16
        // before Base64.
        byte[] bt = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8"));
        return Base64.encodeToString(bt, Base64.NO_WRAP);
    }

    public static String decrypt(String data) throws IOException, Exception {
        if (data == null) {
            return null;
        }
        // DEFAULT decoding tolerates line breaks and trim drops surrounding whitespace, so wrapped
        // input still decodes.
        byte[] buf = Base64.decode(data.trim(), Base64.DEFAULT);
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(buf), "UTF-8");
    }

    /**
     * Each call builds its own Cipher, so no cipher instance is shared between calls.
     */
    private static Cipher cipher(int mode) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec uses the first 8 bytes of the key.
        cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
        return cipher;
    }
}
