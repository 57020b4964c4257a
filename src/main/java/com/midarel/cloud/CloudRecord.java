/*
 * Holds one record for a device: its id, three timestamps, a power value, sensor readings,
 * configuration flags, a latitude/longitude pair and a umm string. A record is filled either all
 * at once by the full constructor or piecemeal through the no-argument constructor and setters. No
 * method validates, converts or links fields, so each getter returns exactly what was last stored.
 * Any field never set keeps its Java default.
 */
package com.midarel.cloud;

class CloudRecord {
    /**
     * Returned by getDeviceId and replaced by setDeviceId; neither the constructor nor the setter
     * rejects null, so a record can exist without an id.
     */
    private String deviceId;
    /**
     * The three times and power are primitives, so the no-argument constructor leaves them at 0.
     * The other readings are boxed, so null can mean "not reported".
     */
    private long foundTime;
    private long updateTime;
    private long uploadTime;
    private int power;
    private Double light;
    private Integer temperature;
    private Integer accelerometer;
    /**
     * Kept as an opaque string; no version format or comparison is applied here.
     */
    private String firmwareVersion;
    private Integer workMode;
    private Integer transmitPower;
    private Integer antennaType;
    private Double advertisingInterval;
    private Boolean hasPassword;
    private Boolean isEncrypt;
    private Double lat;
    private Double lon;
    /**
     * Stored and returned as given; nothing in this class reads or checks its content.
     */
    private String umm;

    /**
     * With this constructor every reference field starts as null until its setter is called, so
     * callers must set whichever fields they later read.
     */
    public CloudRecord() {
    }

    /**
     * Arguments are positional and several neighbours share a type (temperature/accelerometer,
     * workMode/transmitPower/antennaType, hasPassword/isEncrypt, lat/lon). A swapped pair still
     * compiles and silently stores values in the wrong fields.
     */
    public CloudRecord(String deviceId, long foundTime, long updateTime, long uploadTime, int power, Double light, Integer temperature, Integer accelerometer, String firmwareVersion, Integer workMode, Integer transmitPower, Integer antennaType, Double advertisingInterval, Boolean hasPassword, Boolean isEncrypt, Double lat, Double lon, String umm) {
        // Each argument is copied into its field unchanged, with no null checks or range checks.
        this.deviceId = deviceId;
        this.foundTime = foundTime;
        this.updateTime = updateTime;
        this.uploadTime = uploadTime;
        this.power = power;
        this.light = light;
        this.temperature = temperature;
        this.accelerometer = accelerometer;
        this.firmwareVersion = firmwareVersion;
        this.workMode = workMode;
        this.transmitPower = transmitPower;
        this.antennaType = antennaType;
        this.advertisingInterval = advertisingInterval;
        this.hasPassword = hasPassword;
        this.isEncrypt = isEncrypt;
        this.lat = lat;
        this.lon = lon;
        this.umm = umm;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Because power is an int, it cannot be cleared back to "not reported"; the closest state is
     * 0.
     */
    public void setPower(int power) {
        this.power = power;
    }

    public void setFoundTime(long foundTime) {
        this.foundTime = foundTime;
    }

    public void setHasPassword(Boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public void setLight(Double light) {
        this.light = light;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getFoundTime() {
        return foundTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setIsEncrypt(Boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public void setAdvertisingInterval(Double advertisingInterval) {
        this.advertisingInterval = advertisingInterval;
    }

    public void setAccelerometer(Integer accelerometer) {
        this.accelerometer = accelerometer;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setWorkMode(Integer workMode) {
        this.workMode = workMode;
    }

    public void setUmm(String umm) {
        this.umm = umm;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setTransmitPower(Integer transmitPower) {
        this.transmitPower = transmitPower;
    }

    /**
     * Returns 0 both when power was never set and when it was set to 0; the two cases cannot be
     * told apart.
     */
    public int getPower() {
        return power;
    }

    public void setAntennaType(Integer antennaType) {
        this.antennaType = antennaType;
    }

    public Double getLight() {
        return light;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public Integer getAccelerometer() {
        return accelerometer;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public Integer getWorkMode() {
        return workMode;
    }

    public Integer getTransmitPower() {
        return transmitPower;
    }

    public Integer getAntennaType() {
        return antennaType;
    }

    public Double getAdvertisingInterval() {
        return advertisingInterval;
    }

    /**
     * Returns null when the flag was never set; unboxing the result straight into a boolean then
     * throws NullPointerException.
     */
    public Boolean getHasPassword() {
        return hasPassword;
    }

    /**
     * Same null case as getHasPassword: check for null before unboxing.
     */
    public Boolean getIsEncrypt() {
        return isEncrypt;
    }

    /**
     * lat and lon are set independently, so one can be null while the other holds a value; check
     * both before using the pair.
     */
    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public String getUmm() {
        return umm;
    }

}
