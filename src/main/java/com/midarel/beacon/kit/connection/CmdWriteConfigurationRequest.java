/*
 * Encodes a BeaconConfiguration into the payload of a type-1 command as a run of entries, each a
 * field id byte, a one-byte length and the value. encode walks the fields in a fixed order and
 * skips every null or UNKNOWN value, so a configuration holding only some fields writes only
 * those. Integers go out big-endian at a fixed width, booleans as a single 1 or 0, and strings are
 * first turned into bytes by the helpers below. The three put overloads all end in the byte[] one,
 * which writes the entry.
 */
package com.midarel.beacon.kit.connection;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.MidarelUtils;
import com.midarel.beacon.kit.constants.AccelerometerSensitivity;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.EnergySavingMode;
import com.midarel.beacon.kit.constants.SecureBroadcastInterval;
import com.midarel.beacon.kit.constants.TransmitPower;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** Writes every non-null field of a configuration as a [field id][length][value] entry. */
public class CmdWriteConfigurationRequest extends CmdRequest {

    public CmdWriteConfigurationRequest(Beacon beacon, BeaconConfiguration c) {
        super(1, encode(c));
    }

    /**
     * The order of the calls below is the order of the entries in the payload;
     * ByteArrayOutputStream writes throw no IOException, so no handling is needed.
     */
    private static byte[] encode(BeaconConfiguration c) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Enums go out as their ordinal in one byte; UNKNOWN has no wire code, so it is left out
        // just like null.
        if (c.transmitPower != null && c.transmitPower != TransmitPower.UNKNOWN)
            put(out, BeaconConfiguration.FIELD_TRANSMIT_POWER, c.transmitPower.ordinal(), 1);
        if (c.advertisingInterval != null && c.advertisingInterval != AdvertisingInterval.UNKNOWN)
            put(out, BeaconConfiguration.FIELD_ADVERTISING_INTERVAL, c.advertisingInterval.ordinal(), 1);
        // Integer fields are boxed, so a null measuredPower writes nothing, and a value such as
        // -59 is cut to its low byte, 0xC5.
        put(out, BeaconConfiguration.FIELD_MEASURED_POWER, c.measuredPower, 1);
        if (c.energySavingMode != null && c.energySavingMode != EnergySavingMode.UNKNOWN)
            put(out, BeaconConfiguration.FIELD_ENERGY_SAVING_MODE, c.energySavingMode.ordinal(), 1);
        put(out, BeaconConfiguration.FIELD_SHAKING, c.shakingEnabled);
        if (c.password != null)
            put(out, BeaconConfiguration.FIELD_PASSWORD, passwordBytes(c.password));
        put(out, BeaconConfiguration.FIELD_IBEACON, c.iBeaconEnabled);
        // Dashes are removed from the UUID and the remaining hex digits become bytes through
        // MidarelUtils.HexString2Bytes.
        if (c.proximityUUID != null)
            put(out, BeaconConfiguration.FIELD_UUID, MidarelUtils.HexString2Bytes(c.proximityUUID.replace("-", "")));
        // Major and minor take two bytes each, so 258 is written as 01 02.
        put(out, BeaconConfiguration.FIELD_MAJOR, c.major, 2);
        put(out, BeaconConfiguration.FIELD_MINOR, c.minor, 2);
        put(out, BeaconConfiguration.FIELD_BACKGROUND_ENHANCEMENT, c.backgroundEnhancementEnabled);
        // The secure broadcast interval is mapped to its wire value by MidarelUtils instead of by
        // ordinal, and written in four bytes.
        if (c.secureBroadcastInterval != null && c.secureBroadcastInterval != SecureBroadcastInterval.UNKNOWN)
            put(out, BeaconConfiguration.FIELD_SECURE_BROADCAST_INTERVAL,
                    MidarelUtils.getSecureBroadcastIntervalInt(c.secureBroadcastInterval), 4);
        // broadcastKeyBytes can return null, and the byte[] put then writes no entry for the key.
        if (c.broadcastKey != null)
            put(out, BeaconConfiguration.FIELD_BROADCAST_KEY, broadcastKeyBytes(c.broadcastKey));
        put(out, BeaconConfiguration.FIELD_TEMPERATURE_INTERVAL, c.temperatureSamplingInterval, 2);
        put(out, BeaconConfiguration.FIELD_LIGHT_INTERVAL, c.lightSamplingInterval, 2);
        if (c.accelerometerSensitivity != null && c.accelerometerSensitivity != AccelerometerSensitivity.UNKNOWN)
            put(out, BeaconConfiguration.FIELD_ACCELEROMETER_SENSITIVITY, c.accelerometerSensitivity.ordinal(), 1);
        put(out, BeaconConfiguration.FIELD_EDDYSTONE_UID_ENABLED, c.eddystoneUIDEnabled);
        put(out, BeaconConfiguration.FIELD_EDDYSTONE_URL_ENABLED, c.eddystoneURLEnabled);
        put(out, BeaconConfiguration.FIELD_EDDYSTONE_TLM_ENABLED, c.eddystoneTLMEnabled);
        // The UID is split only when it is exactly 32 hex characters: the first 20 become the
        // 10-byte NID entry and the last 12 the 6-byte BID entry; any other length writes neither.
        if (c.eddystoneUID != null && c.eddystoneUID.length() == 32) {
            put(out, BeaconConfiguration.FIELD_EDDYSTONE_NID, MidarelUtils.HexString2Bytes(c.eddystoneUID.substring(0, 20)));
            put(out, BeaconConfiguration.FIELD_EDDYSTONE_BID, MidarelUtils.HexString2Bytes(c.eddystoneUID.substring(20)));
        }
        // The URL is encoded by MidarelUtils.encodeUrl and its bytes are written as they come
        // back.
        if (c.eddystoneURL != null)
            put(out, BeaconConfiguration.FIELD_EDDYSTONE_URL, MidarelUtils.encodeUrl(c.eddystoneURL));
        // EddystoneTLMInterval has no UNKNOWN constant, so any non-null value is written as its
        // ordinal 0 to 3.
        if (c.eddystoneTLMInterval != null)
            put(out, BeaconConfiguration.FIELD_EDDYSTONE_TLM_INTERVAL, c.eddystoneTLMInterval.ordinal(), 1);
        put(out, BeaconConfiguration.FIELD_EDDYSTONE_EID_ENABLED, c.eddystoneEIDEnabled);
        put(out, BeaconConfiguration.FIELD_EDDYSTONE_EID_IKEY, c.eddystoneEIDIKey);
        put(out, BeaconConfiguration.FIELD_EDDYSTONE_EID_ROTK, c.eddystoneEIDRotK, 1);
        // The EID counter takes four bytes, so 65536 is written as 00 01 00 00.
        put(out, BeaconConfiguration.FIELD_EDDYSTONE_EID_COUNTER, c.eddystoneEIDCounter, 4);
        put(out, BeaconConfiguration.FIELD_ALIBEACON, c.aliBeaconEnabled);
        put(out, BeaconConfiguration.FIELD_EDDYSTONE_ONLY, c.eddystoneOnly);
        return out.toByteArray();
    }

    /** "" (turn off) gives 16 zero bytes, as BluetoothLEHelper4.setPassword sends for null. */
    private static byte[] passwordBytes(String password) {
        // Only the first 16 bytes of what MidarelUtils.HMacSHA512 returns for the UTF-8 password
        // and BluetoothLEHelper4.PASSWORD_KEY are kept, so this entry's length is always 16.
        byte[] result = new byte[16];
        if (password.length() > 0) {
            System.arraycopy(MidarelUtils.HMacSHA512(password.getBytes(Charset.forName("UTF-8")),
                    BluetoothLEHelper4.PASSWORD_KEY), 0, result, 0, 16);
        }
        return result;
    }

    /** "" gives 20 zero bytes; a 90-character key is decrypted to its 40 hex key characters. */
    private static byte[] broadcastKeyBytes(String key) {
        if (key.length() == 0) {
            return new byte[20];
        }
        // A 90-character key has its first two characters dropped before it is decrypted with
        // BluetoothLEHelper4.BROADCAST_KEY_SECRET; keys of any other length are read as hex
        // unchanged.
        if (key.length() == 90) {
            key = MidarelUtils.decrypt_AES_256(key.substring(2), BluetoothLEHelper4.BROADCAST_KEY_SECRET);
            // A null or too-short decryption result returns null, which leaves the broadcast key
            // entry out of the payload.
            if (key == null || key.length() < 40) {
                return null;
            }
            // Forty hex characters give 20 bytes, the same length as the empty-key array.
            key = key.substring(0, 40);
        }
        return MidarelUtils.HexString2Bytes(key);
    }

    /**
     * Booleans become a one-byte entry, 1 for true and 0 for false; null writes nothing.
     */
    private static void put(ByteArrayOutputStream out, int field, Boolean value) {
        if (value != null) {
            put(out, field, value ? 1 : 0, 1);
        }
    }

    /**
     * Writes the low length bytes of value, most significant first: 0x12345 with length 2 gives 23
     * 45, as the higher bits are dropped.
     */
    private static void put(ByteArrayOutputStream out, int field, Integer value, int length) {
        if (value != null) {
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                bytes[i] = (byte) (value >> (8 * (length - 1 - i)));
            }
            put(out, field, bytes);
        }
    }

    /**
     * Every entry ends up here; value must be at most 255 bytes, because its length is written as
     * a single byte.
     */
    private static void put(ByteArrayOutputStream out, int field, byte[] value) {
        if (value != null) {
            out.write(field);
            out.write(value.length);
            out.write(value, 0, value.length);
        }
    }
}
