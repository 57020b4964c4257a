/*
 * Mutable holder that groups a ServiceData with a device name, an int flag and a 128-bit UUID
 * string; its getters and setters store and return each value as given, with no checks or copies.
 */
package com.midarel.beaconconfig.dfu.bean;

public class BleData {
    private ServiceData serviceData;
    private String deviceName;
    /**
     * Stays 0, as the object fields stay null, until its setter is called.
     */
    private int bleFlag;
    private String service128Uuid;

    public ServiceData getServiceData() {
        return serviceData;
    }

    public void setServiceData(ServiceData serviceData) {
        this.serviceData = serviceData;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getBleFlag() {
        return bleFlag;
    }

    public void setBleFlag(int bleFlag) {
        this.bleFlag = bleFlag;
    }

    public String getService128Uuid() {
        return service128Uuid;
    }

    public void setService128Uuid(String service128Uuid) {
        this.service128Uuid = service128Uuid;
    }
}
