/*
 * Stateless static helpers used across the SDK: hex conversion in both directions, HMAC-SHA512 and
 * AES-256-CBC decryption, and Eddystone-URL encoding and decoding against two ordered lookup
 * tables. It also maps SecureBroadcastInterval constants to and from their wire codes in seconds.
 */
package com.midarel.beacon.kit;

import android.util.Base64;

import com.midarel.beacon.kit.constants.SecureBroadcastInterval;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Hex, crypto, Eddystone-URL and code helpers of the SDK. */
public class MidarelUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    /**
     * A scheme's index is its encoded byte. The www forms come first so they match before the
     * plain scheme.
     */
    private static final String[] URL_SCHEMES = {"http://www.", "https://www.", "http://", "https://"};
    /**
     * The index is the expansion code, 0 to 13. Forms with a trailing slash come first, so ".com/"
     * encodes as 0 rather than as ".com" (7) followed by a slash.
     */
    private static final String[] URL_EXPANSIONS = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/",
            ".gov/", ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};
    /** Wire codes (seconds) in SecureBroadcastInterval order, UNKNOWN excluded. */
    private static final int[] SECURE_INTERVAL_CODES = {0, 5, 60, 3600, 86400, 604800, 2592000};

    public static byte[] HMacSHA512(byte[] data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            // The key bytes come from the platform default charset, unlike the UTF-8 used by
            // decrypt_AES_256. Any failure, including a null key, becomes an
            // IllegalStateException.
            mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA512"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hex text (either case) to bytes; null when the text does not convert. */
    public static byte[] HexString2Bytes(String hex) {
        // Null or odd-length text gives null, as does any non-hex character; "0a1F" gives {0x0A,
        // 0x1F}.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    /** Lower-case hex. */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask undoes sign extension of negative bytes, so 0xAB gives "ab".
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /** AES-256-CBC with a zero IV; the key is the secret's UTF-8 bytes zero-padded to 32. */
    public static String decrypt_AES_256(String base64, String secret) {
        try {
            byte[] key = new byte[32];
            byte[] secretBytes = secret.getBytes(UTF8);
            // Secrets longer than 32 bytes are cut to 32, and shorter ones are padded with zeros.
            System.arraycopy(secretBytes, 0, key, 0, Math.min(secretBytes.length, key.length));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), UTF8);
        } catch (Exception e) {
            // Any failure, including bad Base64, a wrong key or a null secret, returns null
            // instead of throwing.
            return null;
        }
    }

    /** Eddystone-URL encoding: scheme byte then the body with expansion codes; null if not encodable. */
    public static byte[] encodeUrl(String url) {
        if (url == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = -1;
        for (int i = 0; i < URL_SCHEMES.length; i++) {
            if (url.startsWith(URL_SCHEMES[i])) {
                out.write(i);
                pos = URL_SCHEMES[i].length();
                break;
            }
        }
        // Text that does not start with one of the four schemes cannot be encoded.
        if (pos < 0) {
            return null;
        }
        while (pos < url.length()) {
            int code = -1;
            for (int i = 0; i < URL_EXPANSIONS.length; i++) {
                // Expansions are tried at every position before a literal character, so a body
                // ending in ".org" ends with the single byte 8.
                if (url.startsWith(URL_EXPANSIONS[i], pos)) {
                    code = i;
                    break;
                }
            }
            if (code >= 0) {
                out.write(code);
                pos += URL_EXPANSIONS[code].length();
            } else {
                char c = url.charAt(pos++);
                // Only printable ASCII above space is accepted. This also keeps literal bytes at
                // 0x21 or above, clear of the expansion codes 0 to 13.
                if (c <= 0x20 || c >= 0x7F) {
                    return null;
                }
                out.write(c);
            }
        }
        return out.toByteArray();
    }

    /** Inverse of encodeUrl; the input starts at the scheme byte. */
    public static String decodeUrl(byte[] data) {
        // The mask makes a negative first byte fail this check, so data[0] below is always between
        // 0 and 3.
        if (data == null || data.length == 0 || (data[0] & 0xFF) >= URL_SCHEMES.length) {
            return null;
        }
        StringBuilder sb = new StringBuilder(URL_SCHEMES[data[0]]);
        for (int i = 1; i < data.length; i++) {
            int b = data[i] & 0xFF;
            // Bytes below 14 are expanded; every other byte is appended as a character, without
            // the range check that encodeUrl applies.
            if (b < URL_EXPANSIONS.length) {
                sb.append(URL_EXPANSIONS[b]);
            } else {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    public static SecureBroadcastInterval getSecureBroadcastInterval(int code) {
        for (int i = 0; i < SECURE_INTERVAL_CODES.length; i++) {
            if (SECURE_INTERVAL_CODES[i] == code) {
                // For example, 3600 returns the constant at ordinal 3; a code missing from the
                // table gives UNKNOWN.
                return SecureBroadcastInterval.values()[i];
            }
        }
        return SecureBroadcastInterval.UNKNOWN;
    }

    public static int getSecureBroadcastIntervalInt(SecureBroadcastInterval interval) {
        // Null, or any constant whose ordinal lies past the end of the table, gives -1.
        if (interval == null || interval.ordinal() >= SECURE_INTERVAL_CODES.length) {
            return -1;
        }
        return SECURE_INTERVAL_CODES[interval.ordinal()];
    }
}
