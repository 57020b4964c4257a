/*
 * Holds four lookup tables, one for each beacon constant enum. Each table maps a constant's
 * ordinal to a small case number, counted from 1 in the order listed. A switch that reads
 * table[value.ordinal()] then depends only on these numbers, not on where the constants sit inside
 * the enum. Entries for constants not listed stay 0. All tables are filled once, in the static
 * initializer, the first time the class is used.
 */
package com.midarel.beaconconfig.ui;

import com.midarel.beacon.kit.constants.AccelerometerSensitivity;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.SecureBroadcastInterval;
import com.midarel.beacon.kit.constants.TransmitPower;

/**
 * ordinal lookup tables for switches over beacon constants
 * 
 */
class SwitchMapHolder {
	/**
	 * Sized by values().length, so every ordinal of the enum is a valid index. This table is
	 * created at its declaration, which runs before the static block fills it.
	 */
	static final int[] $SwitchMap$com$midarel$beacon$kit$constants$SecureBroadcastInterval = new int[SecureBroadcastInterval.values().length];
	/**
	 * The other three tables are created inside the static block, each just before its own entries
	 * are written.
	 */
	static final int[] $SwitchMap$com$midarel$beacon$kit$constants$AccelerometerSensitivity;
	static final int[] $SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval;
	static final int[] $SwitchMap$com$midarel$beacon$kit$constants$TransmitPower;

	static {
		// Each entry sits in its own try. A constant missing from the enum at run time throws
		// NoSuchFieldError, is skipped and leaves its slot at 0, while the remaining entries still
		// load. A slot left at 0 matches none of the numbers from 1 up.
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$SecureBroadcastInterval[SecureBroadcastInterval.UNKNOWN.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$SecureBroadcastInterval[SecureBroadcastInterval.DISABLED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$SecureBroadcastInterval[SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_5_SECONDS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			// For example, SECURE_BROADCAST_INTERVAL_1_MINTE maps to 4, so a switch that reads its
			// slot takes the fourth case.
			$SwitchMap$com$midarel$beacon$kit$constants$SecureBroadcastInterval[SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_1_MINTE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$SecureBroadcastInterval[SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_1_HONR.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			// Ordinals come from the enum itself, so reordering its constants changes the indices
			// but not these case numbers.
			$SwitchMap$com$midarel$beacon$kit$constants$SecureBroadcastInterval[SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_1_DAY.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$SecureBroadcastInterval[SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_7_DAYS.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$SecureBroadcastInterval[SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_30_DAYS.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		// The four accelerometer levels, DISABLED through MAX, receive 1 through 4.
		$SwitchMap$com$midarel$beacon$kit$constants$AccelerometerSensitivity = new int[AccelerometerSensitivity.values().length];
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$AccelerometerSensitivity[AccelerometerSensitivity.DISABLED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$AccelerometerSensitivity[AccelerometerSensitivity.MIN.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$AccelerometerSensitivity[AccelerometerSensitivity.MEDIUM.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$AccelerometerSensitivity[AccelerometerSensitivity.MAX.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		// The ten intervals map to 1 through 10 in the order listed, so ADVERTISING_INTERVAL_1285
		// is 1 and ADVERTISING_INTERVAL_100 is 10. The digits in the names are not used as values.
		$SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval = new int[AdvertisingInterval.values().length];
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_1285.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_1022_5.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_852_5.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_760.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_546_25.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_417_5.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_318_75.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_211_25.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_152_5.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$AdvertisingInterval[AdvertisingInterval.ADVERTISING_INTERVAL_100.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		// The twelve power levels LEVEL0 to LEVEL11 map to 1 to 12, each one above its level
		// digit; for example, LEVEL3 gives 4.
		$SwitchMap$com$midarel$beacon$kit$constants$TransmitPower = new int[TransmitPower.values().length];
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$TransmitPower[TransmitPower.LEVEL0.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$TransmitPower[TransmitPower.LEVEL1.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$TransmitPower[TransmitPower.LEVEL2.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$TransmitPower[TransmitPower.LEVEL3.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$TransmitPower[TransmitPower.LEVEL4.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$TransmitPower[TransmitPower.LEVEL5.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$TransmitPower[TransmitPower.LEVEL6.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$TransmitPower[TransmitPower.LEVEL7.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$TransmitPower[TransmitPower.LEVEL8.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$TransmitPower[TransmitPower.LEVEL9.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midarel$beacon$kit$constants$TransmitPower[TransmitPower.LEVEL10.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		try {
			// LEVEL11 takes 12, the highest value in any table here.
			$SwitchMap$com$midarel$beacon$kit$constants$TransmitPower[TransmitPower.LEVEL11.ordinal()] = 12;
		} catch (NoSuchFieldError e) {}
	}
}
