/*
 * Shows a beacon's iBeacon UUID, major and minor in three text views. onCreateView takes the
 * beacon from the fragment arguments and registers a listener with the host activity.
 * onActivityCreated then binds the views and fills them. Later updates arrive through the
 * listener, which replaces the beacon field and calls refreshInfo again.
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

public class BeaconInfoFragment extends Fragment {

    private TextView uuidView;
    private TextView majorView;
    private TextView minorView;

    Beacon beacon;

    /**
     * Created along with the fragment and registered in onCreateView; its onBeaconUpdated writes
     * the beacon field before it calls refreshInfo.
     */
    private BeaconDetailActivity.DetailListener beaconListener = new BeaconInfoListener(this);

    /**
     * init beacon info views, update widget info
     */
    private void bindViews() {
        View parent = getView();
        uuidView = (TextView) parent.findViewById(R.id.fragment_ibeacon_info_tv_uuid);
        majorView = (TextView) parent.findViewById(R.id.fragment_ibeacon_info_tv_major);
        minorView = (TextView) parent.findViewById(R.id.fragment_ibeacon_info_tv_minor);
        refreshInfo();
    }

    /**
     * Needs beacon set and bindViews already run, since it writes to all three views. Major and
     * minor print as four uppercase hex digits, so 258 shows as 0x0102; a beacon without iBeacon
     * enabled shows the n/a string in every field.
     */
    final void refreshInfo() {
        if (beacon.isIBeaconEnabled()) {
            uuidView.setText(beacon.getProximityUUID());
            majorView.setText("0x" + String.format("%04X", beacon.getMajor()));
            minorView.setText("0x" + String.format("%04X", beacon.getMinor()));
        } else {
            uuidView.setText(this.getString(R.string.n_a));
            majorView.setText(this.getString(R.string.n_a));
            minorView.setText(this.getString(R.string.n_a));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ibeacon_info, container, false);
        beacon = this.getArguments().getParcelable("extra_name_beacon");
        BeaconDetailActivity beaconActivity = (BeaconDetailActivity) getActivity();
        beaconActivity.addListener(beaconListener);
        return view;
    }

}
