/*
 * Exercises the main beacon list against simulated beacons: the values each row shows, live
 * updates, a beacon that goes away, search, the sort choices and their comparators, refresh, the
 * scan watchdog, Bluetooth switching, opening a beacon's detail, and the QR scanner behind the
 * camera permission. launchWithBeacons gives four beacons values that order differently under each
 * sort, launches the main screen and waits for four rows. The helpers read rows by drawing each
 * adapter position after the header. waitFor runs the app in 250 ms steps until a condition holds
 * or time runs out, so assertions read the list only after the app has caught up.
 */
package com.midarel.beaconconfig;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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
import com.midarel.beaconconfig.bean.BeaconInfo;
import com.midarel.beaconconfig.c.BeaconComparator;
import com.midarel.beaconconfig.ui.BeaconDetailActivity;
import com.midarel.beaconconfig.ui.MainActivity;
import com.midarel.beaconconfig.util.SearchBeaconComparator;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * MAC addresses of simulated beacons; V1, V4 and EDDY come from the host's set, and A0 is
     * added by launchWithBeacons.
     */
    private static final String V1 = "C4:BE:84:00:00:01";
    private static final String V4 = "C4:BE:84:00:00:04";
    private static final String EDDY = "C4:BE:84:00:00:0E";
    private static final String A0 = "C4:BE:84:00:00:A0";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SimulatedBeacons beacons;
    /**
     * The main screen under test; the row and popup helpers read from it.
     */
    private Activity main;

    @After
    public void tearDown() {
        if (beacons != null) {
            beacons.stop();
        }
        // qr.image is set only by the scanner test; clearing it keeps later tests from seeing that
        // image.
        System.clearProperty("qr.image");
    }

    @Test
    public void listShowsOneRowPerBeaconWithItsValues() {
        launchWithBeacons();
        // sorted orders the list in place, so the check does not depend on the current sort.
        assertEquals(Arrays.asList("000001", "000004", "00000E", "0117C5A100A0"), sorted(serials()));

        View v1 = row("000001");
        // The major of 2 set in launchWithBeacons shows as four hex digits.
        assertEquals("0x0002", text(v1, R.id.text_list_major));
        assertEquals("0x0001", text(v1, R.id.text_list_minor));
        assertEquals("B0", text(v1, R.id.text_list_model));
        assertEquals("3.0", text(v1, R.id.item_beacon_list_firmware));
        assertEquals("417.5", text(v1, R.id.item_beacon_list_tv_adv));
        // The expected text comes from TransmitPower for level 5 on model B0.
        assertEquals("" + TransmitPower.getTransmitPowerValue(TransmitPower.LEVEL5, "B0"),
                text(v1, R.id.item_beacon_list_tv_tx));
        // The battery of 20 set for V1 shows as the bar's progress.
        assertEquals(20, ((ProgressBar) v1.findViewById(R.id.item_beacon_list_pb_battery)).getProgress());
        assertEquals("5.14", text(v1, R.id.item_beacon_list_tv_distance));
        // An rssi of -50 picks icon_rssi6, while V4's -80 picks icon_rssi4.
        assertEquals(R.drawable.icon_rssi6, rssiIcon(v1));
        assertEquals(View.VISIBLE, v1.findViewById(R.id.item_main_iv_ibeacon).getVisibility());
        assertEquals(View.GONE, v1.findViewById(R.id.item_main_iv_eddystone).getVisibility());
        assertEquals(View.VISIBLE, v1.findViewById(R.id.item_main_iv_sensor).getVisibility());
        assertEquals("4.0", text(row("000004"), R.id.item_beacon_list_firmware));
        assertEquals(R.drawable.icon_rssi4, rssiIcon(row("000004")));
        assertEquals(View.VISIBLE, row("00000E").findViewById(R.id.item_main_iv_eddystone).getVisibility());

        // The A0 beacon on firmware 1.0 shows n_a for the interval and hides its ms label and
        // sensor icon.
        View a0 = row("0117C5A100A0");
        assertEquals("A0", text(a0, R.id.text_list_model));
        assertEquals(main.getString(R.string.n_a), text(a0, R.id.item_beacon_list_tv_adv));
        assertEquals(View.GONE, a0.findViewById(R.id.item_main_tv_ms).getVisibility());
        assertEquals(View.GONE, a0.findViewById(R.id.item_main_iv_sensor).getVisibility());
    }

    @Test
    public void rowFollowsTheBeaconsAdvert() {
        launchWithBeacons();
        // Changed after launch; the row must follow the next advert within 20 s of app time.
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
        // Gone shows as icon_rssi1; the wait also requires V1 to stay on icon_rssi6, so a moment
        // when every row drops does not count.
        beacons.get(V4).advertising = false;
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // Others may look gone for a moment when the host is slow (the SDK times out in real time).
                return rssiIcon(row("000004")) == R.drawable.icon_rssi1
                        && rssiIcon(row("000001")) == R.drawable.icon_rssi6;
            }
        }, 200000);
    }

    @Test
    public void searchFiltersByIdAndSerialUntilClosedOrCancelled() {
        launchWithBeacons();
        ListView list = (ListView) main.findViewById(R.id.main_lv);
        // Position 0 is the search header, and its search text opens the popup.
        list.getAdapter().getView(0, null, list).findViewById(R.id.search_tv).performClick();
        AppHost.run(1000);
        EditText search = (EditText) popup(R.id.popup_window_et_search);
        assertNotNull(search);
        // The popup window's root layout params must place it at the top.
        assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) search.getRootView().getLayoutParams()).gravity
                & Gravity.VERTICAL_GRAVITY_MASK);
        // The title bar is hidden while search is open.
        assertEquals(View.GONE, main.findViewById(R.id.title_bar_layout).getVisibility());

        // Matches only the Eddystone beacon, whose major was set to 3.
        search.setText("0003");
        assertEquals(Arrays.asList("00000E"), serials());
        // Close empties the field and brings back all rows, but leaves the popup open for the next
        // search.
        popup(R.id.popup_window_tv_close).performClick();
        assertEquals("", search.getText().toString());
        waitForRowCount(4);

        // Lowercase a1 still matches the A0 serial 0117C5A100A0, so the match ignores case.
        search.setText("a1");
        assertEquals(Arrays.asList("0117C5A100A0"), serials());
        // Cancel removes the popup, shows the title bar again and brings back all rows.
        popup(R.id.popup_window_tv_cancel).performClick();
        AppHost.run(1000);
        assertNull(popup(R.id.popup_window_et_search));
        assertEquals(View.VISIBLE, main.findViewById(R.id.title_bar_layout).getVisibility());
        waitForRowCount(4);
    }

    @Test
    public void recreatedScreenLetsTheOldOneGoAndFinishCloses() {
        AppHost.prepareDevice(true);
        Intent btState = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Receivers for Bluetooth state changes before any MainActivity exists.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(btState).size();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // recreate destroys the first instance and builds a second one, while main still holds the
        // first.
        controller.recreate();
        beacons = AppHost.startBeacons();
        AppHost.run(8000);
        ListView oldList = (ListView) main.findViewById(R.id.main_lv);
        // The old screen's list holds only its headers, so it received no beacon rows after being
        // replaced.
        assertEquals(oldList.getHeaderViewsCount(), oldList.getAdapter().getCount());
        // Exactly one receiver more than before, so the old instance must have unregistered its
        // own.
        assertEquals(receivers + 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(btState).size());
        controller.get().finish();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void sortChoicesReorderTheList() {
        launchWithBeacons();
        // Majors are 1, 2, 3 and 4 for V4, V1, EDDY and A0.
        sortBy(R.id.filter_rb_MM, "000004", "000001", "00000E", "0117C5A100A0");
        // rssi minus measured power is +5 for EDDY, -5 for V4, -10 for V1 and -31 for A0, which is
        // the order expected here.
        sortBy(R.id.filter_rb_distance, "00000E", "000004", "000001", "0117C5A100A0");
        // Strongest signal first: -50, -65, -80, -90.
        sortBy(R.id.filter_rb_rssi, "000001", "00000E", "000004", "0117C5A100A0");
        // Light exponents 60, 40, 20 and 0, highest first.
        sortBy(R.id.filter_rb_light, "00000E", "000001", "000004", "0117C5A100A0");
        // Batteries 20, 50, 90 and 95, lowest first.
        sortBy(R.id.filter_rb_battery, "000001", "000004", "00000E", "0117C5A100A0");
    }

    @Test
    public void sortsTreatTwoMissingOrMaximalValuesAsEqual() throws Exception {
        // Beacon's no-argument constructor is private, so reflection builds two beacons left at
        // their defaults.
        java.lang.reflect.Constructor<Beacon> make = Beacon.class.getDeclaredConstructor();
        make.setAccessible(true);
        Beacon one = make.newInstance();
        Beacon two = make.newInstance();
        BeaconInfo a = new BeaconInfo(one);
        BeaconInfo b = new BeaconInfo(two);
        // Two beacons with default values must compare equal rather than in an arbitrary order.
        assertEquals(0, new BeaconComparator(SearchBeaconComparator.FILTER_MAJOR_MINOR).compare(a, b));
        assertEquals(0, new BeaconComparator(SearchBeaconComparator.FILTER_LIGHT).compare(a, b));
        java.lang.reflect.Field light = Beacon.class.getDeclaredField("light");
        light.setAccessible(true);
        // light is private; with both set to Double.MAX_VALUE, SearchBeaconComparator must still
        // return 0.
        light.set(one, Double.MAX_VALUE);
        light.set(two, Double.MAX_VALUE);
        assertEquals(0, new SearchBeaconComparator(SearchBeaconComparator.FILTER_LIGHT).compare(a, b));
    }

    @Test
    public void removedScanListenerHearsNoMoreScans() {
        final List<Beacon> heard = new ArrayList<Beacon>();
        MidarelConfigApplication.BeaconScanListener listener = new MidarelConfigApplication.BeaconScanListener() {
            public void onNewBeacon(Beacon beacon) {
                heard.add(beacon);
            }

            public void onGoneBeacon(Beacon beacon) {
                heard.add(beacon);
            }

            public void onUpdateBeacons(ArrayList<Beacon> beacons) {
                heard.addAll(beacons);
            }
        };
        MidarelConfigApplication app = (MidarelConfigApplication) RuntimeEnvironment.getApplication();
        // Added and removed before any scan, so the listener must never be called.
        app.addScanListener(listener);
        app.removeScanListener(listener);
        AppHost.prepareDevice(true);
        beacons = AppHost.startBeacons();
        main = AppHost.launch();
        // Three rows: the host's beacons without the A0 beacon that only launchWithBeacons adds.
        waitForRowCount(3);
        assertTrue(heard.isEmpty());
    }

    private void sortBy(int choice, String... order) {
        // The filter title opens a popup with the sort radio group, and choosing an option must
        // close it.
        main.findViewById(R.id.title_tv_filter).performClick();
        popup(choice).performClick();
        assertNull(popup(R.id.filter_rg));
        waitForRows(order);
    }

    @Test
    public void refreshClearsTheListAndItFillsAgain() {
        launchWithBeacons();
        // Refresh empties the list at once, and scanning then fills it again.
        main.findViewById(R.id.midarel_refresh).performClick();
        assertEquals(0, serials().size());
        waitForRowCount(4);
    }

    @Test
    public void withNoBeaconTheWatchdogOffersAScanAgain() throws Exception {
        AppHost.prepareDevice(true);
        // Threads alive before launch, so the watchdog can be picked out as a thread started
        // later.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        main = AppHost.launch();
        // The watchdog sleeps 20 s; an interrupt ends the wait early, which its code allows.
        Thread watchdog = watchdog(before);
        watchdog.interrupt();
        watchdog.join();
        // Lets the main looper handle what was posted when the watchdog's wait ended.
        AppHost.idle();
        TextView progress = (TextView) main.findViewById(R.id.progress_tv);
        assertEquals(main.getString(R.string.cant_find_beacon), progress.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());

        // Beacons started after the watchdog stopped scanning must not appear on their own.
        beacons = AppHost.startBeacons();
        AppHost.run(10000);
        assertEquals(0, serials().size());
        // Tapping the message starts a new scan, shown by the scanning text and a visible progress
        // bar.
        progress.performClick();
        assertEquals(main.getString(R.string.text_scaning), progress.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress_bar).getVisibility());
        waitForRowCount(3);
    }

    /** The scan watchdog thread started since the snapshot. */
    private static Thread watchdog(Set<Thread> before) throws InterruptedException {
        // Polls up to 200 times, 10 ms of real time apart, for a new thread with a frame from a
        // class whose name ends in $ScanWaitTask.
        for (int i = 0; i < 200; i++) {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : e.getValue()) {
                    if (!before.contains(e.getKey()) && frame.getClassName().endsWith("$ScanWaitTask")) {
                        return e.getKey();
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no scan watchdog");
    }

    @Test
    public void bluetoothOffStopsScanningAndOnRestartsIt() {
        launchWithBeacons();
        setBluetooth(false);
        // Refresh clears the rows, and with Bluetooth off none may come back within 10 s.
        main.findViewById(R.id.midarel_refresh).performClick();
        AppHost.run(10000);
        assertEquals(0, serials().size());
        // Turning Bluetooth on again must restart scanning without another tap.
        setBluetooth(true);
        waitForRowCount(4);
    }

    @Test
    public void bluetoothOffAtStartAsksToTurnItOn() {
        AppHost.prepareDevice(false);
        main = AppHost.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.ble_hint), text(dialog.getWindow().getDecorView(), R.id.dialog_msg));
        // OK must ask the system to enable Bluetooth with request code 1 and dismiss the dialog.
        dialog.findViewById(R.id.dialog_ok).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(1, request.requestCode);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rowTapOpensTheBeaconsDetail() {
        launchWithBeacons();
        ListView list = (ListView) main.findViewById(R.id.main_lv);
        // Adapter positions include the header, so the row index is offset by the header count.
        int position = list.getHeaderViewsCount() + serials().indexOf("000004");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BeaconDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("000004", ((Beacon) intent.getParcelableExtra("extra_name_beacon")).getSerialNumber());
        // -80 is the rssi set for V4 in launchWithBeacons, and the 50% on the detail screen is its
        // battery.
        assertEquals(-80, intent.getIntExtra("extra_name_rssi", 0));
        Activity detail = Robolectric.buildActivity(BeaconDetailActivity.class, intent).setup().get();
        assertTrue(AppHost.visibleText(detail).contains("50%"));
    }

    @Test
    public void scanButtonAsksForTheCameraThenOpensTheScanner() throws Exception {
        AppHost.prepareDevice(true);
        Application app = RuntimeEnvironment.getApplication();
        // Camera starts denied, so the scan button must ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        main = AppHost.launch();
        main.findViewById(R.id.midarel_scan_code).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        // Robolectric records the permission request as a started activity with this action;
        // reading it here also takes it off the queue, so the next read sees the scanner.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Delivers the grant by hand, as the permission dialog would.
        main.onRequestPermissionsResult(101, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(100, intent.getIntExtra("ZXING_REQUEST_CODE", 0));

        File qr = folder.newFile("qr.png");
        // A 200 by 200 QR code written as PNG; its path goes into qr.image, and the scanner must
        // return this same text.
        MatrixToImageWriter.writeToPath(new QRCodeWriter().encode("MIDAREL-C4BE84000004", BarcodeFormat.QR_CODE,
                200, 200), "PNG", qr.toPath());
        System.setProperty("qr.image", qr.getPath());
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // The scanner finishes at once with RESULT_OK and the decoded text in ZXING_RESULT.
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("MIDAREL-C4BE84000004", shadowOf(capture).getResultIntent().getStringExtra("ZXING_RESULT"));
    }

    /**
     * The host's V1, V4 and Eddystone beacons plus an A0 firmware 1.0 beacon, with values that
     * order them differently under each sort; the main screen launched and its list filled.
     */
    private void launchWithBeacons() {
        AppHost.prepareDevice(true);
        beacons = AppHost.startBeacons();
        // A0 is added to the host set, with its model, firmware and serial set by hand.
        SimBeacon a0 = beacons.add(new SimBeacon(A0));
        a0.model = "A0";
        a0.firmware = "1.0";
        a0.serial = "0117C5A100A0";
        set(beacons.get(V1), 2, -50, -40, 20, 40);
        set(beacons.get(V4), 1, -80, -75, 50, 20);
        set(beacons.get(EDDY), 3, -65, -70, 90, 60);
        set(a0, 4, -90, -59, 95, 0);
        // Only V1 is set to moving.
        beacons.get(V1).movingState = Beacon.MovingState.MOVING;
        main = AppHost.launch();
        waitForRowCount(4);
    }

    /**
     * Sets the fields that make each sort choice produce a different order.
     */
    private static void set(SimBeacon b, int major, int rssi, int measuredPower, int battery, int lightExponent) {
        b.major = major;
        b.rssi = rssi;
        b.measuredPower = measuredPower;
        b.battery = battery;
        b.lightExponent = lightExponent;
    }

    private void setBluetooth(boolean on) {
        // Flips the shadow adapter's state and also broadcasts ACTION_STATE_CHANGED with the
        // matching state, then runs the app for 500 ms.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        AppHost.run(500);
    }

    private void waitForRowCount(final int count) {
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return serials().size() == count;
            }
        }, 20000);
    }

    private void waitForRows(final String... serials) {
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return serials().equals(Arrays.asList(serials));
            }
        }, 20000);
    }

    /** The view with the id in a shown popup window, or null. */
    private View popup(int id) {
        // The shadow window manager lists every attached root view, popups included.
        ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        return null;
    }

    /** Runs the app until the condition holds, failing after the given looper time. */
    private static void waitFor(BooleanSupplier condition, long maxMs) {
        // t counts app time in 250 ms steps; with maxMs at 20000, the condition is checked at most
        // 81 times before the assertion fails.
        for (long t = 0; !condition.getAsBoolean(); t += 250) {
            assertTrue("timed out", t < maxMs);
            AppHost.run(250);
        }
    }

    /** The rows of the main list, as its adapter draws them. */
    private List<View> rows() {
        ListView list = (ListView) main.findViewById(R.id.main_lv);
        List<View> rows = new ArrayList<View>();
        // Starts after the header rows, and draws each view fresh with no recycled view.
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
        // The message lists the current serials to show what was on screen.
        throw new AssertionError("no row " + serial + " in " + serials());
    }

    private static List<String> sorted(List<String> list) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(list);
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int rssiIcon(View row) {
        // The resource id the row's drawable was created from identifies which rssi icon is shown.
        return shadowOf(((ImageView) row.findViewById(R.id.List_rssi)).getDrawable()).getCreatedFromResId();
    }
}
