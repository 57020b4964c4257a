/*
 * Adds one graph point per run: time goes up by 1, a point is added at the current rssi, and the
 * task posts itself again for one second later. After the starting point at x 1, the first run
 * plots x 2.
 */
package com.midarel.beaconconfig.ui;

import com.jjoe64.graphview.GraphView;

class RssiUpdateRunnable implements Runnable {

    final RssiDiagramFragment fragment;

    RssiUpdateRunnable(RssiDiagramFragment rssiFragment) {
        fragment = rssiFragment;
    }

    @Override
    public void run() {
        fragment.time++;
        fragment.series.a(new GraphView.GraphViewData(fragment.time, fragment.rssi), true, 200);
        fragment.handler.postDelayed(this, 1000);
    }
}
