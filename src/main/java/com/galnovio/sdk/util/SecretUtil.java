/*
 * Wraps Crypter to encrypt a string with a string key and carry the result as Base64 text, and
 * reverses this for decryption. Text and key become bytes in the platform default charset.
 * Base64.DEFAULT inserts line breaks, which decode accepts.
 */
package com.galnovio.sdk.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 数据加密解密工具类
 * 
 */
public class SecretUtil {

    /**
     * @param decryptStr
     *            需要加密的数据
     * @param key
     *            用于加密的key
     * @return 返回加密后经BASE-64编码的字符串
     */
    public static String encrypt_base64(String decryptStr, String key) {
        try {
            // Base64 output is ASCII, so reading it as UTF-8 gives the same text as
            // encodeToString. The fallback below runs only if UTF-8 is unsupported, and it
            // encrypts a second time.
            return new String(Base64.encode(new Crypter().encrypt(decryptStr
                            .getBytes(), key.getBytes()), Base64.DEFAULT),
                            "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return Base64.encodeToString(new Crypter().encrypt(decryptStr
                .getBytes(), key.getBytes()), Base64.DEFAULT);

    }

    public static byte[] encrypt_base64_byte(String decryptStr, String key) {
        return Base64.encode(new Crypter().encrypt(decryptStr
                .getBytes(), key.getBytes()), Base64.DEFAULT);

    }

    public static byte[] encrypt(String decryptStr, String key) {
        return new Crypter().encrypt(decryptStr.getBytes(), key.getBytes());
    }

    /**
     * @param ecryptStr
     *            加密后的密文，通过BASE-64编码后的
     * @param key
     *            用于解密的key
     * @return 返回解密后的明文字符串
     */
    public static String dencrypt_base64(String ecryptStr, String key) {
        // The decrypted bytes are turned into a String with the platform default charset, which
        // matches the getBytes call in encrypt_base64.
        return new String(new Crypter().decrypt(Base64.decode(ecryptStr,
                Base64.DEFAULT), key.getBytes()));
    }
}
