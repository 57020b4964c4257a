package com.midarel.cloud;

/**
 * Package-private value holder for one device reading. Besides the constructor, only the accessors
 * below read or change it.
 */
class CloudRecord {
    private String deviceId;
    /**
     * The three times and status are primitives, so the no-argument constructor leaves them at 0.
     * The other readings are boxed, so null can mean "not reported".
     */
    private long timestamp;
    private long startTime;
    private long endTime;
    private int status;
    private Double latitude;
    private Integer signal;
    private Integer battery;
    private String address;
    private Integer rssi;
    private Integer temperature;
    private Integer humidity;
    private Double voltage;
    private Boolean online;
    private Boolean charging;
    private Double pressure;
    private Double speed;
    private String remark;

    public CloudRecord() {
    }

    /**
     * Arguments are positional and several neighbours share a type (signal/battery/rssi,
     * online/charging, pressure/speed). A swapped pair still compiles and silently stores values
     * in the wrong fields.
     */
    public CloudRecord(String deviceId, long timestamp, long startTime, long endTime, int status, Double latitude, Integer signal, Integer battery, String address, Integer rssi, Integer temperature, Integer humidity, Double voltage, Boolean online, Boolean charging, Double pressure, Double speed, String remark) {
        this.deviceId = deviceId;
        this.timestamp = timestamp;
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
        this.latitude = latitude;
        this.signal = signal;
        this.battery = battery;
        this.address = address;
        this.rssi = rssi;
        this.temperature = temperature;
        this.humidity = humidity;
        this.voltage = voltage;
        this.online = online;
        this.charging = charging;
        this.pressure = pressure;
        this.speed = speed;
        this.remark = remark;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setSignal(Integer signal) {
        this.signal = signal;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setCharging(Boolean charging) {
        this.charging = charging;
    }

    public void setVoltage(Double voltage) {
        this.voltage = voltage;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPressure(Double pressure) {
        this.pressure = pressure;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public int getStatus() {
        return status;
    }

    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Integer getSignal() {
        return signal;
    }

    public Integer getBattery() {
        return battery;
    }

    public String getAddress() {
        return address;
    }

    public Integer getRssi() {
        return rssi;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public Integer getHumidity() {
        return humidity;
    }

    public Double getVoltage() {
        return voltage;
    }

    public Boolean getOnline() {
        return online;
    }

    public Boolean getCharging() {
        return charging;
    }

    public Double getPressure() {
        return pressure;
    }

    public Double getSpeed() {
        return speed;
    }

    public String getRemark() {
        return remark;
    }

}
