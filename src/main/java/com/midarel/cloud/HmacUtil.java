/*
 * Computes HMAC-SHA256 over a byte array, with hmacSha256 wrapping raw key bytes into a key and
 * passing it to computeHmac. On a setup failure it prints the stack trace and returns an empty
 * array instead of throwing.
 */
package com.midarel.cloud;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class HmacUtil {

    private static Key toSecretKey(byte[] key, String algorithm) {
        return new SecretKeySpec(key, algorithm);
    }

    /**
     * The algorithm is fixed to HmacSHA256 whatever algorithm the passed key is labelled with;
     * callers should treat a zero-length result as failure, since a successful SHA-256 MAC is
     * always 32 bytes.
     */
    public static byte[] computeHmac(byte[] input, Key key) {

        Mac mac;

        try {
            mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return new byte[]{};
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return new byte[]{};
        }

        return mac.doFinal(input);
    }

    public static byte[] hmacSha256(byte[] message, byte[] key) {
        return computeHmac(message, toSecretKey(key, "HmacSHA256"));
    }
}
