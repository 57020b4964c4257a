// Stands in for Google's libeddystoneeidr sample: the Eddystone-EID computation of the public spec
// (eddystone-eid/eid-computation.md), with the JDK's X25519 (XDH), HmacSHA256 and AES.
package com.google.sample.libeddystoneeidr;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys are 32-byte little-endian Curve25519 values. The identity key is the 16-byte AES key the beacon
 * and the resolver share.
 */
public class EddystoneEidrGenerator {
    private static final byte[] BASE_POINT = new byte[32];

    static {
        BASE_POINT[0] = 9;
    }

    private final byte[] beaconPublicKey;
    private final byte[] identityKey;

    public EddystoneEidrGenerator(byte[] serviceEcdhPublicKey, byte[] beaconPrivateKey) {
        beaconPublicKey = x25519(beaconPrivateKey, BASE_POINT);
        identityKey = computeIdentityKey(x25519(beaconPrivateKey, serviceEcdhPublicKey),
                serviceEcdhPublicKey, beaconPublicKey);
    }

    public byte[] getBeaconPublicKey() {
        return beaconPublicKey.clone();
    }

    public byte[] getIdentityKey() {
        return identityKey.clone();
    }

    /**
     * The 8-byte EID for rotation exponent k (0..15) at beacon time counter (seconds).
     */
    public byte[] getEid(int rotationExponent, int timeCounter) {
        return computeEid(identityKey, rotationExponent, timeCounter);
    }

    /**
     * X25519(scalar, u). Throws IllegalArgumentException for a small-order point (all-zero result).
     */
    public static byte[] x25519(byte[] scalar, byte[] u) {
        byte[] bigEndian = new byte[32];
        for (int i = 0; i < 32; i++) {
            bigEndian[i] = u[31 - i];
        }
        bigEndian[0] &= 0x7f;
        try {
            KeyFactory factory = KeyFactory.getInstance("XDH");
            KeyAgreement agreement = KeyAgreement.getInstance("XDH");
            agreement.init(factory.generatePrivate(new XECPrivateKeySpec(NamedParameterSpec.X25519, scalar)));
            agreement.doPhase(factory.generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519,
                    new BigInteger(1, bigEndian))), true);
            return agreement.generateSecret();
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * First 16 bytes of HKDF-SHA256(ikm = shared secret, salt = service key | beacon key, info = empty).
     */
    public static byte[] computeIdentityKey(byte[] sharedSecret, byte[] servicePublicKey, byte[] beaconPublicKey) {
        byte[] salt = new byte[64];
        System.arraycopy(servicePublicKey, 0, salt, 0, 32);
        System.arraycopy(beaconPublicKey, 0, salt, 32, 32);
        byte[] prk = hmacSha256(salt, sharedSecret);
        return Arrays.copyOf(hmacSha256(prk, new byte[]{1}), 16);
    }

    public static byte[] computeEid(byte[] identityKey, int rotationExponent, int timeCounter) {
        byte[] tkData = new byte[16];
        tkData[11] = (byte) 0xff;
        tkData[14] = (byte) (timeCounter >>> 24);
        tkData[15] = (byte) (timeCounter >>> 16);
        byte[] temporaryKey = aes(identityKey, tkData);
        int quantized = timeCounter & ~((1 << rotationExponent) - 1);
        byte[] eidData = new byte[16];
        eidData[11] = (byte) rotationExponent;
        eidData[12] = (byte) (quantized >>> 24);
        eidData[13] = (byte) (quantized >>> 16);
        eidData[14] = (byte) (quantized >>> 8);
        eidData[15] = (byte) quantized;
        return Arrays.copyOf(aes(temporaryKey, eidData), 8);
    }

    private static byte[] hmacSha256(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] aes(byte[] key, byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(block);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
