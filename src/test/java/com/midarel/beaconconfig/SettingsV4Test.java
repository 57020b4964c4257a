package com.midarel.beaconconfig;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midarel.beaconconfig.bean.BeaconInfo;
import com.midarel.beaconconfig.ui.BeaconDetailActivity;
import com.midarel.beaconconfig.ui.v4.SettingsActivity_v4;
import com.midarel.host.AppHost;
import com.midarel.host.SimBeacon;
import com.midarel.host.SimGatt;
import com.midarel.host.SimulatedBeacons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsV4Test {
    private static final String V4 = "C4:BE:84:00:00:04";
    private Activity main;
    private SimBeacon sim;
    private SimGatt gatt;

    @Before
    public void setUp() {
        AppHost.prepareDevice(true);
        SimulatedBeacons beacons = AppHost.startBeacons();
        sim = beacons.get(V4);
        gatt = SimGatt.install(sim);
    }

    /** Main list → the V4 beacon's row → its detail screen → Settings, as a user goes. */
    private SettingsActivity_v4 openSettings() {
        main = AppHost.launch();
        AppHost.run(8000);
        ListView list = (ListView) main.findViewById(R.id.main_lv);
        Activity detail = null;
        for (int i = 1; i < list.getAdapter().getCount() && detail == null; i++) {
            if (sim.serial.equalsIgnoreCase(((BeaconInfo) list.getAdapter().getItem(i)).getBeacon().getSerialNumber())) {
                list.performItemClick(list, i, 0);
                Intent intent = shadowOf(main).getNextStartedActivity();
                detail = Robolectric.buildActivity(BeaconDetailActivity.class, intent).setup().get();
            }
        }
        assertNotNull("V4 beacon listed", detail);
        detail.findViewById(R.id.beacon_setting).performClick();
        AppHost.run(2000);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertNotNull("settings started", intent);
        return Robolectric.buildActivity(SettingsActivity_v4.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheBeaconConfigurationWithTheRowsOfItsModel() {
        sim.major = 0x1234;
        sim.accelerometerCount = 42;
        SettingsActivity_v4 settings = openSettings();
        assertEquals(sim.proximityUUID, text(settings, R.id.settings_v4_tv_uuid));
        assertEquals("0x1234", text(settings, R.id.settings_v4_tv_major));
        assertEquals("0x0001", text(settings, R.id.settings_v4_tv_minor));
        assertEquals("42", text(settings, R.id.settings_v4_tv_acceler_count));
        assertEquals("-59", text(settings, R.id.settings_v4_tv_measured_rssi));
        assertTrue(shown(settings, R.id.settings_v4_ll_energy_saving_mode));
        assertTrue(shown(settings, R.id.settings_v4_ll_light_interval));
        assertTrue(shown(settings, R.id.settings_v4_rl_acceler));
        assertTrue(shown(settings, R.id.settings_v4_ll_eid_pannel));
    }
}
