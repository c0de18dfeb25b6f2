/*
 * Encrypts and decrypts with AES through one shared doFinal. doFinal hashes the key and creates a
 * new Cipher on every call, so calls share no cipher state.
 */
package com.galnovio.sdk.util;

import org.apache.commons.codec.digest.DigestUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密：AES/ECB/PKCS5Padding，密钥为key的MD5（任意长度的key均可）
 */
public class Crypter {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public byte[] encrypt(byte[] data, byte[] key) {
        return doFinal(Cipher.ENCRYPT_MODE, data, key);
    }

    public byte[] decrypt(byte[] data, byte[] key) {
        return doFinal(Cipher.DECRYPT_MODE, data, key);
    }

    private byte[] doFinal(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // MD5 always yields 16 bytes, so a key of any length becomes an AES-128 key.
            cipher.init(mode, new SecretKeySpec(DigestUtils.md5(key), "AES"));
            // PKCS5 padding rounds the output up to whole 16-byte blocks, so 20 input bytes
            // encrypt to 32. Decrypting with a different key usually fails the padding check and
            // ends in RuntimeException.
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
