/*
 * Plain data holder with four string fields and a beacon flag, each read and written through a
 * getter and setter.
 */
package com.midarel.beaconconfig.bean;

public class WeChatExp {
    String id;
    String bk;
    String mj;
    String mi;

    /**
     * Starts true, so a new instance reports isBeacon() as true until setBeacon(false) is called.
     */
    boolean beacon = true;


    public String  getBk() {
        return bk;
    }

    public String getId() {
        return id;
    }

    public String getMi() {
        return mi;
    }

    public String getMj() {
        return mj;
    }

    public boolean isBeacon() {
        return beacon;
    }

    public void setBeacon(boolean beacon) {
        this.beacon = beacon;
    }

    public void setBk(String bk) {
        this.bk = bk;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    public void setMj(String mj) {
        this.mj = mj;
    }
}
