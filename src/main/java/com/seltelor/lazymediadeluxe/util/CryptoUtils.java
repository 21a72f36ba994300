/*
 * Encrypts strings with a caller-chosen JCE transformation and key and Base64-encodes the result,
 * and computes MD5 hex digests. encryptToBase64 delegates to encrypt, and both return null instead
 * of throwing when input is empty or encryption fails.
 */
package com.seltelor.lazymediadeluxe.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;

public class CryptoUtils {

    public static String encryptToBase64(String data, String transformation, Key key) {
        if (!TextUtils.isEmpty(data)) {
            byte[] encrypted = encrypt(data.getBytes(), transformation, key);
            if (encrypted != null) {
                // Flag 0 is Base64.DEFAULT, which wraps lines and ends the output with a newline.
                return Base64.encodeToString(encrypted, 0);
            }
        }
        return null;
    }

    public static byte[] encrypt(byte[] bytes, String transformation, Key key) {
        if (bytes != null) {
            try {
                // The transformation string selects the algorithm, mode and padding. Any failure,
                // such as an unknown transformation or a key that does not fit, is printed, and
                // null is returned.
                Cipher cipher = Cipher.getInstance(transformation);
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return cipher.doFinal(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String md5Hex(String string) {
        StringBuffer md5Buff = new StringBuffer();

        try {
            MessageDigest md5Instance = MessageDigest.getInstance("md5");
            md5Instance.reset();
            md5Instance.update(string.getBytes());
            byte[] md5Bytes = md5Instance.digest();
            for (int index = 0; index < md5Bytes.length; index++) {
                // The & 0xff turns the signed byte into 0–255, and values below 0x10 get a leading
                // zero. For example, byte 0x0a becomes "0a" and byte -1 becomes "ff", so the
                // digest is always 32 hex characters.
                if (((int) md5Bytes[index] & 0xff) < 0x10) {
                    md5Buff.append("0" + Integer.toHexString((int) md5Bytes[index] & 0xff));
                } else {
                    md5Buff.append(Integer.toHexString((int) md5Bytes[index] & 0xff));
                }
            }
        } catch (Exception e) {
            return e.toString();
        }

        return md5Buff.toString();
    }
}
