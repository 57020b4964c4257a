/*
 * Parses a configuration reply once, in the constructor, into a map from field id to raw value
 * bytes, then decodes individual settings on demand. The typed getters share three helpers: number
 * reads a big-endian unsigned value with -1 for absent, flag turns that into a boolean, and hex
 * renders fixed-length fields with zero fill. Depending on the getter, an absent field maps to
 * null, 0, false, the enum lookup of -1, or the first enum value.
 */
package com.midarel.beacon.kit.connection;

import com.midarel.beacon.kit.MidarelUtils;
import com.midarel.beacon.kit.constants.AccelerometerSensitivity;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.EddystoneTLMInterval;
import com.midarel.beacon.kit.constants.EnergySavingMode;
import com.midarel.beacon.kit.constants.SecureBroadcastInterval;
import com.midarel.beacon.kit.constants.TransmitPower;

import java.util.HashMap;
import java.util.Map;

/** Configuration read (type 0): the payload's field entries (see BeaconConfiguration). */
public class CmdReadConfigurationResponse extends CmdResponse01 {
    /**
     * Keyed by field id; a repeated id in the payload keeps only its last value.
     */
    private final Map<Integer, byte[]> fields = new HashMap<Integer, byte[]>();

    public CmdReadConfigurationResponse(byte[] bytes) {
        super(bytes);
        byte[] payload = getPayload();
        int i = 0;
        // Walks [id][length][value] entries. For example, payload 13 02 00 05 stores field 0x13 =
        // {00, 05} and moves i to 4. A declared length past the end is cut to the bytes left, and
        // a lone trailing byte too short for an id and length is ignored.
        while (i + 2 <= payload.length) {
            int length = Math.min(payload[i + 1] & 0xFF, payload.length - i - 2);
            byte[] value = new byte[length];
            System.arraycopy(payload, i + 2, value, 0, length);
            fields.put(payload[i] & 0xFF, value);
            i += 2 + length;
        }
    }

    /** The value of a field, or null when the packet does not carry it. */
    public byte[] getField(int field) {
        return fields.get(field);
    }

    /** Big-endian unsigned value of a field, or -1 when absent or empty. */
    private long number(int field) {
        byte[] value = fields.get(field);
        if (value == null || value.length == 0) {
            return -1;
        }
        // For example, {01, 2C} gives 300. With more than eight bytes, only the last eight remain
        // in the long.
        long n = 0;
        for (byte b : value) {
            n = (n << 8) | (b & 0xFF);
        }
        return n;
    }

    private boolean flag(int field) {
        // Absent fields (-1) and zero read as false; any non-zero value is true.
        return number(field) > 0;
    }

    private String hex(int field, int length) {
        byte[] value = fields.get(field);
        // A missing value, or one of the wrong length, is replaced by a zero-filled array of the
        // expected length rather than passed on as is.
        return MidarelUtils.bytesToHex(value != null && value.length == length ? value : new byte[length]);
    }

    public TransmitPower getTransmitPower() {
        // An absent field passes -1 to the enum lookup.
        return TransmitPower.getTransmitPower((int) number(BeaconConfiguration.FIELD_TRANSMIT_POWER));
    }

    public AdvertisingInterval getAdvertisingInterval() {
        return AdvertisingInterval.getAdvertisingInterval((int) number(BeaconConfiguration.FIELD_ADVERTISING_INTERVAL));
    }

    /** Signed dBm at 1 m; 0 when absent. */
    public int getMeasuredPower() {
        long n = number(BeaconConfiguration.FIELD_MEASURED_POWER);
        // Only the low byte counts and is read as signed; for example, 0xC5 (197) gives -59. An
        // absent field gives 0.
        return n < 0 ? 0 : (byte) n;
    }

    public EnergySavingMode getEnergySavingMode() {
        return EnergySavingMode.getEnergySavingMode((int) number(BeaconConfiguration.FIELD_ENERGY_SAVING_MODE));
    }

    public boolean isShakingEnabled() {
        return flag(BeaconConfiguration.FIELD_SHAKING);
    }

    public boolean isIBeaconEnabled() {
        return flag(BeaconConfiguration.FIELD_IBEACON);
    }

    /** Upper case, 8-4-4-4-12; null when absent. */
    public String getProximityUUID() {
        // Only a missing field gives null; one of the wrong length still formats, from 16 zero
        // bytes.
        if (fields.get(BeaconConfiguration.FIELD_UUID) == null) {
            return null;
        }
        String h = hex(BeaconConfiguration.FIELD_UUID, 16).toUpperCase();
        // Cuts the 32 hex characters at 8, 12, 16 and 20 to insert the four dashes.
        return h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16) + "-"
                + h.substring(16, 20) + "-" + h.substring(20);
    }

    public Integer getMajor() {
        long n = number(BeaconConfiguration.FIELD_MAJOR);
        // null when absent; otherwise the unsigned value, so 0xFFFF reads as 65535 rather than -1.
        return n < 0 ? null : (int) n;
    }

    public Integer getMinor() {
        long n = number(BeaconConfiguration.FIELD_MINOR);
        return n < 0 ? null : (int) n;
    }

    public SecureBroadcastInterval getSecureBroadcastInterval() {
        long n = number(BeaconConfiguration.FIELD_SECURE_BROADCAST_INTERVAL);
        return n < 0 ? SecureBroadcastInterval.UNKNOWN : MidarelUtils.getSecureBroadcastInterval((int) n);
    }

    public boolean isBackgroundEnhancementEnabled() {
        return flag(BeaconConfiguration.FIELD_BACKGROUND_ENHANCEMENT);
    }

    /** ms, 0 = off (also when absent). */
    public int getTemperatureSamplingInterval() {
        // Math.max turns the -1 of an absent field into 0, the same as off.
        return (int) Math.max(number(BeaconConfiguration.FIELD_TEMPERATURE_INTERVAL), 0);
    }

    public int getLightSamplingInterval() {
        return (int) Math.max(number(BeaconConfiguration.FIELD_LIGHT_INTERVAL), 0);
    }

    public AccelerometerSensitivity getAccelerometerSensitivity() {
        return AccelerometerSensitivity.getAccleromerterSensitivity((int) number(BeaconConfiguration.FIELD_ACCELEROMETER_SENSITIVITY));
    }

    public boolean isEddystoneUIDEnabled() {
        return flag(BeaconConfiguration.FIELD_EDDYSTONE_UID_ENABLED);
    }

    public boolean isEddystoneURLEnabled() {
        return flag(BeaconConfiguration.FIELD_EDDYSTONE_URL_ENABLED);
    }

    public boolean isEddystoneTLMEnabled() {
        return flag(BeaconConfiguration.FIELD_EDDYSTONE_TLM_ENABLED);
    }

    public boolean isEddystoneEIDEnabled() {
        return flag(BeaconConfiguration.FIELD_EDDYSTONE_EID_ENABLED);
    }

    /** 20 hex characters (zeros when absent). */
    public String getEddystoneNID() {
        return hex(BeaconConfiguration.FIELD_EDDYSTONE_NID, 10);
    }

    /** 12 hex characters (zeros when absent). */
    public String getEddystoneBID() {
        return hex(BeaconConfiguration.FIELD_EDDYSTONE_BID, 6);
    }

    public String getEddystoneURL() {
        // Passes null to decodeUrl when the field is absent.
        return MidarelUtils.decodeUrl(fields.get(BeaconConfiguration.FIELD_EDDYSTONE_URL));
    }

    /** The first interval when absent or unknown. */
    public EddystoneTLMInterval getEddystoneTLMInterval() {
        long n = number(BeaconConfiguration.FIELD_EDDYSTONE_TLM_INTERVAL);
        EddystoneTLMInterval[] values = EddystoneTLMInterval.values();
        // The wire value is used as an ordinal index, so 2 selects the third constant. Negative or
        // out-of-range values fall back to index 0.
        return n >= 0 && n < values.length ? values[(int) n] : values[0];
    }

    public boolean isAliBeaconEnabled() {
        return flag(BeaconConfiguration.FIELD_ALIBEACON);
    }
}
