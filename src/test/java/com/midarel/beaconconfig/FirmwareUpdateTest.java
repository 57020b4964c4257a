/*
 * Drives the firmware update screen end to end against a local HTTP file server and simulated
 * beacons, covering the version list, a server that gives no answer, a successful and a failing
 * bootloader transfer, a version that is already the latest, a corrupt archive, zip extraction and
 * GATT cleanup. Before each test, a fresh temporary folder is served with a B0 model directory
 * that holds a two-entry list.json and a zip of the HEX bytes for version 3.1, and the server URL
 * is put in the firmware.server property. openFirmwareUpdate walks the app from the main list to
 * the update screen, and tapUpgrade records the progress dialog's titles. AppHost.run then
 * advances the app before shownMessage reads the resulting HintDialog.
 */
package com.midarel.beaconconfig;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import com.midarel.beaconconfig.bean.BeaconInfo;
import com.midarel.beaconconfig.c.ZipExtractor;
import com.midarel.beaconconfig.ui.BeaconDetailActivity;
import com.midarel.beaconconfig.ui.FirmwareUpdateActivity;
import com.midarel.beaconconfig.ui.HintDialog;
import com.midarel.beaconconfig.ui.LoadingDialog;
import com.midarel.beaconconfig.ui.SettingsActivity;
import com.midarel.beaconconfig.ui.UpgradeProgressDialog;
import com.midarel.host.AppHost;
import com.midarel.host.FileServer;
import com.midarel.host.SimBootloader;
import com.midarel.host.SimulatedBeacons;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * MAC address of the simulated beacon that every screen test opens and looks up in the beacon
     * set.
     */
    private static final String V1 = "C4:BE:84:00:00:01";
    /**
     * Firmware payload, written as firmware.hex inside the served 3.1 zip and compared byte for
     * byte with what the simulated bootloader and the extractor end up with.
     */
    private static final byte[] HEX = ":020000040000FA\n:10000000000102030405060708090A0B0C0D0E0F78\n:00000001FF\n"
            .getBytes(StandardCharsets.US_ASCII);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FileServer server;
    private SimulatedBeacons beacons;

    @Before
    public void serveFirmwares() throws Exception {
        File model = new File(folder.getRoot(), "firmwares/B0");
        model.mkdirs();
        server = new FileServer(folder.getRoot());
        String url = server.getUrl() + "/firmwares/B0/";
        // Only 3.1.zip is written, and list.json marks 3.1 as latest, so a beacon on firmware 3.0
        // downloads this archive.
        writeZip(new File(model, "3.1.zip"), HEX);
        Files.write(new File(model, "list.json").toPath(), ("[{\"version\":\"2.9\",\"releaseNote\":\"First release\","
                + "\"size\":98000,\"url\":\"" + url + "2.9.zip\",\"latest\":false},"
                + "{\"version\":\"3.1\",\"releaseNote\":\"Longer battery life\",\"size\":123456,"
                + "\"url\":\"" + url + "3.1.zip\",\"latest\":true}]").getBytes(StandardCharsets.UTF_8));
        // Published so that code reading the firmware.server property reaches this server;
        // stopServer clears it again for the next test.
        System.setProperty("firmware.server", server.getUrl());
    }

    @After
    public void stopServer() {
        // beacons stays null in tests that never call openFirmwareUpdate, such as the zip test.
        if (beacons != null) {
            beacons.stop();
        }
        server.stop();
        System.clearProperty("firmware.server");
    }

    @Test
    public void listShowsLatestFirstWithSizeAndNote() {
        String text = AppHost.visibleText(openFirmwareUpdate("3.0"));
        // Each part must be found after the previous match, because indexOf starts just past it,
        // so the 3.1 entry with its model, size and note must come before the 2.9 entry and its
        // note.
        int at = -1;
        for (String part : new String[]{"3.1", "B0", "123.0KB", "Longer battery life", "2.9", "First release"}) {
            at = text.indexOf(part, at + 1);
            assertTrue(part + " in order in " + text, at >= 0);
        }
    }

    @Test
    public void noServerAnswerShowsNetworkMessage() {
        // Stopped before the screen opens, so the version list request gets no answer.
        server.stop();
        Activity screen = openFirmwareUpdate("3.0");
        assertEquals(screen.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        // With no list loaded, tapping upgrade must leave the newest dialog not showing.
        screen.findViewById(R.id.firmware_ll_download_and_upgrade).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void upgradeSendsTheZipsImageAndShowsSuccess() {
        Activity screen = openFirmwareUpdate("3.0");
        // Attached to V1's beacon before the tap; getReceivedBytes later shows what the upgrade
        // sent.
        SimBootloader bootloader = SimBootloader.install(beacons.get(V1));
        bootloader.start();
        List<String> titles = tapUpgrade(screen);
        AppHost.run(20000);
        assertEquals(screen.getString(R.string.upgrade_success), shownMessage());
        // Math.max keeps subList valid when the completed title never appears: with connecting at
        // 2 and done at -1 the sublist is empty, so the assertion fails and prints the titles
        // instead of throwing. A 100% progress title must appear between connecting and completed.
        int connecting = titles.indexOf(screen.getString(R.string.dfu_status_connecting));
        int done = titles.indexOf(screen.getString(R.string.dfu_status_completed));
        assertTrue(titles.toString(), connecting >= 0
                && titles.subList(connecting, Math.max(done, connecting)).contains(screen.getString(R.string.progress, 100)));
        assertArrayEquals(HEX, bootloader.getReceivedBytes());
        // After the transfer the beacon must have left bootloader mode.
        assertFalse(beacons.get(V1).bootloaderMode);
    }

    @Test
    public void upgradeOnLatestShowsAlreadyLatest() {
        Activity screen = openFirmwareUpdate("3.1");
        screen.findViewById(R.id.firmware_ll_download_and_upgrade).performClick();
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.already_latest), shownMessage());
    }

    @Test
    public void failingTransferRetriesThenShowsUpgradeFailed() {
        Activity screen = openFirmwareUpdate("3.0");
        SimBootloader bootloader = SimBootloader.install(beacons.get(V1));
        // Every transfer is made to fail, so the screen keeps retrying until it gives up.
        bootloader.setFailTransfer(true);
        bootloader.start();
        List<String> titles = tapUpgrade(screen);
        AppHost.run(60000);
        assertEquals(screen.getString(R.string.upgrade_failed_message), shownMessage());
        // tapUpgrade collapses only consecutive repeats, so four connecting entries mean four
        // separate connection attempts with other titles between them.
        assertEquals(titles.toString(), 4, Collections.frequency(titles, screen.getString(R.string.dfu_status_connecting)));
        assertArrayEquals(HEX, bootloader.getReceivedBytes());
    }

    @Test
    public void unzipMakesFolderEntriesFoldersAndReleasesTheZip() throws Exception {
        File zip = folder.newFile("folder.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // A directory entry whose name ends in a slash; the extractor must make fw a folder so
        // that fw/firmware.hex can be written inside it.
        out.putNextEntry(new ZipEntry("fw/"));
        out.putNextEntry(new ZipEntry("fw/firmware.hex"));
        out.write(HEX);
        out.close();
        File target = new File(folder.getRoot(), "unzipped");
        ZipExtractor.unzip(zip, target.getPath());
        assertArrayEquals(HEX, Files.readAllBytes(new File(target, "fw/firmware.hex").toPath()));
        // Lists this process's open file descriptors through Linux /proc; none may resolve to the
        // zip, so unzip must have closed it.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(zip.getCanonicalPath().equals(fd.getCanonicalPath()));
        }
    }

    @Test
    public void corruptArchiveShowsUpgradeFailed() throws Exception {
        // Overwrites the served archive with the raw HEX bytes, which are not a zip, so extraction
        // after the download fails.
        Files.write(new File(folder.getRoot(), "firmwares/B0/3.1.zip").toPath(), HEX);
        Activity screen = openFirmwareUpdate("3.0");
        tapUpgrade(screen);
        AppHost.run(3000);
        assertEquals(screen.getString(R.string.upgrade_failed_message), shownMessage());
        // Leaving the screen unregisters its DFU progress receiver, which later tests would reach.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
    }

    @Test
    public void failedConnectionClosesTheGatt() {
        Activity screen = openFirmwareUpdate("3.0");
        // With V1 not advertising, the connection cannot complete, which leaves a GATT for the
        // test to fail by hand.
        beacons.get(V1).advertising = false;
        tapUpgrade(screen);
        AppHost.run(3000);
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(V1)).getBluetoothGatts();
        // The newest GATT opened to V1 is taken as the one the upgrade attempt created.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // Delivers a failed disconnect straight to the app's callback, which must then close that
        // GATT.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(gatt).isClosed());
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
    }

    /**
     * Fails unless the newest dialog is a showing HintDialog, then returns its message text.
     */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HintDialog && dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString();
    }

    /** Taps "download and upgrade"; the list gets each new title the progress dialog then shows. */
    private static List<String> tapUpgrade(Activity screen) {
        screen.findViewById(R.id.firmware_ll_download_and_upgrade).performClick();
        final List<String> titles = new ArrayList<String>();
        // The watcher is attached after the click, to the progress dialog the click just showed;
        // the returned list keeps growing while the caller runs the app.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpgradeProgressDialog) {
                ((TextView) dialog.findViewById(R.id.upgrade_dialog_tv_message)).addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // A title is added only when it differs from the last one recorded, so
                        // repeated updates with the same text become one entry.
                        if (titles.isEmpty() || !titles.get(titles.size() - 1).equals(s.toString())) {
                            titles.add(s.toString());
                        }
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        return titles;
    }

    /**
     * Builds a zip with a single firmware.hex entry at its root.
     */
    private static void writeZip(File zip, byte[] hex) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("firmware.hex"));
        out.write(hex);
        out.close();
    }

    /** Main list → the V1 beacon → Settings → firmware update row. */
    private FirmwareUpdateActivity openFirmwareUpdate(String firmware) {
        AppHost.prepareDevice(true);
        // Each call starts a new beacon set and keeps it in beacons, which stopServer stops after
        // the test.
        beacons = AppHost.startBeacons();
        // Set before launch so V1 reports this version; passing 3.1 makes it equal to the latest
        // list entry.
        beacons.get(V1).firmware = firmware;
        Activity main = AppHost.launch();
        // Gives the scan time to fill the main list.
        AppHost.run(8000);
        ListView list = (ListView) main.findViewById(R.id.main_lv);
        // Position 0 is the list's header, so beacon rows start at 1; the V1 row is clicked with
        // the list itself passed as the view.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (V1.equals(((BeaconInfo) list.getAdapter().getItem(i)).getBeacon().getMacAddress())) {
                list.performItemClick(list, i, 0);
            }
        }
        Activity detail = next(main, BeaconDetailActivity.class);
        detail.findViewById(R.id.beacon_setting).performClick();
        AppHost.run(3000);
        Activity settings = next(detail, SettingsActivity.class);
        settings.findViewById(R.id.layout_firmware_update).performClick();
        Activity screen = next(settings, FirmwareUpdateActivity.class);
        // Waits while a LoadingDialog is the newest showing dialog, for at most 400 steps of 250
        // ms, which is 100 s of app time.
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && ShadowDialog.getLatestDialog().isShowing(); i++) {
            AppHost.run(250);
        }
        return (FirmwareUpdateActivity) screen;
    }

    /**
     * Takes the next activity the given one started, checks its class, then creates, starts and
     * resumes it from that intent, because Robolectric does not launch started activities by
     * itself.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
