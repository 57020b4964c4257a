/*
 * Tests SettingsActivity_v4 against one simulated firmware-4 beacon, whose GATT side setUp
 * replaces through SimGatt.install. Edits go into dialog fragments found by tag and change only
 * the screen until save taps Save. After that the tests check the beacon's fields and the result
 * toast, whose text is picked per result code. openSettings walks from the main list through the
 * detail screen into Settings on every call and keeps the main screen, so a test can leave and
 * reopen Settings against the same beacon. The small helpers bundle the tap, type, confirm and
 * idle steps the tests repeat.
 */
package com.midarel.beaconconfig;

import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.lib.CaptureActivity;
import com.google.zxing.qrcode.QRCodeWriter;
import com.midarel.beacon.kit.MidarelUtils;
import com.midarel.beacon.kit.constants.AccelerometerSensitivity;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.EddystoneTLMInterval;
import com.midarel.beacon.kit.constants.EnergySavingMode;
import com.midarel.beacon.kit.constants.TransmitPower;
import com.midarel.beaconconfig.bean.BeaconInfo;
import com.midarel.beaconconfig.db.SecureKey;
import com.midarel.beaconconfig.ui.BeaconDetailActivity;
import com.midarel.beaconconfig.ui.v4.SettingsActivity_v4;
import com.midarel.host.AppHost;
import com.midarel.host.SimBeacon;
import com.midarel.host.SimGatt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh device, beacon set and GATT replacement from setUp, and main is filled in
 * lazily by openSettings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsV4Test {
    private static final String V4 = "C4:BE:84:00:00:04";
    /**
     * Null until the first openSettings; reused afterwards, so reopening Settings goes through the
     * same main screen and its list.
     */
    private Activity main;
    private SimBeacon sim;
    /**
     * Handle from SimGatt.install, through which tests push sensor data to the connected screen.
     */
    private SimGatt gatt;

    @Before
    public void setUp() {
        AppHost.prepareDevice(true);
        sim = AppHost.startBeacons().get(V4);
        // The GATT replacement is installed on the V4 entry only after the beacons have started.
        gatt = SimGatt.install(sim);
    }

    @After
    public void tearDown() {
        // Clears the image path set by showQr so a later test cannot scan an earlier code.
        System.clearProperty("qr.image");
    }

    /** Main list → the V4 beacon's row → its detail screen → Settings, as a user goes. */
    private SettingsActivity_v4 openSettings() {
        if (main == null) {
            main = AppHost.launch();
        }
        // Eight seconds run on every call, reopening included, before the list is searched.
        AppHost.run(8000);
        ListView list = (ListView) main.findViewById(R.id.main_lv);
        Activity detail = null;
        // The loop stops once detail is set and starts at 1, so the first adapter item is never
        // cast.
        for (int i = 1; i < list.getAdapter().getCount() && detail == null; i++) {
            if (sim.serial.equalsIgnoreCase(((BeaconInfo) list.getAdapter().getItem(i)).getBeacon().getSerialNumber())) {
                list.performItemClick(list, i, 0);
                detail = Robolectric.buildActivity(BeaconDetailActivity.class,
                        shadowOf(main).getNextStartedActivity()).setup().get();
            }
        }
        assertNotNull("V4 beacon listed", detail);
        detail.findViewById(R.id.beacon_setting).performClick();
        // No password prompt is handled here, so a test that wants a password sets it after
        // opening.
        AppHost.run(2000);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(SettingsActivity_v4.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity_v4.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        // Only VISIBLE counts; GONE and INVISIBLE both give false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // click only idles; save adds a second of run for the beacon write.
        AppHost.idle();
    }

    private static AlertDialog dialog(Activity a, String tag) {
        // Idling first lets a fragment committed by the previous tap attach before the lookup by
        // tag; an unknown tag leads to a NullPointerException on getDialog.
        AppHost.idle();
        return (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Taps a row and gives the dialog fragment it opens. */
    private static AlertDialog open(Activity a, int row, String tag) {
        click(a, row);
        return dialog(a, tag);
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String field(AlertDialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    private static void input(Activity a, int row, String tag, int id, String text) {
        AlertDialog dialog = open(a, row, tag);
        type(dialog, id, text);
        confirm(dialog);
    }

    private static void choose(Activity a, int row, String tag, int index) {
        pick(open(a, row, tag), index);
    }

    private static void pick(AlertDialog dialog, int index) {
        ListView items = dialog.getListView();
        // The index counts in the dialog's own list, so these tests depend on the order the
        // entries appear in; the pick is then confirmed.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        confirm(dialog);
    }

    /** Taps a row, then the positive button of the confirmation it shows. */
    private static void confirmRow(Activity a, int row) {
        click(a, row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
    }

    private static void enterPassword(AlertDialog dialog, String password) {
        // The same text goes into both fields, so the match check always passes.
        type(dialog, R.id.settings_v4_et_password, password);
        type(dialog, R.id.settings_v4_et_password_confirm, password);
        confirm(dialog);
    }

    private static void save(Activity a) {
        // One second after Save lets the writes reach the beacon and the result toast appear.
        click(a, R.id.settings_v4_tv_save);
        AppHost.run(1000);
    }

    private static void setChecked(Activity a, int id, boolean on) {
        ((SwitchCompat) a.findViewById(id)).setChecked(on);
    }

    private static boolean checked(Activity a, int id) {
        return ((SwitchCompat) a.findViewById(id)).isChecked();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The QR code of text as a PNG; the camera stand-in reads the file named by "qr.image". */
    private static void showQr(String text) throws Exception {
        File file = File.createTempFile("config", ".png");
        // A 300 by 300 PNG in a temporary file.
        MatrixToImageWriter.writeToPath(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300), "PNG",
                file.toPath());
        System.setProperty("qr.image", file.getPath());
    }

    private static void scan(Activity a) {
        click(a, R.id.setting_rl_scan_config);
        Intent request;
        // The scan tap may start other screens for a result before the capture screen; they are
        // drained until the capture request comes up.
        do {
            request = shadowOf(a).getNextStartedActivityForResult().intent;
        } while (!CaptureActivity.class.getName().equals(request.getComponent().getClassName()));
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        // The capture screen's result goes back under its own request, as the platform would
        // deliver it.
        shadowOf(a).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        AppHost.run(1000);
    }

    private static byte[] passwordHash(String password) {
        // A firmware-4 probe beacon is given the password, and its hash is the value expected on
        // the real one.
        SimBeacon probe = SimBeacon.v4(V4);
        SimGatt.setPassword(probe, password);
        return probe.passwordHash;
    }

    @Test
    public void showsTheBeaconConfigurationWithTheRowsOfItsModel() {
        // Only major and count are changed; the other asserted values are the beacon's defaults,
        // such as minor 0x0001 and measured RSSI -59.
        sim.major = 0x1234;
        sim.accelerometerCount = 42;
        SettingsActivity_v4 settings = openSettings();
        assertEquals(sim.proximityUUID, text(settings, R.id.settings_v4_tv_uuid));
        assertEquals("0x1234", text(settings, R.id.settings_v4_tv_major));
        assertEquals("0x0001", text(settings, R.id.settings_v4_tv_minor));
        assertEquals("42", text(settings, R.id.settings_v4_tv_acceler_count));
        assertEquals("-59", text(settings, R.id.settings_v4_tv_measured_rssi));
        assertEquals(settings.getString(R.string.level5), text(settings, R.id.settings_v4_tv_power));
        assertTrue(checked(settings, R.id.settings_v4_sc_ibeacon));
        assertFalse(checked(settings, R.id.settings_v4_sc_password));
        assertTrue(shown(settings, R.id.settings_v4_ll_energy_saving_mode));
        assertTrue(shown(settings, R.id.settings_v4_ll_light_interval));
        assertTrue(shown(settings, R.id.settings_v4_rl_acceler));
        assertTrue(shown(settings, R.id.settings_v4_ll_eid_pannel));

        // Back closes this Settings; with the model changed to C1, the reopened screen hides the
        // sensor rows, so rows follow the model read at connect.
        click(settings, R.id.settings_v4_iv_back);
        sim.model = "C1";
        settings = openSettings();
        assertFalse(shown(settings, R.id.settings_v4_ll_energy_saving_mode));
        assertFalse(shown(settings, R.id.settings_v4_ll_light_interval));
        assertFalse(shown(settings, R.id.settings_v4_rl_acceler));
        assertFalse(shown(settings, R.id.settings_v4_rl_reset_acceler_count));
    }

    @Test
    public void identityEditsAreSaved() {
        SettingsActivity_v4 settings = openSettings();
        input(settings, R.id.settings_v4_rl_uuid, "SETTINGS_UUID", R.id.settings_v4_et_uuid,
                "01234567-89AB-CDEF-0123-456789ABCDEF");
        assertEquals("01234567-89AB-CDEF-0123-456789ABCDEF", text(settings, R.id.settings_v4_tv_uuid));
        AlertDialog uuid = open(settings, R.id.settings_v4_rl_uuid, "SETTINGS_UUID");
        uuid.findViewById(R.id.settings_v4_rl_estimote_uuid).performClick();
        confirm(uuid);

        AlertDialog major = open(settings, R.id.settings_v4_rl_major, "SETTINGS_MAJOR");
        // Hex abcd fills the decimal field with 43981.
        type(major, R.id.int_input_v4_et_hex, "abcd");
        assertEquals("43981", field(major, R.id.int_input_v4_et_decimal));
        confirm(major);
        AlertDialog minor = open(settings, R.id.settings_v4_rl_minor, "SETTINGS_MINOR");
        // Decimal 4096 fills the hex field with 1000, that is 0x1000.
        type(minor, R.id.int_input_v4_et_decimal, "4096");
        assertEquals("1000", field(minor, R.id.int_input_v4_et_hex));
        confirm(minor);
        assertEquals("0xABCD", text(settings, R.id.settings_v4_tv_major));
        assertEquals("0x1000", text(settings, R.id.settings_v4_tv_minor));

        // Nothing reaches the beacon before this save; the rows above changed only the screen.
        save(settings);
        assertEquals(settings.getString(R.string.result_code_0), toast());
        assertEquals(settings.getString(R.string.estimote_uuid), sim.proximityUUID);
        assertEquals(0xABCD, sim.major);
        assertEquals(4096, sim.minor);
    }

    @Test
    public void invalidNumbersAreRejectedAndTheMajorFieldsStayInStep() {
        SettingsActivity_v4 settings = openSettings();
        AlertDialog major = open(settings, R.id.settings_v4_rl_major, "SETTINGS_MAJOR");
        // "x" is not a number and 70000 is above 65535, so neither is taken.
        for (String bad : new String[]{"x", "70000"}) {
            type(major, R.id.int_input_v4_et_decimal, bad);
        }
        // "g" is not hex, and "10000" as hex is 65536, which is too large.
        for (String bad : new String[]{"g", "10000"}) {
            type(major, R.id.int_input_v4_et_hex, bad);
        }
        // Decimal "012" keeps its leading zero but is read as 12, so hex becomes "c"; the refusals
        // above did not break the link between the fields.
        type(major, R.id.int_input_v4_et_decimal, "012");
        assertEquals("012", field(major, R.id.int_input_v4_et_decimal));
        assertEquals("c", field(major, R.id.int_input_v4_et_hex));
        type(major, R.id.int_input_v4_et_hex, "00ff");
        assertEquals("00ff", field(major, R.id.int_input_v4_et_hex));
        assertEquals("255", field(major, R.id.int_input_v4_et_decimal));

        // An empty decimal makes confirm show data_invalid, and the major row keeps 0x0001.
        type(major, R.id.int_input_v4_et_decimal, "");
        ShadowToast.reset();
        confirm(major);
        assertEquals(settings.getString(R.string.data_invalid), toast());
        assertEquals("0x0001", text(settings, R.id.settings_v4_tv_major));
        ShadowToast.reset();
        // An empty measured RSSI is refused in the same way, keeping -59.
        input(settings, R.id.settings_v4_rl_measured_rssi, "SETTINGS_MEASURED_RSSI", R.id.settings_input_v4_et_input, "");
        assertEquals(settings.getString(R.string.data_invalid), toast());
        assertEquals("-59", text(settings, R.id.settings_v4_tv_measured_rssi));
    }

    @Test
    public void radioAndSensorChoicesAreSaved() {
        SettingsActivity_v4 settings = openSettings();
        // Power index 3 is LEVEL3; temperature index 3 gives 5000, light index 4 gives 10000 and
        // accelerometer index 3 gives MAX.
        choose(settings, R.id.settings_v4_rl_power, "SETTINGS_POWER", 3);
        choose(settings, R.id.settings_v4_rl_adv_interval, "SETTINGS_ADV_INTERVAL", 2);
        choose(settings, R.id.settings_v4_rl_tlm_interval, "SETTINGS_TLM_INTERVAL", 2);
        choose(settings, R.id.settings_v4_rl_temp_interval, "SETTINGS_TEMP_INTERVAL", 3);
        choose(settings, R.id.settings_v4_ll_light_interval, "SETTINGS_LIGHT_INTERVAL", 4);
        choose(settings, R.id.settings_v4_rl_acceler, "SETTINGS_ACCELER", 3);
        // Confirming without a new pick keeps the current choice.
        confirm(open(settings, R.id.settings_v4_rl_power, "SETTINGS_POWER"));
        input(settings, R.id.settings_v4_rl_measured_rssi, "SETTINGS_MEASURED_RSSI", R.id.settings_input_v4_et_input, "-65");
        // The power row still shows level3 after the confirm without a pick.
        assertEquals(settings.getString(R.string.level3), text(settings, R.id.settings_v4_tv_power));

        save(settings);
        assertEquals(settings.getString(R.string.result_code_0), toast());
        assertEquals(TransmitPower.LEVEL3, sim.transmitPower);
        assertEquals(AdvertisingInterval.values()[2], sim.advertisingInterval);
        assertEquals(EddystoneTLMInterval.values()[2], sim.eddystoneTLMInterval);
        assertEquals(5000, sim.temperatureSamplingInterval);
        assertEquals(10000, sim.lightSamplingInterval);
        assertEquals(AccelerometerSensitivity.MAX, sim.accelerometerSensitivity);
        assertEquals(-65, sim.measuredPower);
    }

    @Test
    public void switchesAndEddystoneFramesAreSaved() {
        // A stored URL, switched off (the URL dialog needs a current URL).
        sim.eddystoneURLWhenOff = "https://www.example.com/";
        SettingsActivity_v4 settings = openSettings();
        setChecked(settings, R.id.settings_v4_sc_ibeacon, false);
        setChecked(settings, R.id.settings_v4_sc_alibeacon, true);
        setChecked(settings, R.id.settings_v4_sc_background_enhancement, true);
        setChecked(settings, R.id.settings_v4_sc_energy_saving_mode, true);
        setChecked(settings, R.id.settings_v4_sc_shaking, true);
        setChecked(settings, R.id.settings_v4_sc_uid, true);
        input(settings, R.id.settings_v4_rl_uid, "SETTINGS_UID", R.id.settings_input_v4_et_input,
                "00112233445566778899AABBCCDDEEFF");
        setChecked(settings, R.id.settings_v4_sc_url, true);
        input(settings, R.id.settings_v4_rl_url, "SETTINGS_URL", R.id.settings_input_v4_et_input, "https://goo.gl/abc");
        setChecked(settings, R.id.settings_v4_sc_tlm, true);

        save(settings);
        assertEquals(settings.getString(R.string.result_code_0), toast());
        // A single save sends every switch and frame changed above.
        assertFalse(sim.iBeaconEnabled);
        assertTrue(sim.aliBeaconEnabled);
        assertTrue(sim.backgroundEnhancementEnabled);
        assertEquals(EnergySavingMode.LIGHT_SENSOR, sim.energySavingMode);
        assertTrue(sim.shakingEnabled);
        assertEquals("00112233445566778899AABBCCDDEEFF", sim.eddystoneUID);
        assertEquals("https://goo.gl/abc", sim.eddystoneURL);
        assertTrue(sim.eddystoneTLMEnabled);
    }

    @Test
    public void tlmNeedsUidUrlOrEid() {
        SettingsActivity_v4 settings = openSettings();
        // TLM with no UID, URL or EID frame on is refused with a toast, and the switch flips back.
        setChecked(settings, R.id.settings_v4_sc_tlm, true);
        assertEquals(settings.getString(R.string.open_uid_url_eid_first), toast());
        assertFalse(checked(settings, R.id.settings_v4_sc_tlm));

        setChecked(settings, R.id.settings_v4_sc_url, true);
        setChecked(settings, R.id.settings_v4_sc_tlm, true);
        assertTrue(checked(settings, R.id.settings_v4_sc_tlm));
        // Turning URL off takes TLM off with it, since TLM needs a frame.
        setChecked(settings, R.id.settings_v4_sc_url, false);
        assertFalse(checked(settings, R.id.settings_v4_sc_tlm));

        // TLM is turned on at the beacon behind the screen; save writes the screen's off state,
        // and the URL stays null because it ended switched off.
        sim.eddystoneTLMEnabled = true;
        save(settings);
        assertFalse(sim.eddystoneTLMEnabled);
        assertNull(sim.eddystoneURL);
    }

    @Test
    public void passwordOnChangeAndOff() {
        SettingsActivity_v4 settings = openSettings();
        setChecked(settings, R.id.settings_v4_sc_password, true);
        // Confirming with empty entries leaves the dialog open; cancelling it turns the switch
        // back off.
        confirm(dialog(settings, "SETTINGS_PASSWORD"));
        assertTrue("empty entries keep the dialog open", ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        AppHost.idle();
        assertFalse(checked(settings, R.id.settings_v4_sc_password));

        setChecked(settings, R.id.settings_v4_sc_password, true);
        // The switch only records the password; it reaches the beacon with the following save.
        enterPassword(dialog(settings, "SETTINGS_PASSWORD"), "1234");
        save(settings);
        assertArrayEquals(passwordHash("1234"), sim.passwordHash);

        // Changing the password also waits for save before the beacon's hash moves to that of
        // 5678.
        enterPassword(open(settings, R.id.settings_v4_rl_change_password, "SETTINGS_CHANGE_PASSWORD"), "5678");
        save(settings);
        assertEquals(settings.getString(R.string.result_code_0), toast());
        assertArrayEquals(passwordHash("5678"), sim.passwordHash);

        setChecked(settings, R.id.settings_v4_sc_password, false);
        save(settings);
        assertFalse(sim.passwordEnabled);
    }

    @Test
    public void broadcastKeyFromTheKeyStoreIsSaved() {
        SecureKey key = new SecureKey();
        // Key id and tag differ, so the check below shows that the list uses the tag.
        key.setKeyId("office");
        key.setTag("Office");
        key.setSecret("00112233445566778899AABBCCDDEEFF00112233");
        ((MidarelConfigApplication) RuntimeEnvironment.getApplication()).secureKeyDao.insert(key);
        SettingsActivity_v4 settings = openSettings();
        assertEquals(settings.getString(R.string.disabled), text(settings, R.id.settings_v4_tv_broadcast_key));
        AlertDialog dialog = open(settings, R.id.settings_v4_rl_broadcast_key, "SETTINGS_BROADCAST_KEY");
        // Row 1 is the stored key, listed by its tag.
        assertEquals("Office", dialog.getListView().getAdapter().getItem(1).toString());
        pick(dialog, 1);
        assertEquals(settings.getString(R.string.enabled), text(settings, R.id.settings_v4_tv_broadcast_key));

        save(settings);
        assertTrue(sim.secretEnabled);
        // The hex text of the key becomes bytes, compared byte for byte with the beacon's key.
        assertArrayEquals(MidarelUtils.HexString2Bytes(key.getKey()), sim.broadcastKey);
    }

    @Test
    public void aRejectedValueShowsItsResultMessage() {
        SettingsActivity_v4 settings = openSettings();
        // The dialog accepts -130, but the beacon refuses it on save, the toast shows
        // result_code_1539, and measured power stays -59.
        input(settings, R.id.settings_v4_rl_measured_rssi, "SETTINGS_MEASURED_RSSI", R.id.settings_input_v4_et_input, "-130");
        save(settings);
        assertEquals(settings.getString(R.string.result_code_1539), toast());
        assertEquals(-59, sim.measuredPower);
    }

    @Test
    public void resetAccelerometerCount() {
        sim.accelerometerCount = 42;
        SettingsActivity_v4 settings = openSettings();
        // The row's confirmation is answered, the count drops from 42 to 0 on both the beacon and
        // the screen, and a success toast follows.
        confirmRow(settings, R.id.settings_v4_rl_reset_acceler_count);
        assertEquals(0, sim.accelerometerCount);
        assertEquals("0", text(settings, R.id.settings_v4_tv_acceler_count));
        assertEquals(settings.getString(R.string.settings_success), toast());
    }

    @Test
    public void factoryResetRestoresTheBeaconAndLeaves() {
        // Both values are moved off their factory state, so a major of 1 and shaking off prove the
        // reset; the screen then finishes.
        sim.major = 7;
        sim.shakingEnabled = true;
        SettingsActivity_v4 settings = openSettings();
        confirmRow(settings, R.id.settings_v4_rl_reset_to_factory);
        assertEquals(1, sim.major);
        assertFalse(sim.shakingEnabled);
        assertEquals(settings.getString(R.string.settings_success), toast());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void flashLed() {
        SettingsActivity_v4 settings = openSettings();
        // The toasts from opening are cleared so the success toast must come from the flash.
        ShadowToast.reset();
        confirmRow(settings, R.id.settings_v4_ll_flash_led);
        assertEquals(settings.getString(R.string.settings_success), toast());
    }

    @Test
    public void switchToPlainEddystoneClosesTheConnection() {
        SettingsActivity_v4 settings = openSettings();
        click(settings, R.id.settings_v4_rl_eid_only);
        // This flow uses platform AlertDialogs, not the support ones, so they are found through
        // ShadowAlertDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        assertTrue(sim.eddystoneOnly);
        android.app.AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The message is a fixed English literal rather than a string resource.
        assertEquals("Successful, the connection will be closed.", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(settings.getString(R.string.disconnect_from_device), toast());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void scannedConfigCodesWriteTheIdentity() throws Exception {
        SettingsActivity_v4 settings = openSettings();
        // The link form gives major and minor in decimal: 10 and 20.
        showQr("http://weixin.qq.com/beacon?uuid=FDA50693-A4E2-4FB1-AFCF-C6EB07647825&major=10&minor=20");
        scan(settings);
        assertEquals("FDA50693-A4E2-4FB1-AFCF-C6EB07647825", sim.proximityUUID);
        assertEquals(10, sim.major);
        assertEquals(20, sim.minor);
        assertEquals(settings.getString(R.string.save_succ), toast());

        // The JSON form gives mj in hex, 0x2711, which is 10001, and mi in decimal, 300.
        showQr("{\"beacon\":true,\"id\":\"B9407F30-F5F8-466E-AFF9-25556B57FE6D\",\"mj\":\"0x2711\",\"mi\":\"300\"}");
        scan(settings);
        assertEquals("B9407F30-F5F8-466E-AFF9-25556B57FE6D", sim.proximityUUID);
        assertEquals(10001, sim.major);
        assertEquals(300, sim.minor);
        assertEquals("0x2711", text(settings, R.id.settings_v4_tv_major));

        // A link without a minor and JSON without mi are both refused, and the UUID from the
        // earlier scan stays.
        showQr("http://weixin.qq.com/beacon?uuid=FDA50693-A4E2-4FB1-AFCF-C6EB07647825&major=10");
        scan(settings);
        assertEquals(settings.getString(R.string.data_invalid), toast());
        ShadowToast.reset();
        showQr("{\"beacon\":true,\"id\":\"FDA50693-A4E2-4FB1-AFCF-C6EB07647825\",\"mj\":\"0x2711\"}");
        scan(settings);
        assertEquals(settings.getString(R.string.data_invalid), toast());
        assertEquals("B9407F30-F5F8-466E-AFF9-25556B57FE6D", sim.proximityUUID);
    }

    @Test
    public void accelerometerCountFollowsTheBeacon() {
        SettingsActivity_v4 settings = openSettings();
        sim.accelerometerCount = 77;
        // Data pushed from the beacon updates the count on the open screen without a save.
        gatt.sendSensorData();
        AppHost.run(500);
        assertEquals("77", text(settings, R.id.settings_v4_tv_acceler_count));
    }

    @Test
    public void backDisconnects() {
        SettingsActivity_v4 settings = openSettings();
        click(settings, R.id.settings_v4_iv_back);
        assertTrue(settings.isFinishing());
        assertEquals(settings.getString(R.string.disconnect_from_device), toast());
        // The screen still shows 0 after the push, so data no longer reaches it once back has
        // disconnected.
        sim.accelerometerCount = 5;
        gatt.sendSensorData();
        AppHost.run(500);
        assertEquals("0", text(settings, R.id.settings_v4_tv_acceler_count));
    }

    @Test
    public void aUrlTooLongForTheFrameIsRejected() {
        SettingsActivity_v4 settings = openSettings();
        setChecked(settings, R.id.settings_v4_sc_url, true);
        input(settings, R.id.settings_v4_rl_url, "SETTINGS_URL", R.id.settings_input_v4_et_input,
                "https://www.midarel.com/a-path-too-long-for-the-frame");
        save(settings);
        assertEquals(settings.getString(R.string.result_code_1590), toast());
        assertNull(sim.eddystoneURL);
    }

    @Test
    public void aWriteTheStackRefusesIsReportedAndTheNextSaveGoesThrough() {
        SettingsActivity_v4 settings = openSettings();
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(V4)).getBluetoothGatts();
        // The last GATT handle created for the device is taken as the one the screen writes
        // through.
        BluetoothGatt link = gatts.get(gatts.size() - 1);
        input(settings, R.id.settings_v4_rl_measured_rssi, "SETTINGS_MEASURED_RSSI", R.id.settings_input_v4_et_input, "-65");
        // The stack refuses the write, save reports result_code_33024, and the value is held until
        // the next save succeeds.
        shadowOf(link).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        save(settings);
        assertEquals(settings.getString(R.string.result_code_33024), toast());
        shadowOf(link).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        save(settings);
        assertEquals(settings.getString(R.string.result_code_0), toast());
        assertEquals(-65, sim.measuredPower);
    }

    @Test
    public void aDroppedLinkIsReportedAndClosed() {
        openSettings();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(V4);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        AppHost.run(500);
        // Only main's resources are used here, since this test keeps no reference to the settings
        // screen.
        assertEquals(main.getString(R.string.disconnect_from_device), toast());
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The link's last GATT handle must be closed after the drop.
        assertTrue(shadowOf(gatts.get(gatts.size() - 1)).isClosed());
    }

    @Test
    public void aBeaconThatNeverAnswersFailsTheConnectAfterTheTimeout() {
        main = AppHost.launch();
        AppHost.run(8000);
        ListView list = (ListView) main.findViewById(R.id.main_lv);
        // Every matching row is clicked; only the intent recorded by the clicks is used below.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (sim.serial.equalsIgnoreCase(((BeaconInfo) list.getAdapter().getItem(i)).getBeacon().getSerialNumber())) {
                list.performItemClick(list, i, 0);
            }
        }
        Activity detail = Robolectric.buildActivity(BeaconDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The beacon goes on advertising but no longer answers a connection.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(V4)).setGattConnectionInterceptor(g -> { });
        detail.findViewById(R.id.beacon_setting).performClick();
        // Eleven seconds of run are enough for the connect to give up, and the toast joins
        // connect_fail and result_code_33280 with a colon.
        AppHost.run(11000);
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.connect_fail) + ":"
                + detail.getString(R.string.result_code_33280)));
    }
}
