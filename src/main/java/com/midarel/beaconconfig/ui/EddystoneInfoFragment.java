/*
 * Fragment that shows a beacon's Eddystone UID, URL and TLM uptime. onCreateView inflates the
 * layout, reads the beacon from the arguments and registers a BeaconInfoUpdateListener with the
 * host BeaconDetailActivity. onActivityCreated then binds the three TextViews and fills them.
 * Later beacon updates come through that listener, which replaces beacon and calls refreshViews.
 */
package com.midarel.beaconconfig.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beaconconfig.R;

public class EddystoneInfoFragment extends Fragment {

    /**
     * Package-visible so BeaconInfoUpdateListener can swap in the updated beacon. refreshViews
     * reads it without a null check.
     */
    Beacon beacon = null;

    private TextView uidView = null;
    private TextView urlView = null;
    private TextView secCntView = null;

    private BeaconDetailActivity.DetailListener beaconListener = new BeaconInfoUpdateListener(this);

    // tlmCount 以 100 毫秒为单位
    private String formatDuration(int tlmCount) {

        // Widened to long before multiplying, so even Integer.MAX_VALUE * 100 fits. Example:
        // tlmCount 12345 gives 1234500 ms, which is 500 ms, 34 s, 20 min, 0 h and 0 days, printed
        // as "0 day 00:20:34.5".
        long durationMs = (long) tlmCount * 100;

        long msC = durationMs % 1000;
        long totalS = durationMs / 1000;
        long sC = totalS % 60;
        long totalM = totalS / 60;
        long mC = totalM % 60;
        long totalH = totalM / 60;
        long hC = totalH % 24;
        long dC = totalH / 24;

        // Only tenths of a second are shown: 500 ms becomes 5, and 1 to 99 ms become 0.
        String msStr = String.valueOf((int) ((msC * 10) / 1000));
        String hhStr = String.format("%02d", (int) hC);
        String mmStr = String.format("%02d", (int) mC);
        String ssStr = String.format("%02d", (int) sC);

        // The plural "days" appears only when dC is above 1, so both 0 and 1 print "day".
        return dC > 1 ? dC + " days " + hhStr + ":" + mmStr + ":" + ssStr + "." + msStr
                : dC + " day " + hhStr + ":" + mmStr + ":" + ssStr + "." + msStr;
    }

    private void bindViews() {

        View view = getView();
        uidView = (TextView) view.findViewById(R.id.fragment_eddystone_info_tv_uid);
        urlView = (TextView) view.findViewById(R.id.fragment_eddystone_info_tv_url);
        secCntView = (TextView) view.findViewById(R.id.fragment_eddystone_info_tv_sec_cnt);
        refreshViews();
    }

    final void refreshViews() {

        // Versions are compared as strings, character by character, so "4.1" passes and "3.9" does
        // not. Below that version, all three views show n/a.
        if (beacon.getFirmwareVersion().compareTo("4.0") >= 0) {

            String unknown = getString(R.string.n_a);
            // EID takes precedence: when it is enabled, the uptime shows n/a even if TLM is on.
            if (beacon.isEddystoneEIDEnable()) {
                secCntView.setText(unknown);
            } else if (beacon.isEddystoneTLMEnabled()) {
                int tlmCount = beacon.getEddystoneTLM().getStartTime();
                secCntView.setText(formatDuration(tlmCount));
            } else {
                secCntView.setText(unknown);
            }

            if (beacon.isEddystoneUIDEnabled()) {
                // Splits the UID into its first 20 characters and the next 12, joined by a dash. A
                // UID shorter than 32 characters makes substring throw.
                uidView.setText(
                        beacon.getEddystoneUID().substring(0, 20) + "-" + beacon.getEddystoneUID().substring(20, 32));
            } else {
                uidView.setText(unknown);
            }

            if (beacon.isEddystoneURLEnabled()) {
                urlView.setText(beacon.getEddystoneURL());
            } else {
                urlView.setText(unknown);
            }

        } else {
            uidView.setText(getString(R.string.n_a));
            urlView.setText(getString(R.string.n_a));
            secCntView.setText(getString(R.string.n_a));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eddystone_info, container, false);
        beacon = getArguments().getParcelable("extra_name_beacon");
        ((BeaconDetailActivity) getActivity()).addListener(beaconListener);
        return view;
    }
}
