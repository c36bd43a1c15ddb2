/*
 * Encrypts and decrypts text by XORing its UTF-8 bytes with the key's UTF-8 bytes, repeated as
 * needed, and wrapping the result in Base64. decrypt undoes encrypt when given the same key.
 */
package com.garvalin.maternalaid.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 异或加解密: 密文 = Base64(UTF-8字节 与 循环密钥逐字节异或)
 */
public class EncDecryptXor {

    public static String encrypt(String plain, String key) throws UnsupportedEncodingException {
        if (plain == null) {
            return null;
        }
        byte[] data = xor(plain.getBytes("UTF-8"), key);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decrypt(String cipher, String key) throws UnsupportedEncodingException {
        if (cipher == null) {
            return null;
        }
        byte[] data = xor(Base64.decode(cipher, Base64.DEFAULT), key);
        return new String(data, "UTF-8");
    }

    private static byte[] xor(byte[] data, String key) throws UnsupportedEncodingException {
        // A null or empty key leaves the bytes unchanged, so the output is then plain Base64 of
        // the text.
        byte[] keys = key == null ? new byte[0] : key.getBytes("UTF-8");
        if (keys.length == 0) {
            return data;
        }
        for (int i = 0; i < data.length; i++) {
            // The array is changed in place. i % keys.length repeats the key: with a 3-byte key,
            // bytes 0, 1 and 2 use key bytes 0, 1 and 2, and byte 3 uses key byte 0 again.
            data[i] = (byte) (data[i] ^ keys[i % keys.length]);
        }
        return data;
    }
}
