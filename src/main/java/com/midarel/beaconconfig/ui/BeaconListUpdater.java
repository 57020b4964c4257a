/*
 * Merges one batch of scanned beacons into the main screen's item list and refreshes the list
 * view. A scanned beacon whose serial number matches an existing item replaces that item's beacon;
 * any other beacon becomes a new item if it passes the search keyword. After the merge, visible
 * rows whose beacon reports MOVING are shaken, and the list is sorted by the current filter type
 * and redrawn. The shake, sort and redraw happen only when an adapter exists. It reads and changes
 * views, so it must run on the UI thread.
 */
package com.midarel.beaconconfig.ui;

import android.text.TextUtils;
import android.view.View;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beaconconfig.bean.BeaconInfo;
import com.midarel.beaconconfig.c.BeaconComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

class BeaconListUpdater implements Runnable {

    final MainActivity mainActivity;
    final ArrayList<Beacon> beacons;

    BeaconListUpdater(MainActivity activity, ArrayList<Beacon> beaconList) {
        mainActivity = activity;
        beacons = beaconList;
    }

    @Override
    public void run() {
        mainActivity.updateLoadingVisibility();
        for (int i = 0; i < beacons.size(); i++) {
            boolean isNew = true;
            for (int j = 0; j < mainActivity.beaconItems.size(); j++) {
                BeaconInfo item = mainActivity.beaconItems.get(j);
                Beacon bb = item.getBeacon();
                // Serial numbers match ignoring case, and items with no beacon are skipped. If a
                // batch holds the same serial twice and the first copy was added, the second copy
                // matches that new item and updates it instead of adding another.
                if (bb != null && beacons.get(i).getSerialNumber().equalsIgnoreCase(bb.getSerialNumber())) {
                    isNew = false;
                    BeaconInfo beaconInfo = mainActivity.beaconItems.get(j);
                    beaconInfo.setBeacon(beacons.get(i));
                    beaconInfo.setSelected(false);
                    mainActivity.beaconItems.set(j, beaconInfo);
                    break;
                }
            }
            if (isNew) {
                mainActivity.beaconFound = true;
                // Only the adding of new items is done under the activity's lock.
                synchronized (mainActivity.lock) {
                    // only add new beacons that match the search keyword, if any
                    if (!TextUtils.isEmpty(mainActivity.searchKeyword)) {
                        BeaconInfo info = new BeaconInfo(beacons.get(i));
                        // The keyword is upper-cased but the item fields are compared as returned.
                        // For example, the keyword "ab1" becomes "AB1" and matches any item whose
                        // id hex, serial, firmware or hardware model contains "AB1".
                        if (info.getIdHex().contains(mainActivity.searchKeyword.toUpperCase())
                                || info.getSerialNumber().contains(mainActivity.searchKeyword.toUpperCase())
                                || info.getFirmwareVersion().contains(mainActivity.searchKeyword.toUpperCase())
                                || info.getHardwareModel().contains(mainActivity.searchKeyword.toUpperCase())) {
                            mainActivity.beaconItems.add(info);
                        }
                    } else {
                        BeaconInfo info = new BeaconInfo(beacons.get(i));
                        mainActivity.beaconItems.add(info);
                    }
                }
            }
        }
        if (mainActivity.adapter != null) {
            MainActivity.BeaconViewHolder viewHolder;
            for (int i = 0; i < mainActivity.mainListView.getChildCount(); i++) {
                viewHolder = (MainActivity.BeaconViewHolder) mainActivity.mainListView.getChildAt(i).getTag();
                if (viewHolder != null) {
                    for (Iterator iterator = mainActivity.beaconItems.iterator(); iterator.hasNext(); ) {
                        BeaconInfo item = (BeaconInfo) iterator.next();
                        Beacon b = item.getBeacon();
                        if (b != null && b.getMovingState() == Beacon.MovingState.MOVING
                                && viewHolder.serialText.equals(b.getSerialNumber())) {
                            View targetView = mainActivity.mainListView.getChildAt(i);
                            mainActivity.shakeView(targetView);
                        }
                    }
                }
            }
            // Sorting comes before notifyDataSetChanged so that the redrawn rows follow the new
            // order.
            Collections.sort(mainActivity.beaconItems, new BeaconComparator(mainActivity.filterType));
            mainActivity.adapter.notifyDataSetChanged();
        }
    }
}
