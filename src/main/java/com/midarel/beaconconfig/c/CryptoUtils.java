/*
 * Static helpers for Base64 and hex conversion, HMAC-SHA512 and SHA-1 digests, checks on 16-bit
 * hex input, and posting auth errors to the UI thread. The conversions chain: hexToBase64 turns
 * hex into bytes with hexToBytes, then into trimmed Base64.
 */
package com.midarel.beaconconfig.c;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    public static String encodeBase64(byte[] bytes) {
        String result = Base64.encodeToString(bytes, Base64.DEFAULT);
        // Base64.DEFAULT ends its output with a newline, which trim removes.
        return result.trim();
    }

    public static void showAuthError(Activity activity, Exception exception) {
        // Callers such as AuthTokenTask run on a background thread, so the UI work is posted to
        // the activity's UI thread.
        activity.runOnUiThread(new AuthErrorHandler(exception, activity));
    }

    /**
     * Accepts 1 to 4 hex digits: "1A2B" passes as 6699, "12345" fails the length check, and "-1"
     * parses to -1 and fails the range check.
     */
    public static boolean isValidHexShort(String major) {
        if (TextUtils.isEmpty(major) || major.length() > 4) {
            return false;
        }

        try {
            int value = Integer.parseInt(major, 16);
            if (value < 0 || value > 65535) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    public static byte[] hmacSha512(byte[] data, String keyString) {
        // Key bytes come from the platform default charset; the result is null if the MAC cannot
        // be set up.
        byte[] key = keyString.getBytes();
        Mac sha512_HMAC = null;
        byte[] result = null;
        try {
            sha512_HMAC = Mac.getInstance("HmacSHA512");
            Key k = new SecretKeySpec(key, "HmacSHA512");
            sha512_HMAC.init(k);
            result = sha512_HMAC.doFinal(data);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String sha1(String str) {

        String digest = null;
        try {
            MessageDigest digestMsg = MessageDigest.getInstance("SHA-1");
            byte[] hash = digestMsg.digest(str.getBytes());
            // The 20 raw digest bytes are decoded with the default charset, not written out as
            // hex.
            digest = new String(hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }

    public static String toHex(byte[] bytes) {
        char[] chars = new char[2 * bytes.length];
        int ucbyte;
        for (int i = 0; i < bytes.length; ++i) {
            // Masking makes the byte unsigned so the array index is never negative: 0xAB becomes
            // 171, which gives 'A' and 'B', lowercased to "ab".
            ucbyte = bytes[i] & 0xff;
            chars[2 * i] = hexChars[ucbyte >>> 4];
            chars[2 * i + 1] = hexChars[ucbyte & 0x0f];
        }
        return new String(chars).toLowerCase();
    }

    private static final char[] hexChars = "0123456789ABCDEF".toCharArray();

    public static byte[] decodeBase64(String instanceId) {
        return Base64.decode(instanceId, Base64.DEFAULT);
    }

    public static String hexToBase64(String hexInstanceId) {
        byte[] bytes = hexToBytes(hexInstanceId);
        return encodeBase64(bytes);
    }

    public static byte[] hexToBytes(String str){
        // Null or empty input returns null; otherwise each pair of digits becomes one byte, so an
        // even length is expected, and "0a1f" gives 0x0A, 0x1F.
        if (str == null || str.length() == 0 ){
            return null;
        } else {
            int length = str.length();
            byte[] byteArray = new byte[length / 2];
            for(int i = 0; i < length; i += 2) {
                byteArray[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
            }
            return byteArray;
        }
    }
}
