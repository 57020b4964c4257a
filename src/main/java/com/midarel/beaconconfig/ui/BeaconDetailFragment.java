/*
 * Shows one beacon's details: serial number, major and minor in hex, firmware, a hardware model
 * image and signal strength with a bar icon. The beacon arrives through the fragment arguments.
 * Later changes come through a listener registered with the hosting BeaconDetailActivity: a new
 * RSSI reading refreshes only the signal row, while a new beacon object redraws every field. The
 * view fields are bound in onActivityCreated, so updateView and setRssi can write to views only
 * after that step.
 */
package com.midarel.beaconconfig.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beaconconfig.R;

public class BeaconDetailFragment extends Fragment {
    /**
     * The beacon currently shown; it is replaced whenever the activity pushes an updated beacon.
     */
    private Beacon iBeacon;
    /** 型号 */
    private ImageView imageModel;
    private TextView textModel;
    /** 信号值 */
    private ImageView imageRssi;
    private TextView textRssi;
    /** ID */
    private TextView textId;
    /** 主要ID */
    private TextView textMajor;
    /** 次要ID */
    private TextView textMinor;
    /** 固件版本号 */
    private TextView textFirmware;

    /**
     * The latest RSSI pushed by the activity; it feeds setRssi and nothing else reads it.
     */
    private int rssiValue;


    /**
     * Callbacks from the hosting activity. The RSSI path skips the full redraw, so frequent signal
     * updates touch only the signal text and icon.
     */
    private BeaconDetailActivity.DetailListener parametersChangeListener = new BeaconDetailActivity.DetailListener() {
        @Override
        public void onRssiChanged(int rssi) {
            rssiValue = rssi;
            setRssi(rssiValue);
        }

        @Override
        public void onBeaconUpdated(Beacon beacon) {
            iBeacon = beacon;
            updateView();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beacon_info, container, false);
        // The host must put a Parcelable Beacon under this key in the arguments, because
        // updateView reads every field from it.
        iBeacon = getArguments().getParcelable("extra_name_beacon");
        ((BeaconDetailActivity) getActivity()).addListener(parametersChangeListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because initLayout reaches them
        // through getView, which returns the inflated view only after onCreateView has returned.
        initLayout();
    }

    private void initLayout() {
        View view = getView();
        imageModel = (ImageView) view.findViewById(R.id.beacon_model_image);
        textModel = (TextView) view.findViewById(R.id.text_beacon_model);

        imageRssi = (ImageView) view.findViewById(R.id.image_beacon_rssi);
        textRssi = (TextView) view.findViewById(R.id.text_beacon_rssi);

        textId = (TextView) view.findViewById(R.id.text_beacon_id);
        textMajor = (TextView) view.findViewById(R.id.text_major);
        textMinor = (TextView) view.findViewById(R.id.text_minor);
        textFirmware = (TextView) view.findViewById(R.id.text_beacon_firmware);

        updateView();
    }

    private void updateView() {
        textId.setText(iBeacon.getSerialNumber());
        // Major and minor print as uppercase hex, zero-padded to four digits: 10 becomes 000A and
        // 4660 becomes 1234.
        textMajor.setText(String.format("%04X", iBeacon.getMajor()));
        textMinor.setText(String.format("%04X", iBeacon.getMinor()));
        textFirmware.setText(iBeacon.getFirmwareVersion());

        setModel(iBeacon.getHardwareModelName());
        setRssi(iBeacon.getRssi());
    }

    private void setRssi(int rssi) {
        // The numeric text is set first and is overwritten only for the no-signal value below.
        textRssi.setText(rssi + "");
        // A value of -120 means no signal, so the text becomes a message instead of a number.
        if (rssi == -120) {
            imageRssi.setImageResource(R.drawable.icon_rssi1);
            textRssi.setText(R.string.have_no_signal);
        } else if (-120 < rssi && rssi < -100) {
            imageRssi.setImageResource(R.drawable.icon_rssi2);
        } else if (rssi < -85) {
            // The branches are tested in order, so each one inherits the failed earlier tests. For
            // -90 the second test fails because -90 is not below -100, and this one gives
            // icon_rssi3; -100 itself also lands here.
            imageRssi.setImageResource(R.drawable.icon_rssi3);
        } else if (rssi < -70) {
            imageRssi.setImageResource(R.drawable.icon_rssi4);
        } else if (rssi < -60) {
            imageRssi.setImageResource(R.drawable.icon_rssi5);
        } else {
            // A reading of -60 or stronger gets the full-signal icon.
            imageRssi.setImageResource(R.drawable.icon_rssi6);
        }
    }

    private void setModel(String name) {
        // Matching ignores case. A0 and 1.0 share the A icon, and any other name leaves the model
        // text and image as they were.
        if (name.equalsIgnoreCase("A0")) {
            textModel.setText(name);
            imageModel.setImageResource(R.drawable.icon_beacon_a);
        } else if (name.equalsIgnoreCase("B0")) {
            textModel.setText(name);
            imageModel.setImageResource(R.drawable.icon_beacon_b);
        } else if (name.equalsIgnoreCase("1.0")) {
            textModel.setText(name);
            imageModel.setImageResource(R.drawable.icon_beacon_a);
        }
    }
}
