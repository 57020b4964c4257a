package com.midarel.beaconconfig.ui;

import com.midarel.beacon.kit.constants.AdvertisingInterval;

// Ordinal lookup table for switches over AdvertisingInterval
class AdvertisingIntervalSwitchMap2 {
    static final int[] $SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval = new int[AdvertisingInterval.values().length];

    static {
        try {
            $SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_100.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_152_5.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_211_25.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_318_75.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_417_5.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_546_25.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_760.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_852_5.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_1022_5.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_1285.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
    }
}
