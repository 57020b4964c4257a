/*
 * Decrypts Base64 text that was encrypted with AES in CBC mode, using a key built from a password
 * string and a fixed all-zero IV. Every failure, including null input, is reported as a null
 * result rather than an exception.
 */
package com.midarel.beaconconfig.c;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    public static String  decrypt(String s, String key) {
        String secret = null;
        try {
            if (key == null || s == null) {
                return secret;
            }
            SecretKeySpec skeySpec = buildKey(key);
            byte[] iv = new byte[16];
            Arrays.fill( iv, (byte) 0x00 );
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

            byte[] decrypted = Base64.decode(s, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            // doFinal also removes the PKCS7 padding from the decrypted bytes.
            byte[] original = cipher.doFinal(decrypted);
            // The plaintext bytes are decoded with the platform default charset.
            secret = new String(original);
        } catch (Exception ex) {
        }
        return secret;
    }

    private static SecretKeySpec buildKey(String key) throws UnsupportedEncodingException {
        // The key is always 32 bytes, which selects AES-256: key "abc" gives its 3 UTF-8 bytes
        // followed by 29 zero bytes, and anything past 32 bytes is dropped.
        byte[] enckey = new byte[32];
        Arrays.fill( enckey, (byte) 0x00 );
        byte[] src = key.getBytes("UTF-8");
        System.arraycopy(src, 0, enckey, 0, (src.length < enckey.length) ? src.length: enckey.length);
        SecretKeySpec skeySpec = new SecretKeySpec(enckey, "AES");
        return skeySpec;
    }
}
