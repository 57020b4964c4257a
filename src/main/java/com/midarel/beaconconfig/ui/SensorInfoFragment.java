/*
 * Shows a beacon's sensor readings and keeps them current. onCreateView takes the beacon from the
 * "extra_name_beacon" argument and registers a listener with the host BeaconDetailActivity.
 * onActivityCreated finds the three text views and fills them. Each onBeaconUpdated replaces the
 * stored beacon and fills the views again.
 */
package com.midarel.beaconconfig.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.VersionUtils;
import com.midarel.beaconconfig.R;

/**
 * Shows the sensor readings of the beacon passed in the arguments: temperature, light and the
 * moving count, or n_a where the beacon has no such reading. The detail activity's listener
 * refreshes them.
 */
public class SensorInfoFragment extends Fragment {

    private TextView temperatureView;
    private TextView lightView;
    private TextView movingCountView;

    /**
     * Set first from the arguments, then replaced by each update. refreshInfo always reads this
     * field.
     */
    Beacon beacon;

    /**
     * RSSI changes are ignored; only full beacon updates redraw the readings.
     */
    private BeaconDetailActivity.DetailListener beaconListener = new BeaconDetailActivity.DetailListener() {
        @Override
        public void onRssiChanged(int rssi) {
        }

        @Override
        public void onBeaconUpdated(Beacon updated) {
            beacon = updated;
            refreshInfo();
        }
    };

    final void refreshInfo() {
        // An update can arrive before onActivityCreated has found the views. In that case only the
        // beacon is stored, and onActivityCreated shows it later.
        if (temperatureView == null) {
            return;
        }
        String unknown = getString(R.string.n_a);
        boolean hasSensors = !VersionUtils.isNoSensor(beacon);
        Integer temperature = beacon.getTemperature();
        // A temperature of 25 shows as "25℃"; a null temperature, or a beacon with no sensors,
        // shows n_a.
        temperatureView.setText(hasSensors && temperature != null ? temperature + "℃" : unknown);
        Double light = beacon.getLight();
        // %.2f rounds to two decimals in the default locale, so 12.345 shows as "12.35 lx".
        lightView.setText(hasSensors && light != null ? String.format("%.2f lx", light) : unknown);
        // The moving count needs all three conditions: the beacon has sensors, it is not a
        // two-sensor version, and its moving state is not DISABLED. If any of them fails, n_a is
        // shown.
        if (hasSensors && !VersionUtils.isTwoSensors(beacon)
                && beacon.getMovingState() != Beacon.MovingState.DISABLED) {
            movingCountView.setText(String.valueOf(beacon.getAccelerometerCount()));
        } else {
            movingCountView.setText(unknown);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View parent = getView();
        temperatureView = (TextView) parent.findViewById(R.id.fragment_sensor_info_tv_temperature);
        lightView = (TextView) parent.findViewById(R.id.fragment_sensor_info_tv_light);
        movingCountView = (TextView) parent.findViewById(R.id.fragment_sensor_info_tv_moving_count);
        refreshInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sensor_info, container, false);
        beacon = getArguments().getParcelable("extra_name_beacon");
        ((BeaconDetailActivity) getActivity()).addListener(beaconListener);
        return view;
    }
}
