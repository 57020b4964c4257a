/*
 * Keeps the detail screen's beacon in step with scan broadcasts. A gone notice for the shown
 * serial sets the activity's RSSI to 0 and tells the listeners. Any other broadcast replaces the
 * activity's beacon with the matching entry of the update list, refreshes the UI and sensors, and
 * notifies the listeners. When nothing matches, the listeners still hear the old beacon and RSSI.
 */
package com.midarel.beaconconfig.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midarel.beacon.kit.Beacon;

import java.util.ArrayList;
import java.util.Date;

/**
 * refresh ui according to conditions
 * 
 */
class BeaconUpdateReceiver extends BroadcastReceiver {

	final BeaconDetailActivity activity;

	/**
	 * constructor
	 * 
	 * @param activity
	 *            context from parent
	 */
	BeaconUpdateReceiver(BeaconDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A gone notice ends handling here, so any update list in the same intent is not read.
		Beacon onGoneBeacon = intent.getParcelableExtra("ON_GONE_BEACON");
		if (onGoneBeacon != null) {
			if (onGoneBeacon.getSerialNumber().equalsIgnoreCase(this.activity.beacon.getSerialNumber())) {
				this.activity.currentRssi = 0;
				for (BeaconDetailActivity.DetailListener listener : this.activity.listeners) {
					listener.onRssiChanged(this.activity.currentRssi);
				}
			}
			return;
		}
		ArrayList<Beacon> beacons = intent.getParcelableArrayListExtra("update_beacons");
		for (Beacon beacon : beacons) {
			if (beacon.getSerialNumber().equalsIgnoreCase(this.activity.beacon.getSerialNumber())) {
				activity.beaconMatched = true;
				this.activity.beacon = beacon;
				activity.refreshUi(this.activity.beacon);
				activity.updateSensors(this.activity.beacon);
				for (BeaconDetailActivity.DetailListener listener : this.activity.listeners) {
					listener.onBeaconUpdated(this.activity.beacon);
					this.activity.currentRssi = this.activity.beacon.getRssi();
					listener.onRssiChanged(this.activity.currentRssi);
					activity.lastUpdateTime = new Date().getTime();
				}
			} 
		}
		// beaconMatched lives on the activity and is cleared at the end, so each broadcast starts
		// unmatched.
		if (!activity.beaconMatched) {
			for (BeaconDetailActivity.DetailListener listener : this.activity.listeners) {
				listener.onBeaconUpdated(this.activity.beacon);
				listener.onRssiChanged(this.activity.currentRssi);
			}
		}
		activity.beaconMatched = false;
	}
}
