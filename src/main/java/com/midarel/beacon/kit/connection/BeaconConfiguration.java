/*
 * Collects the settings a caller wants written to a V4 beacon, one nullable field per setting, so
 * only fields that were set take part in a write. Values are filled through the nested Builder and
 * read straight from the package-private fields by code in this package. Each field lines up with
 * a FIELD_ id, and CmdReadConfigurationResponse decodes the same ids back from a configuration
 * read.
 */
package com.midarel.beacon.kit.connection;

import com.midarel.beacon.kit.constants.AccelerometerSensitivity;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.EddystoneTLMInterval;
import com.midarel.beacon.kit.constants.EnergySavingMode;
import com.midarel.beacon.kit.constants.SecureBroadcastInterval;
import com.midarel.beacon.kit.constants.TransmitPower;

/**
 * A set of V4 settings to write; a null field is left unchanged on the beacon. The Builder keeps
 * "set to null" (turn off) apart from "not set" for the password and the broadcast key by storing
 * "" for null; "" is sent as 16 / 20 zero bytes.
 * <p>
 * V4 packets (requests on the write characteristic, replies and sensor updates on the read and
 * sensor characteristics, split into 20-byte chunks): header [version=1][type][result code u16]
 * [payload length u16], then the payload; multi-byte numbers are big-endian. Type 0 reads the
 * configuration, 1 writes it, 2 password (16 bytes), 3 LED (3 bytes), 4 factory reset, 5 sensor
 * reload, 6 accelerometer reset, 7 broadcast key (20 bytes), 64 sensor update ([sensor type]
 * [value]). A reply echoes the type with result 0 or an error code. Configuration payloads are
 * [field id][length][value] entries with field id = group << 4 | index, as the FIELD_ constants.
 */
public class BeaconConfiguration {
    /**
     * The high nibble is the group and the low nibble the index: 0x0_ radio and password settings,
     * 0x1_ iBeacon, 0x2_ sensors, 0x3_ Eddystone, 0x4_ other frames. For example, FIELD_MAJOR 0x13
     * is group 1, index 3. Ids must stay unique, because the read response keys its map by id and
     * a repeat would overwrite.
     */
    public static final int FIELD_TRANSMIT_POWER = 0x01;
    public static final int FIELD_ADVERTISING_INTERVAL = 0x02;
    public static final int FIELD_MEASURED_POWER = 0x03;
    public static final int FIELD_ENERGY_SAVING_MODE = 0x04;
    public static final int FIELD_SHAKING = 0x05;
    public static final int FIELD_PASSWORD = 0x06;
    public static final int FIELD_IBEACON = 0x11;
    public static final int FIELD_UUID = 0x12;
    public static final int FIELD_MAJOR = 0x13;
    public static final int FIELD_MINOR = 0x14;
    public static final int FIELD_BACKGROUND_ENHANCEMENT = 0x15;
    public static final int FIELD_SECURE_BROADCAST_INTERVAL = 0x16;
    public static final int FIELD_BROADCAST_KEY = 0x17;
    public static final int FIELD_TEMPERATURE_INTERVAL = 0x21;
    public static final int FIELD_LIGHT_INTERVAL = 0x22;
    public static final int FIELD_ACCELEROMETER_SENSITIVITY = 0x23;
    public static final int FIELD_EDDYSTONE_UID_ENABLED = 0x31;
    public static final int FIELD_EDDYSTONE_URL_ENABLED = 0x32;
    public static final int FIELD_EDDYSTONE_TLM_ENABLED = 0x33;
    public static final int FIELD_EDDYSTONE_NID = 0x34;
    public static final int FIELD_EDDYSTONE_BID = 0x35;
    public static final int FIELD_EDDYSTONE_URL = 0x36;
    public static final int FIELD_EDDYSTONE_TLM_INTERVAL = 0x37;
    public static final int FIELD_EDDYSTONE_EID_ENABLED = 0x38;
    public static final int FIELD_EDDYSTONE_EID_IKEY = 0x39;
    public static final int FIELD_EDDYSTONE_EID_ROTK = 0x3A;
    public static final int FIELD_EDDYSTONE_EID_COUNTER = 0x3B;
    public static final int FIELD_ALIBEACON = 0x41;
    public static final int FIELD_EDDYSTONE_ONLY = 0x42;

    /**
     * Every field starts null, which means leave this setting as it is. Boxed Integer and Boolean
     * are used so that false and 0 remain real values to write.
     */
    TransmitPower transmitPower;
    AdvertisingInterval advertisingInterval;
    /**
     * Signed dBm; the read side turns its single byte back into a signed value.
     */
    Integer measuredPower;
    EnergySavingMode energySavingMode;
    Boolean shakingEnabled;
    String password;
    Boolean iBeaconEnabled;
    /**
     * A configuration read returns this in upper case, 8-4-4-4-12 form, so compare
     * case-insensitively against what was written.
     */
    String proximityUUID;
    /**
     * Read back as an unsigned big-endian number by CmdReadConfigurationResponse, so a value
     * written here comes back non-negative.
     */
    Integer major;
    Integer minor;
    Boolean backgroundEnhancementEnabled;
    SecureBroadcastInterval secureBroadcastInterval;
    String broadcastKey;
    /**
     * Sampling intervals in ms. 0 turns the sensor off, which the read side also reports when the
     * field is missing.
     */
    Integer temperatureSamplingInterval;
    Integer lightSamplingInterval;
    AccelerometerSensitivity accelerometerSensitivity;
    Boolean eddystoneUIDEnabled;
    Boolean eddystoneURLEnabled;
    Boolean eddystoneTLMEnabled;
    /**
     * Matches the 20-character NID and 12-character BID that the read response returns for the two
     * Eddystone id fields.
     */
    String eddystoneUID;
    String eddystoneURL;
    /**
     * The read side maps the wire value back by ordinal index, so the enum's order is part of the
     * wire format.
     */
    EddystoneTLMInterval eddystoneTLMInterval;
    Boolean eddystoneEIDEnabled;
    /**
     * The array is stored by reference, not copied, so changing it after the Builder call changes
     * what this configuration holds.
     */
    byte[] eddystoneEIDIKey;
    Integer eddystoneEIDRotK;
    Integer eddystoneEIDCounter;
    Boolean aliBeaconEnabled;
    Boolean eddystoneOnly;

    /**
     * Every setter writes straight into one shared object and returns the Builder for chaining.
     * Passing null restores a field to not set, except for the password and broadcast key.
     */
    public static class Builder {
        /**
         * build returns this same instance, so setters called after build keep changing an already
         * built configuration; use a fresh Builder per configuration.
         */
        private final BeaconConfiguration c = new BeaconConfiguration();

        public Builder setTransmiPower(TransmitPower transmitPower) {
            c.transmitPower = transmitPower;
            return this;
        }

        public Builder setAdvertisingInterval(AdvertisingInterval advertisingInterval) {
            c.advertisingInterval = advertisingInterval;
            return this;
        }

        public Builder setMeasuredPower(Integer measuredPower) {
            c.measuredPower = measuredPower;
            return this;
        }

        public Builder setEnergySavingMode(EnergySavingMode energySavingMode) {
            c.energySavingMode = energySavingMode;
            return this;
        }

        public Builder setShakingEnabled(Boolean enabled) {
            c.shakingEnabled = enabled;
            return this;
        }

        /** null turns the password off. */
        public Builder setPassword(String password) {
            c.password = password == null ? "" : password;
            return this;
        }

        public Builder setIBeaconEnabled(Boolean enabled) {
            c.iBeaconEnabled = enabled;
            return this;
        }

        public Builder setProximityUUID(String proximityUUID) {
            c.proximityUUID = proximityUUID;
            return this;
        }

        public Builder setMajor(Integer major) {
            c.major = major;
            return this;
        }

        public Builder setMinor(Integer minor) {
            c.minor = minor;
            return this;
        }

        public Builder setBackgroundEnhancementEnabled(Boolean enabled) {
            c.backgroundEnhancementEnabled = enabled;
            return this;
        }

        public Builder setSecureBroadcastInterval(SecureBroadcastInterval interval) {
            c.secureBroadcastInterval = interval;
            return this;
        }

        /** null turns the secure broadcast off. */
        public Builder setBroadcastKey(String broadcastKey) {
            c.broadcastKey = broadcastKey == null ? "" : broadcastKey;
            return this;
        }

        public Builder setTemperatureSamplingInterval(Integer interval) {
            c.temperatureSamplingInterval = interval;
            return this;
        }

        public Builder setLightSamplingInterval(Integer interval) {
            c.lightSamplingInterval = interval;
            return this;
        }

        public Builder setAccelerometerSensitivity(AccelerometerSensitivity sensitivity) {
            c.accelerometerSensitivity = sensitivity;
            return this;
        }

        public Builder setEddystoneUIDEnabled(Boolean enabled) {
            c.eddystoneUIDEnabled = enabled;
            return this;
        }

        public Builder setEddystoneURLEnabled(Boolean enabled) {
            c.eddystoneURLEnabled = enabled;
            return this;
        }

        public Builder setEddystoneTLMEnabled(Boolean enabled) {
            c.eddystoneTLMEnabled = enabled;
            return this;
        }

        /** 32 hex characters: namespace (20) then instance (12). */
        public Builder setEddystoneUID(String uid) {
            c.eddystoneUID = uid;
            return this;
        }

        public Builder setEddystoneURL(String url) {
            c.eddystoneURL = url;
            return this;
        }

        public Builder setEddystoneTLMInterval(EddystoneTLMInterval interval) {
            c.eddystoneTLMInterval = interval;
            return this;
        }

        public Builder setEddystoneEIDEnabled(Boolean enabled) {
            c.eddystoneEIDEnabled = enabled;
            return this;
        }

        public Builder setEddystoneEIDIKey(byte[] identityKey) {
            c.eddystoneEIDIKey = identityKey;
            return this;
        }

        public Builder setEddystoneEIDRotK(Integer rotationExponent) {
            c.eddystoneEIDRotK = rotationExponent;
            return this;
        }

        public Builder setEddystoneEIDCounter(Integer counter) {
            c.eddystoneEIDCounter = counter;
            return this;
        }

        public Builder setAliBeaconEnabled(Boolean enabled) {
            c.aliBeaconEnabled = enabled;
            return this;
        }

        public Builder setEddystoneOnly(Boolean eddystoneOnly) {
            c.eddystoneOnly = eddystoneOnly;
            return this;
        }

        public BeaconConfiguration build() {
            return c;
        }
    }
}
