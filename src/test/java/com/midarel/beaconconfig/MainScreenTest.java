package com.midarel.beaconconfig;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.lib.CaptureActivity;
import com.google.zxing.qrcode.QRCodeWriter;
import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.constants.TransmitPower;
import com.midarel.beaconconfig.ui.BeaconDetailActivity;
import com.midarel.host.AppHost;
import com.midarel.host.SimBeacon;
import com.midarel.host.SimulatedBeacons;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String V1 = "C4:BE:84:00:00:01";
    private static final String V4 = "C4:BE:84:00:00:04";
    private static final String EDDY = "C4:BE:84:00:00:0E";
    private static final String A0 = "C4:BE:84:00:00:A0";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SimulatedBeacons beacons;
    private Activity main;

    @After
    public void tearDown() {
        if (beacons != null) {
            beacons.stop();
        }
        System.clearProperty("qr.image");
    }

    @Test
    public void listShowsOneRowPerBeaconWithItsValues() {
        launchWithBeacons();
        assertEquals(Arrays.asList("000001", "000004", "00000E", "0117C5A100A0"), sorted(serials()));

        View v1 = row("000001");
        assertEquals("0x0001", text(v1, R.id.text_list_major));
        assertEquals("0x0001", text(v1, R.id.text_list_minor));
        assertEquals("B0", text(v1, R.id.text_list_model));
        assertEquals("3.0", text(v1, R.id.item_beacon_list_firmware));
        assertEquals("417.5", text(v1, R.id.item_beacon_list_tv_adv));
        assertEquals("" + TransmitPower.getTransmitPowerValue(TransmitPower.LEVEL5, "B0"),
                text(v1, R.id.item_beacon_list_tv_tx));
        assertEquals(90, ((ProgressBar) v1.findViewById(R.id.item_beacon_list_pb_battery)).getProgress());
        assertEquals("1.14", text(v1, R.id.item_beacon_list_tv_distance));
        assertEquals(R.drawable.icon_rssi6, rssiIcon(v1));
        assertEquals(View.VISIBLE, v1.findViewById(R.id.item_main_iv_ibeacon).getVisibility());
        assertEquals(View.GONE, v1.findViewById(R.id.item_main_iv_eddystone).getVisibility());
        assertEquals(View.VISIBLE, v1.findViewById(R.id.item_main_iv_sensor).getVisibility());
        assertEquals("4.0", text(row("000004"), R.id.item_beacon_list_firmware));
        assertEquals(View.VISIBLE, row("00000E").findViewById(R.id.item_main_iv_eddystone).getVisibility());

        View a0 = row("0117C5A100A0");
        assertEquals("A0", text(a0, R.id.text_list_model));
        assertEquals(main.getString(R.string.n_a), text(a0, R.id.item_beacon_list_tv_adv));
        assertEquals(View.GONE, a0.findViewById(R.id.item_main_tv_ms).getVisibility());
        assertEquals(View.GONE, a0.findViewById(R.id.item_main_iv_sensor).getVisibility());

        // The moving beacon's row is shaken at the next update.
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return shownRow("000001").getAnimation() != null;
            }
        }, 20000);
        assertNull(shownRow("000004").getAnimation());
    }

    @Test
    public void rowFollowsTheBeaconsAdvert() {
        launchWithBeacons();
        beacons.get(V4).major = 0x0ABC;
        beacons.get(V4).battery = 33;
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return text(row("000004"), R.id.text_list_major).equals("0x0ABC");
            }
        }, 20000);
        assertEquals(33, ((ProgressBar) row("000004").findViewById(R.id.item_beacon_list_pb_battery)).getProgress());
    }

    @Test
    public void beaconThatStopsAdvertisingShowsAsGone() {
        launchWithBeacons();
        beacons.get(V4).advertising = false;
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return rssiIcon(row("000004")) == R.drawable.icon_rssi1;
            }
        }, 200000);
        assertEquals(R.drawable.icon_rssi6, rssiIcon(row("000001")));
    }

    private void launchWithBeacons() {
        AppHost.prepareDevice(true);
        beacons = AppHost.startBeacons();
        SimBeacon a0 = beacons.add(new SimBeacon(A0));
        a0.model = "A0";
        a0.firmware = "1.0";
        a0.serial = "0117C5A100A0";
        beacons.get(V1).movingState = Beacon.MovingState.MOVING;
        main = AppHost.launch();
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return serials().size() == 4;
            }
        }, 20000);
    }

    /** Runs the app until the condition holds, failing after the given looper time. */
    private static void waitFor(BooleanSupplier condition, long maxMs) {
        for (long t = 0; !condition.getAsBoolean(); t += 1000) {
            assertTrue("timed out", t < maxMs);
            System.out.println("DBG t=" + t + " real=" + System.currentTimeMillis() % 100000);
            AppHost.run(1000);
        }
    }

    /** The rows of the main list, as its adapter draws them. */
    private List<View> rows() {
        ListView list = (ListView) main.findViewById(R.id.main_lv);
        List<View> rows = new ArrayList<View>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private List<String> serials() {
        List<String> serials = new ArrayList<String>();
        for (View row : rows()) {
            serials.add(text(row, R.id.text_list_id));
        }
        return serials;
    }

    private View row(String serial) {
        for (View row : rows()) {
            if (text(row, R.id.text_list_id).equals(serial)) {
                return row;
            }
        }
        throw new AssertionError("no row " + serial + " in " + serials());
    }

    /** The main list's child view that shows the beacon. */
    private View shownRow(String serial) {
        ListView list = (ListView) main.findViewById(R.id.main_lv);
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.text_list_id).equals(serial)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + serial + " shown");
    }

    private static List<String> sorted(List<String> list) {
        java.util.Collections.sort(list);
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int rssiIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.List_rssi)).getDrawable()).getCreatedFromResId();
    }
}
