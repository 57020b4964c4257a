/*
 * Holds everything known about one beacon: identity, radio settings, sensor readings, and iBeacon
 * and Eddystone content. BeaconService creates instances through the package-private constructor
 * and assigns the package-private fields directly, so callers outside the package can only read
 * them through the getters. Sentinels mark missing data: -1 for accuracy and the accelerometer
 * count, 0xFF for battery, null for temperature, light, major and minor, and UNKNOWN for the
 * enums. The Parcelable code writes the fields in one fixed order, and the Parcel constructor
 * reads them back in exactly that order, using flags to announce nullable nested objects.
 */
package com.midarel.beacon.kit;

import android.os.Parcel;
import android.os.Parcelable;

import com.midarel.beacon.kit.constants.AccelerometerSensitivity;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.EddystoneTLMInterval;
import com.midarel.beacon.kit.constants.EnergySavingMode;
import com.midarel.beacon.kit.constants.SecureBroadcastInterval;
import com.midarel.beacon.kit.constants.TransmitPower;

/**
 * One beacon as seen by the scanner (merged from its E780, iBeacon and Eddystone frames) and
 * filled further by a connection.
 */
public class Beacon implements Parcelable {

    public enum MovingState {
        UNKNOWN, DISABLED, STILL, MOVING;

        /** Wire code: 0 still, 1 moving, 0xFF no sensor. */
        public static MovingState getMovingState(int code) {
            // Any other code, such as 2, yields UNKNOWN rather than failing.
            switch (code) {
                case 0:
                    return STILL;
                case 1:
                    return MOVING;
                case 0xFF:
                    return DISABLED;
                default:
                    return UNKNOWN;
            }
        }
    }

    String macAddress;
    /**
     * Starts as the MAC address without colons, in upper case, and is replaced by a serial from
     * the status frame when one is present.
     */
    String serialNumber;
    String hardwareModelName;
    String firmwareVersion;
    /**
     * Signal strength of the most recent advertisement; accuracy is derived from it together with
     * measuredPower.
     */
    int rssi;
    /**
     * -1 means there is no distance estimate: no iBeacon frame has been seen yet, or rssi or
     * measured power was zero.
     */
    double accuracy = -1;
    /**
     * 0xFF until a status frame supplies a battery level.
     */
    int batteryLevel = 0xFF;
    /**
     * Boxed so that null can mean there is no reading.
     */
    Integer temperature;
    Double light;
    MovingState movingState = MovingState.UNKNOWN;
    /**
     * -1 until a status frame supplies a count.
     */
    int accelerometerCount = -1;
    TransmitPower transmitPower = TransmitPower.UNKNOWN;
    AdvertisingInterval advertisingInterval = AdvertisingInterval.UNKNOWN;
    /**
     * The signed tx power byte of the iBeacon frame, so 0xC5 reads as -59. It stays 0 until an
     * iBeacon frame is seen, and the accuracy calculation treats 0 as unknown.
     */
    int measuredPower;
    EnergySavingMode energySavingMode = EnergySavingMode.UNKNOWN;
    boolean isPasswordEnabled;
    /**
     * Null until assigned; the parcel writes it only behind a presence flag.
     */
    BaseSettings baseSettings;
    SensorSettings sensorSettings;
    String proximityUUID;
    /**
     * Integer, so null means that neither a status frame nor an iBeacon frame has supplied it yet.
     */
    Integer major;
    Integer minor;
    String secondProximityUUID;
    int secondMajor;
    int secondMinor;
    boolean isSecondIBeaconEnabled;
    SecureBroadcastInterval secureBroadcastInterval = SecureBroadcastInterval.UNKNOWN;
    boolean isIBeaconEnabled;
    boolean isAliBeaconEnabled;
    boolean isBackgroundEnhancementEnabled;
    boolean isSecretEnabled;
    boolean isShakingEnabled;
    boolean isEddystoneOnly;
    boolean isEddystoneUIDEnabled;
    boolean isEddystoneURLEnabled;
    boolean isEddystoneTLMEnabled;
    boolean isEddystoneEIDEnable;
    String eddystoneUID;
    String eddystoneURL;
    TLM eddystoneTLM;
    /**
     * Defaults to a concrete interval rather than to UNKNOWN, unlike the other enum fields.
     */
    EddystoneTLMInterval eddystoneTLMInterval = EddystoneTLMInterval.EDDYSTONE_TLM_INTERVAL_ONE_TO_FIVE;

    /**
     * Package-private, so callers outside the package obtain instances only from the SDK or
     * through CREATOR.
     */
    Beacon() {
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getHardwareModelName() {
        return hardwareModelName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public int getRssi() {
        return rssi;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public Double getLight() {
        return light;
    }

    public MovingState getMovingState() {
        return movingState;
    }

    public int getAccelerometerCount() {
        return accelerometerCount;
    }

    public TransmitPower getTransmitPower() {
        return transmitPower;
    }

    public AdvertisingInterval getAdvertisingInterval() {
        return advertisingInterval;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public BaseSettings getBaseSettings() {
        return baseSettings;
    }

    public SensorSettings getSensorSettings() {
        return sensorSettings;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    public String getSecondProximityUUID() {
        return secondProximityUUID;
    }

    public int getSecondMajor() {
        return secondMajor;
    }

    public int getSecondMinor() {
        return secondMinor;
    }

    public boolean isSecondIBeaconEnabled() {
        return isSecondIBeaconEnabled;
    }

    public SecureBroadcastInterval getSecureBroadcastInterval() {
        return secureBroadcastInterval;
    }

    public boolean isPasswordEnabled() {
        return isPasswordEnabled;
    }

    public boolean isSecretEnabled() {
        return isSecretEnabled;
    }

    public boolean isIBeaconEnabled() {
        return isIBeaconEnabled;
    }

    public boolean isAliBeaconEnabled() {
        return isAliBeaconEnabled;
    }

    public boolean isBackgroundEnhancementEnabled() {
        return isBackgroundEnhancementEnabled;
    }

    public boolean isShakingEnabled() {
        return isShakingEnabled;
    }

    /**
     * True only for LIGHT_SENSOR; DISABLED and UNKNOWN both give false.
     */
    public boolean isEnergySavingEnabled() {
        return energySavingMode == EnergySavingMode.LIGHT_SENSOR;
    }

    /**
     * True when any one of the four Eddystone frame kinds is flagged, independent of
     * isEddystoneOnly.
     */
    public boolean isEddystoneEnabled() {
        return isEddystoneUIDEnabled || isEddystoneURLEnabled || isEddystoneTLMEnabled || isEddystoneEIDEnable;
    }

    public boolean isEddystoneOnly() {
        return isEddystoneOnly;
    }

    public boolean isEddystoneUIDEnabled() {
        return isEddystoneUIDEnabled;
    }

    public boolean isEddystoneURLEnabled() {
        return isEddystoneURLEnabled;
    }

    public boolean isEddystoneTLMEnabled() {
        return isEddystoneTLMEnabled;
    }

    public boolean isEddystoneEIDEnable() {
        return isEddystoneEIDEnable;
    }

    public String getEddystoneUID() {
        return eddystoneUID;
    }

    public String getEddystoneURL() {
        return eddystoneURL;
    }

    public TLM getEddystoneTLM() {
        return eddystoneTLM;
    }

    public EddystoneTLMInterval getEddystoneTLMInterval() {
        return eddystoneTLMInterval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Stores the ordinal, or -1 for null, which ties the parcel format to the current declaration
     * order of each enum.
     */
    private static void writeEnum(Parcel dest, Enum<?> e) {
        dest.writeInt(e == null ? -1 : e.ordinal());
    }

    /**
     * Inverse of writeEnum: -1 gives back null, not UNKNOWN, and any other value indexes the
     * values() array passed in, so 0 gives the first constant.
     */
    private static <T> T readEnum(Parcel in, T[] values) {
        int i = in.readInt();
        return i < 0 ? null : values[i];
    }

    /**
     * Booleans travel as the ints 1 or 0 and are read back as "non-zero means true".
     */
    private static void writeBoolean(Parcel dest, boolean b) {
        dest.writeInt(b ? 1 : 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write below has a matching read at the same position in Beacon(Parcel). Adding,
        // removing or reordering a field on one side only shifts every later value.
        dest.writeString(macAddress);
        dest.writeString(serialNumber);
        dest.writeString(hardwareModelName);
        dest.writeString(firmwareVersion);
        dest.writeInt(rssi);
        dest.writeDouble(accuracy);
        dest.writeInt(batteryLevel);
        // writeValue records a type tag, so a null Integer or Double survives the round trip.
        dest.writeValue(temperature);
        dest.writeValue(light);
        writeEnum(dest, movingState);
        dest.writeInt(accelerometerCount);
        writeEnum(dest, transmitPower);
        writeEnum(dest, advertisingInterval);
        dest.writeInt(measuredPower);
        writeEnum(dest, energySavingMode);
        writeBoolean(dest, isPasswordEnabled);
        // Presence flag: the four BaseSettings values follow only when it is 1, and only then does
        // the reader build a new BaseSettings.
        writeBoolean(dest, baseSettings != null);
        if (baseSettings != null) {
            writeEnum(dest, baseSettings.getTransmitPower());
            writeEnum(dest, baseSettings.getAdvertisingInterval());
            writeEnum(dest, baseSettings.getEnergySavingMode());
            dest.writeInt(baseSettings.getMeasuredPower());
        }
        // The same presence pattern is used for the three SensorSettings values.
        writeBoolean(dest, sensorSettings != null);
        if (sensorSettings != null) {
            dest.writeInt(sensorSettings.getTemperatureSamplingInterval());
            dest.writeInt(sensorSettings.getLightSamplingInterval());
            writeEnum(dest, sensorSettings.getAccelerometerSensitivity());
        }
        dest.writeString(proximityUUID);
        dest.writeValue(major);
        dest.writeValue(minor);
        dest.writeString(secondProximityUUID);
        dest.writeInt(secondMajor);
        dest.writeInt(secondMinor);
        writeBoolean(dest, isSecondIBeaconEnabled);
        writeEnum(dest, secureBroadcastInterval);
        writeBoolean(dest, isIBeaconEnabled);
        writeBoolean(dest, isAliBeaconEnabled);
        writeBoolean(dest, isBackgroundEnhancementEnabled);
        writeBoolean(dest, isSecretEnabled);
        writeBoolean(dest, isShakingEnabled);
        writeBoolean(dest, isEddystoneOnly);
        writeBoolean(dest, isEddystoneUIDEnabled);
        writeBoolean(dest, isEddystoneURLEnabled);
        writeBoolean(dest, isEddystoneTLMEnabled);
        writeBoolean(dest, isEddystoneEIDEnable);
        dest.writeString(eddystoneUID);
        dest.writeString(eddystoneURL);
        // Presence flag ahead of the four int fields of eddystoneTLM, which are written
        // individually rather than as an object.
        writeBoolean(dest, eddystoneTLM != null);
        if (eddystoneTLM != null) {
            dest.writeInt(eddystoneTLM.battery);
            dest.writeInt(eddystoneTLM.temperature);
            dest.writeInt(eddystoneTLM.advCount);
            dest.writeInt(eddystoneTLM.startTime);
        }
        writeEnum(dest, eddystoneTLMInterval);
    }

    private Beacon(Parcel in) {
        macAddress = in.readString();
        serialNumber = in.readString();
        hardwareModelName = in.readString();
        firmwareVersion = in.readString();
        rssi = in.readInt();
        accuracy = in.readDouble();
        batteryLevel = in.readInt();
        // readValue with a null class loader is enough here because only boxed primitives or null
        // were written.
        temperature = (Integer) in.readValue(null);
        light = (Double) in.readValue(null);
        movingState = readEnum(in, MovingState.values());
        accelerometerCount = in.readInt();
        transmitPower = readEnum(in, TransmitPower.values());
        advertisingInterval = readEnum(in, AdvertisingInterval.values());
        measuredPower = in.readInt();
        energySavingMode = readEnum(in, EnergySavingMode.values());
        isPasswordEnabled = in.readInt() != 0;
        // Rebuilt only when the flag is set, so a beacon parcelled without settings comes back
        // with baseSettings null. A null enum read by readEnum is passed to the setters as it is.
        if (in.readInt() != 0) {
            baseSettings = new BaseSettings();
            baseSettings.setTransmitPower(readEnum(in, TransmitPower.values()));
            baseSettings.setAdvertisingInterval(readEnum(in, AdvertisingInterval.values()));
            baseSettings.setEnergySavingMode(readEnum(in, EnergySavingMode.values()));
            baseSettings.setMeasuredPower(in.readInt());
        }
        if (in.readInt() != 0) {
            sensorSettings = new SensorSettings();
            sensorSettings.setTemperatureSamplingInterval(in.readInt());
            sensorSettings.setLightSamplingInterval(in.readInt());
            sensorSettings.setAccelerometerSensitivity(readEnum(in, AccelerometerSensitivity.values()));
        }
        proximityUUID = in.readString();
        major = (Integer) in.readValue(null);
        minor = (Integer) in.readValue(null);
        secondProximityUUID = in.readString();
        secondMajor = in.readInt();
        secondMinor = in.readInt();
        isSecondIBeaconEnabled = in.readInt() != 0;
        secureBroadcastInterval = readEnum(in, SecureBroadcastInterval.values());
        isIBeaconEnabled = in.readInt() != 0;
        isAliBeaconEnabled = in.readInt() != 0;
        isBackgroundEnhancementEnabled = in.readInt() != 0;
        isSecretEnabled = in.readInt() != 0;
        isShakingEnabled = in.readInt() != 0;
        isEddystoneOnly = in.readInt() != 0;
        isEddystoneUIDEnabled = in.readInt() != 0;
        isEddystoneURLEnabled = in.readInt() != 0;
        isEddystoneTLMEnabled = in.readInt() != 0;
        isEddystoneEIDEnable = in.readInt() != 0;
        eddystoneUID = in.readString();
        eddystoneURL = in.readString();
        if (in.readInt() != 0) {
            eddystoneTLM = new TLM();
            eddystoneTLM.battery = in.readInt();
            eddystoneTLM.temperature = in.readInt();
            eddystoneTLM.advCount = in.readInt();
            eddystoneTLM.startTime = in.readInt();
        }
        // Written last, so it must stay the last value read.
        eddystoneTLMInterval = readEnum(in, EddystoneTLMInterval.values());
    }

    /**
     * Android rebuilds a Beacon from a Parcel through CREATOR, which delegates to the private
     * constructor.
     */
    public static final Creator<Beacon> CREATOR = new Creator<Beacon>() {
        @Override
        public Beacon createFromParcel(Parcel in) {
            return new Beacon(in);
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };
}
