/*
 * Shows the check-network toast on the activity held by an AboutUpdateCallback, packaged as a
 * Runnable so it can be posted.
 */
package com.midarel.beaconconfig.ui;

import android.widget.Toast;

import com.midarel.beaconconfig.R;

class NetworkErrorToastTask implements Runnable {
    final AboutUpdateCallback host;

    NetworkErrorToastTask(AboutUpdateCallback host) {
        this.host= host;
    }

    @Override public void run() {
        Toast.makeText(host.activity, R.string.check_network, Toast.LENGTH_SHORT).show();
    }
}
