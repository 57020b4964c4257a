/*
 * Robolectric tests for the beacon detail screen, run against simulated beacons. Each test resets
 * the SDK singleton, reruns Application.onCreate and starts AppHost's simulators. It then waits
 * for the main list to fill, taps the row whose serial matches the chosen simulator and builds the
 * detail activity from the recorded intent. Tests change simulator fields and advance AppHost.run
 * so the new adverts reach the screen. Private state such as the RSSI graph's last point is read
 * by reflection. V1, V4 and EDDYSTONE pick simulators that behave differently: old firmware,
 * firmware 4 and Eddystone.
 */
package com.midarel.beaconconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.lib.CaptureActivity;
import com.google.zxing.qrcode.QRCodeWriter;
import com.midarel.beacon.kit.MidarelBeaconManager;
import com.midarel.beaconconfig.bean.BeaconInfo;
import com.midarel.beaconconfig.ui.BeaconDetailActivity;
import com.midarel.beaconconfig.ui.RssiDiagramFragment;
import com.midarel.beaconconfig.ui.SettingsActivity;
import com.midarel.beaconconfig.ui.v4.SettingsActivity_v4;
import com.midarel.host.AppHost;
import com.midarel.host.SimBeacon;
import com.midarel.host.SimGatt;
import com.midarel.host.SimulatedBeacons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeaconDetailTest {
    private static final String V1 = "C4:BE:84:00:00:01";
    private static final String V4 = "C4:BE:84:00:00:04";
    private static final String EDDYSTONE = "C4:BE:84:00:00:0E";

    /**
     * Set by start; tests read the same simulators later to change what they advertise.
     */
    private SimulatedBeacons beacons;
    /**
     * Kept so a test can drive the lifecycle itself, as the destroy test does.
     */
    private ActivityController<BeaconDetailActivity> detailController;

    /** A new process each time: the SDK's manager singleton does not outlive the application. */
    @Before
    public void freshProcess() {
        // Clearing the static field makes the rerun onCreate build a new manager instead of
        // reusing the previous test's one.
        ReflectionHelpers.setStaticField(MidarelBeaconManager.class, "instance", null);
        RuntimeEnvironment.getApplication().onCreate();
    }

    @After
    public void tearDown() {
        // Only scannedPasswordOpensSettings sets this; clearing it keeps the image from reaching
        // later tests.
        System.clearProperty("qr.image");
    }

    @Test
    public void pagesShowTheTappedBeacon() {
        // The values are set before the row is tapped, so the first adverts the screen sees
        // already carry them.
        SimBeacon sim = start(EDDYSTONE);
        sim.battery = 66;
        sim.temperature = 19;
        sim.major = 0x0E0E;
        BeaconDetailActivity detail = tapRow(EDDYSTONE);
        String text = AppHost.visibleText(detail);
        assertTrue(text, text.contains("66%"));
        assertTrue(text, text.contains("19℃"));
        assertTrue(text, text.contains("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0"));
        // The major is expected as four upper-case hex digits with a 0x prefix.
        assertTrue(text, text.contains("0x0E0E"));
        assertTrue(text, text.toUpperCase().contains("EDD1EBEAC04E5DEFA017-0000000000A1"));
        assertTrue(text, text.contains("https://www.example.com/"));
    }

    @Test
    public void valuesAndGraphFollowTheAdverts() throws Exception {
        BeaconDetailActivity detail = openDetail(V1);
        SimBeacon sim = beacons.get(V1);
        sim.battery = 55;
        sim.major = 0x0102;
        sim.temperature = 31;
        sim.rssi = -77;
        // 8 s of simulated time, long enough for new adverts to reach the values and the graph.
        AppHost.run(8000);
        String text = AppHost.visibleText(detail);
        assertTrue(text, text.contains("55%"));
        assertTrue(text, text.contains("31℃"));
        assertTrue(text, text.contains("0x0102"));
        // The graph's last point must be exactly the simulated RSSI.
        assertEquals(-77.0, latestGraphPoint(detail), 0.0);
    }

    @Test
    public void aBeaconThatGoesAwayShowsNoSignal() throws Exception {
        BeaconDetailActivity detail = openDetail(V1);
        beacons.get(V1).advertising = false;
        // Simulated time alone doesn't pass the SDK's timeout; the loop below adds real time.
        AppHost.run(7000);
        // The SDK counts a beacon as gone after 8 s of the real clock without adverts.
        for (int i = 0; i < 15 && latestGraphPoint(detail) != -120.0; i++) {
            // Sleeping moves the real clock, which AppHost.run doesn't, for up to 15 s, until the
            // graph shows the no-signal value.
            Thread.sleep(1000);
            AppHost.run(1000);
        }
        assertEquals(-120.0, latestGraphPoint(detail), 0.0);
    }

    @Test
    public void backLeavesTheScreen() {
        BeaconDetailActivity detail = openDetail(V1);
        detail.findViewById(R.id.beacon_detial_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void destroyWithoutFinishReleasesReceiverAndDialThreads() throws Exception {
        // Threads are snapshotted first so only threads started by the detail screen are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        openDetail(V1);
        List<Thread> dials = new ArrayList<Thread>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                // Dial threads are recognised by the AnimationLoop class in their stack; two are
                // expected.
                if (!before.contains(e.getKey()) && frame.getClassName().endsWith("DashboardView$AnimationLoop")) {
                    dials.add(e.getKey());
                    break;
                }
            }
        }
        assertEquals(2, dials.size());
        Intent update = new Intent("update_beacon_action");
        // While the screen is open, exactly one receiver must be registered for the update action.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update).size());
        // The lifecycle is driven on the controller without finish, and this must still release
        // the receiver and the threads.
        detailController.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update).size());
        for (Thread dial : dials) {
            // Each thread gets up to 5 s to end; one still running fails the test.
            dial.join(5000);
            assertFalse(dial.isAlive());
        }
    }

    @Test
    public void stopAndReconnectButtonsStopAndRestartScanning() {
        BeaconDetailActivity detail = openDetailWithPassword("secret");
        tapSettings(detail, 3000);
        latestDialog().findViewById(R.id.dialog_triple_manual).performClick();
        // Cancelling the manual-entry dialog stops scanning but keeps the detail header. The
        // battery change after it must therefore not appear.
        latestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_detail_head).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_connecting).getVisibility());
        beacons.get(V1).battery = 55;
        AppHost.run(8000);
        assertFalse(AppHost.textOf(detail.getWindow().getDecorView()).contains("55%"));

        tapSettings(detail, 3000);
        latestDialog().findViewById(R.id.dialog_triple_manual).performClick();
        // The wrong password leaves a dialog whose OK button reconnects. That switches to the
        // connecting layout and resumes updates.
        confirmPassword(detail, "wrong");
        latestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.layout_detail_head).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_connecting).getVisibility());
        AppHost.run(8000);
        // The battery value held back while scanning was stopped now shows.
        assertTrue(AppHost.textOf(detail.getWindow().getDecorView()).contains("55%"));
    }

    @Test
    public void settingsOnOldFirmwareOpensSettings() {
        BeaconDetailActivity detail = openDetail(V1);
        // V1 opens the settings screen without any password dialog.
        Intent next = tapSettings(detail, 3000);
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void typedPasswordOpensSettings() {
        BeaconDetailActivity detail = openDetailWithPassword("secret");
        tapSettings(detail, 3000);
        latestDialog().findViewById(R.id.dialog_triple_manual).performClick();
        Intent next = confirmPassword(detail, "secret");
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void scannedPasswordOpensSettings() throws Exception {
        File qr = File.createTempFile("password", ".png");
        MatrixToImageWriter.writeToPath(new QRCodeWriter().encode("secret", BarcodeFormat.QR_CODE, 200, 200),
                "PNG", qr.toPath());
        System.setProperty("qr.image", qr.getPath());
        BeaconDetailActivity detail = openDetailWithPassword("secret");
        tapSettings(detail, 3000);
        latestDialog().findViewById(R.id.dialog_triple_scan).performClick();
        // The scan is started for a result. The capture screen is built from that intent, and its
        // result is fed back by hand, since Robolectric doesn't deliver it.
        Intent scan = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        shadowOf(detail).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        AppHost.run(2000);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsAuthFailed() {
        BeaconDetailActivity detail = openDetailWithPassword("secret");
        tapSettings(detail, 3000);
        latestDialog().findViewById(R.id.dialog_triple_manual).performClick();
        // A wrong password must start no activity, so the next started intent is null.
        assertEquals(null, confirmPassword(detail, "wrong"));
        String text = AppHost.textOf(latestDialog().getWindow().getDecorView());
        assertTrue(text, text.contains(detail.getString(R.string.auth_failed)));
    }

    @Test
    public void settingsOnFirmware4OpensV4Settings() {
        BeaconDetailActivity detail = openDetail(V4);
        // Firmware 4 is given 5 s instead of 3, and afterwards the v4 connection must be stored on
        // the application.
        Intent next = tapSettings(detail, 5000);
        MidarelConfigApplication app = (MidarelConfigApplication) detail.getApplication();
        assertNotNull(app.beaconConnectionV4);
        assertEquals(SettingsActivity_v4.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eddystoneOnlyBeaconShowsToast() {
        // An Eddystone-only simulator must get a toast instead of a settings screen.
        start(EDDYSTONE).eddystoneOnly = true;
        BeaconDetailActivity detail = tapRow(EDDYSTONE);
        detail.findViewById(R.id.beacon_setting).performClick();
        assertEquals(detail.getString(R.string.official_eddystone_setting_toast), ShadowToast.getTextOfLatestToast());
    }

    private SimBeacon start(String mac) {
        AppHost.prepareDevice(true);
        beacons = AppHost.startBeacons();
        return beacons.get(mac);
    }

    private BeaconDetailActivity openDetail(String mac) {
        start(mac);
        return tapRow(mac);
    }

    private BeaconDetailActivity openDetailWithPassword(String password) {
        // The password is set on the simulator before the tap, so the settings flow asks for it.
        SimGatt.setPassword(start(V1), password);
        return tapRow(V1);
    }

    /** The main list as a user sees it, then a tap on the beacon's row. */
    private BeaconDetailActivity tapRow(String mac) {
        Activity main = AppHost.launch();
        // 8 s of scanning, so the list holds the simulator's row before the search.
        AppHost.run(8000);
        ListView list = (ListView) main.findViewById(R.id.main_lv);
        String serial = beacons.get(mac).serial;
        // Rows from position 1 on are compared with the simulator's serial, ignoring case.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            BeaconInfo item = (BeaconInfo) list.getAdapter().getItem(i);
            if (serial.equalsIgnoreCase(item.getBeacon().getSerialNumber())) {
                list.performItemClick(list, i, 0);
                Intent intent = shadowOf(main).getNextStartedActivity();
                // The controller is kept in a field so a test can later pause, stop and destroy
                // the same activity.
                detailController = Robolectric.buildActivity(BeaconDetailActivity.class, intent);
                BeaconDetailActivity detail = detailController.setup().get();
                // 1 s for the first updates to reach the new screen.
                AppHost.run(1000);
                return detail;
            }
        }
        // No matching row after the scan fails the test, naming the MAC.
        throw new AssertionError("no row for " + mac);
    }

    private static Intent tapSettings(BeaconDetailActivity detail, long ms) {
        detail.findViewById(R.id.beacon_setting).performClick();
        AppHost.run(ms);
        // Null if the tap started nothing within the given time.
        return shadowOf(detail).getNextStartedActivity();
    }

    private static Intent confirmPassword(BeaconDetailActivity detail, String password) {
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edit_passwd)).setText(password);
        dialog.findViewById(R.id.dialog_ok).performClick();
        // 2 s for the password check before looking for a started screen.
        AppHost.run(2000);
        return shadowOf(detail).getNextStartedActivity();
    }

    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails here, at the lookup, instead of with a NullPointerException later.
        assertNotNull(dialog);
        return dialog;
    }

    /** The last point the RSSI page's graph drew. */
    private static double latestGraphPoint(BeaconDetailActivity detail) throws Exception {
        for (Fragment page : detail.getSupportFragmentManager().getFragments()) {
            if (page instanceof RssiDiagramFragment) {
                Object series = field(page, "series");
                Object[] values = (Object[]) field(series, "values");
                // The newest point is the last entry of the series' values array, and its valueY
                // is the RSSI drawn.
                return (Double) field(values[values.length - 1], "valueY");
            }
        }
        throw new AssertionError("no RSSI page");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class. A field declared in a superclass
        // throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
