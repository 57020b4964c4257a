/*
 * Drives the pre-4.0 settings flow from end to end under Robolectric. Each test shapes a simulated
 * beacon with start, then walks the main list, the detail screen and SettingsActivity through
 * openSettings. It taps rows, fills dialogs or child screens, and asserts on both the beacon's
 * fields and what the screens show. Child screens are built from the intent their parent recorded,
 * and returnTo feeds their results back, so the next and returnTo calls must follow the app's own
 * navigation step for step. The fields sim and detail are set by start and openSettings and read
 * by later helpers, and each action gets time through AppHost.run before anything is asserted.
 */
package com.midarel.beaconconfig;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.lib.CaptureActivity;
import com.google.zxing.qrcode.QRCodeWriter;
import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.MidarelUtils;
import com.midarel.beacon.kit.constants.AccelerometerSensitivity;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.EnergySavingMode;
import com.midarel.beacon.kit.constants.SecureBroadcastInterval;
import com.midarel.beacon.kit.constants.TransmitPower;
import com.midarel.beaconconfig.bean.BeaconInfo;
import com.midarel.beaconconfig.db.SecureKey;
import com.midarel.beaconconfig.ui.AddUUIDActivity;
import com.midarel.beaconconfig.ui.BeaconDetailActivity;
import com.midarel.beaconconfig.ui.MainActivity;
import com.midarel.beaconconfig.ui.SettingAdvertisingIntervalActivity;
import com.midarel.beaconconfig.ui.SettingCheckListActivity;
import com.midarel.beaconconfig.ui.SettingCheckedListActivity;
import com.midarel.beaconconfig.ui.SettingEnablePasswdActivity;
import com.midarel.beaconconfig.ui.SettingMajorActivity;
import com.midarel.beaconconfig.ui.SettingMinorActivity;
import com.midarel.beaconconfig.ui.SettingModifyPasswdActivity;
import com.midarel.beaconconfig.ui.SettingPowerActivity;
import com.midarel.beaconconfig.ui.SettingSecondMajorActivity;
import com.midarel.beaconconfig.ui.SettingSecondMinorActivity;
import com.midarel.beaconconfig.ui.SettingSecondUUIDActivity;
import com.midarel.beaconconfig.ui.SettingUUIDActivity;
import com.midarel.beaconconfig.ui.SettingsActivity;
import com.midarel.host.AppHost;
import com.midarel.host.SimBeacon;
import com.midarel.host.SimGatt;
import com.midarel.host.SimulatedBeacons;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens of a beacon below firmware 4.0, each checked on the simulated beacon. */
@RunWith(RobolectricTestRunner.class)
public class SettingsV1Test {
    /**
     * Address of the simulated beacon every test uses; start fetches it from the simulated set by
     * this key, and the disconnect tests look up the same device through the default Bluetooth
     * adapter.
     */
    private static final String V1 = "C4:BE:84:00:00:01";
    /**
     * A well-formed UUID used as a value the beacon must not already hold, so a write of it can be
     * told apart from no write at all.
     */
    private static final String OTHER_UUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";

    private SimulatedBeacons beacons;
    /**
     * Tests change its fields before openSettings to shape what the app reads on connect, and read
     * them afterwards to see what the app wrote.
     */
    private SimBeacon sim;
    /**
     * Set by openSettings and reused by connect, which is what lets a test leave Settings and tap
     * Settings again on the same detail screen.
     */
    private BeaconDetailActivity detail;

    @After
    public void tearDown() {
        // The scan tests point the QR reader at a temporary image through this property; clearing
        // it stops a later test from reading an earlier test's code.
        System.clearProperty("qr.image");
    }

    @Test
    public void settingsShowTheBeacon() {
        // Every beacon value is set before openSettings because the screen reads them when it
        // connects; the minor is left alone and shows as 0x0001.
        start("B0", "3.0");
        sim.major = 0x1234;
        sim.transmitPower = TransmitPower.LEVEL7;
        sim.advertisingInterval = AdvertisingInterval.ADVERTISING_INTERVAL_100;
        sim.temperatureSamplingInterval = 5000;
        sim.accelerometerSensitivity = AccelerometerSensitivity.MAX;
        sim.accelerometerCount = 42;
        SettingsActivity s = openSettings(null);
        String text = AppHost.visibleText(s);
        // Each expected string is searched for anywhere in the visible text, so the test does not
        // depend on which view shows it.
        for (String shown : new String[]{sim.proximityUUID, "0x1234", "0x0001", s.getString(R.string.max),
                s.getString(R.string.text_tenth_rate), s.getString(R.string.text_third_temp),
                s.getString(R.string.text_third_speed), "42"}) {
            // The failure message carries the whole visible text so a missing value can be
            // located.
            assertTrue(shown + " in " + text, text.contains(shown));
        }
    }

    @Test
    public void iBeaconSwitchTurnsIBeaconOff() {
        start("B0", "3.0");
        SettingsActivity s = openSettings(null);
        // The row asks for confirmation first; OK turns iBeacon off and the row then reads
        // Disabled.
        s.findViewById(R.id.settings_rl_ibeacon_function).performClick();
        click(R.id.dialog_ok);
        assertFalse(sim.iBeaconEnabled);
        assertEquals(s.getString(R.string.disabled), text(s, R.id.setting_beacon_tv_enable_ibeacon));
    }

    @Test
    public void secondIBeaconSwitchTurnsItOn() {
        // Model C0 on firmware 3.3 is what every second-iBeacon test uses; the switch starts off
        // here, so one confirmation turns it on.
        start("C0", "3.3");
        SettingsActivity s = openSettings(null);
        s.findViewById(R.id.settings_rl_sec_ibeacon_function).performClick();
        click(R.id.dialog_ok);
        assertTrue(sim.secondIBeaconEnabled);
        assertEquals(s.getString(R.string.secbeacon_enable_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aliBeaconAndBackgroundEnhancementSwitches() {
        start("C0", "3.1");
        SettingsActivity s = openSettings(null);
        // Both switches follow the same tap-then-confirm pattern and start off, so each
        // confirmation turns one on and updates its state text.
        s.findViewById(R.id.setting_ll_alibeacon).performClick();
        click(R.id.dialog_ok);
        assertTrue(sim.aliBeaconEnabled);
        assertEquals(s.getString(R.string.enabled), text(s, R.id.settings_tv_alibeacon_state));
        s.findViewById(R.id.setting_ll_background_enhancement).performClick();
        click(R.id.dialog_ok);
        assertTrue(sim.backgroundEnhancementEnabled);
        assertEquals(s.getString(R.string.enabled), text(s, R.id.settings_tv_background_enhancement_state));
    }

    @Test
    public void flashLightFlashesTheLed() {
        start("C0", "3.1");
        SettingsActivity s = openSettings(null);
        // No confirmation dialog here: the tap alone sends the flash, and one second of run lets
        // exactly one flash reach the beacon.
        s.findViewById(R.id.setting_ll_flash_light).performClick();
        AppHost.run(1000);
        assertEquals(1, sim.ledFlashes);
        assertEquals(s.getString(R.string.flash_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetAccelerometerCount() {
        start("B0", "3.0");
        sim.accelerometerCount = 42;
        SettingsActivity s = openSettings(null);
        // After the reset is confirmed, both the beacon's count and the row's text must drop from
        // 42 to 0.
        s.findViewById(R.id.layout_setting_reset_movingtimes).performClick();
        click(R.id.dialog_ok);
        assertEquals(0, sim.accelerometerCount);
        assertEquals("0", text(s, R.id.setting_reset_movingtimes));
    }

    @Test
    public void factoryResetReturnsToMainScreen() {
        start("B0", "3.0");
        // Major and power are moved off their factory values first, so a major of 1 and LEVEL5
        // afterwards prove that the reset wrote them.
        sim.major = 0x1234;
        sim.transmitPower = TransmitPower.LEVEL0;
        SettingsActivity s = openSettings(null);
        s.findViewById(R.id.layout_restore_factory_settings).performClick();
        click(R.id.dialog_ok);
        assertEquals(1, sim.major);
        assertEquals(TransmitPower.LEVEL5, sim.transmitPower);
        // After a factory reset the screen leaves for MainActivity instead of staying connected.
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannedConfigWritesUuidMajorMinor() throws Exception {
        File qr = File.createTempFile("config", ".png");
        // mj is hex text and mi is decimal text, so "0x0102" gives major 258 and "772" gives minor
        // 772, which is 0x0304, as asserted below.
        String config = "{\"beacon\":true,\"id\":\"" + OTHER_UUID + "\",\"mj\":\"0x0102\",\"mi\":\"772\"}";
        MatrixToImageWriter.writeToPath(new QRCodeWriter().encode(config, BarcodeFormat.QR_CODE, 300, 300),
                "PNG", qr.toPath());
        // The property must be set before the scan row is tapped, because the capture screen reads
        // it when it is built.
        System.setProperty("qr.image", qr.getPath());
        start("B0", "3.0");
        SettingsActivity s = openSettings(null);
        s.findViewById(R.id.setting_rl_scan_config).performClick();
        // next builds CaptureActivity from the recorded intent, and returnTo hands its result to
        // Settings, which writes the identity.
        returnTo(s, next(s, CaptureActivity.class));
        assertEquals(OTHER_UUID, sim.proximityUUID);
        assertEquals(0x0102, sim.major);
        assertEquals(0x0304, sim.minor);
        // The major row shows the value in hex with four digits.
        assertEquals("0x0102", text(s, R.id.setting_text_major));
        assertEquals(s.getString(R.string.save_succ), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedCodeWithBadNumbersIsRefused() throws Exception {
        start("B0", "3.0");
        SettingsActivity s = openSettings(null);
        // One code is a link that carries only a uuid and the other is JSON with a non-numeric
        // major; both must end in the data_invalid toast.
        for (String code : new String[]{"https://weixin.qq.com/r?uuid=" + OTHER_UUID,
                "{\"beacon\":true,\"id\":\"" + OTHER_UUID + "\",\"mj\":\"one\",\"mi\":\"2\"}"}) {
            // Resetting on every round keeps the toast check from passing on the previous code's
            // message.
            ShadowToast.reset();
            scan(s, code);
            assertEquals(s.getString(R.string.data_invalid), ShadowToast.getTextOfLatestToast());
        }
        // The major is still its default of 1 and the UUID is untouched, so neither refused code
        // wrote anything.
        assertEquals(1, sim.major);
        assertFalse(OTHER_UUID.equals(sim.proximityUUID));
    }

    @Test
    public void editUuidAndSecondUuid() {
        start("C0", "3.3");
        sim.secondIBeaconEnabled = true;
        SettingsActivity s = openSettings(null);
        s.findViewById(R.id.layout_setting_uuid).performClick();
        SettingUUIDActivity uuid = next(s, SettingUUIDActivity.class);
        // A partial UUID is refused with a dialog before anything is written; dialog_ok only
        // closes that dialog.
        type(uuid, R.id.edit_uuid, "E2C56DB5-DFFB");
        uuid.findViewById(R.id.text_uuid_ok).performClick();
        assertTrue(dialogText().contains(uuid.getString(R.string.uuid_do_not_correct)));
        click(R.id.dialog_ok);
        // The preset row fills the field with the wx_uuid string, and OK saves that instead of the
        // partial text.
        uuid.findViewById(R.id.setting_uuid_rl_wx_uuid).performClick();
        uuid.findViewById(R.id.text_uuid_ok).performClick();
        AppHost.run(1000);
        String wx = uuid.getString(R.string.wx_uuid).toUpperCase();
        assertEquals(wx, sim.proximityUUID);
        returnTo(s, uuid);
        // Both sides are upper-cased before comparing, so only the digits matter and not the case
        // used for display.
        assertEquals(wx, text(s, R.id.setting_text_uuid).toUpperCase());

        s.findViewById(R.id.layout_setting_sec_uuid).performClick();
        SettingSecondUUIDActivity second = next(s, SettingSecondUUIDActivity.class);
        type(second, R.id.edit_uuid, "not a uuid");
        second.findViewById(R.id.text_uuid_ok).performClick();
        assertTrue(dialogText().contains(s.getString(R.string.uuid_do_not_correct)));
        click(R.id.dialog_ok);
        // After the refusal, the same screen takes a full UUID without being reopened.
        type(second, R.id.edit_uuid, "E2C56DB5-DFFB-48D2-B060-D0F5A71096E1");
        second.findViewById(R.id.text_uuid_ok).performClick();
        AppHost.run(1000);
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E1", sim.secondProximityUUID);
        returnTo(s, second);
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E1", text(s, R.id.setting_text_sec_uuid));
    }

    @Test
    public void editMajorAndMinor() {
        start("B0", "3.0");
        SettingsActivity s = openSettings(null);
        s.findViewById(R.id.layout_setting_major).performClick();
        SettingMajorActivity major = next(s, SettingMajorActivity.class);
        // editNumber ends by saving 0xABCD, which is 43981.
        editNumber(major, R.id.edit_major, R.id.setting_major_et_major_decimal, R.id.text_major_ok,
                R.string.major_do_not_correct);
        assertEquals(0xABCD, sim.major);
        returnTo(s, major);
        assertEquals("0xABCD", text(s, R.id.setting_text_major));

        s.findViewById(R.id.layout_setting_minor).performClick();
        SettingMinorActivity minor = next(s, SettingMinorActivity.class);
        editNumber(minor, R.id.edit_minor, R.id.setting_minor_et_minor_decimal, R.id.text_minor_ok,
                R.string.minor_do_not_correct);
        assertEquals(0xABCD, sim.minor);
        // The major is checked again to prove that the minor screen wrote only the minor.
        assertEquals(0xABCD, sim.major);
    }

    @Test
    public void editSecondMajorAndMinor() {
        start("C0", "3.3");
        sim.secondIBeaconEnabled = true;
        SettingsActivity s = openSettings(null);
        s.findViewById(R.id.layout_setting_sec_major).performClick();
        SettingSecondMajorActivity major = next(s, SettingSecondMajorActivity.class);
        editNumber(major, R.id.edit_major, R.id.setting_major_et_major_decimal, R.id.text_major_ok,
                R.string.major_do_not_correct);
        assertEquals(0xABCD, sim.secondMajor);
        returnTo(s, major);
        assertEquals("0xABCD", text(s, R.id.setting_text_sec_major));

        s.findViewById(R.id.layout_setting_sec_minor).performClick();
        SettingSecondMinorActivity minor = next(s, SettingSecondMinorActivity.class);
        editNumber(minor, R.id.edit_minor, R.id.setting_minor_et_minor_decimal, R.id.text_minor_ok,
                R.string.minor_do_not_correct);
        assertEquals(0xABCD, sim.secondMinor);
        assertEquals(0xABCD, sim.secondMajor);
    }

    @Test
    public void refusedHexLeavesTheFieldsInStep() {
        start("B0", "3.0");
        SettingsActivity s = openSettings(null);
        s.findViewById(R.id.layout_setting_major).performClick();
        SettingMajorActivity major = next(s, SettingMajorActivity.class);
        // "zz" is refused; the later "00ff" must still drive the decimal field to 255, so a
        // refused entry does not leave the two fields out of step.
        type(major, R.id.edit_major, "zz");
        type(major, R.id.edit_major, "00ff");
        // The hex field keeps leading zeros exactly as typed.
        assertEquals("00ff", text(major, R.id.edit_major));
        assertEquals("255", text(major, R.id.setting_major_et_major_decimal));
    }

    @Test
    public void powerIntervalAndEnergySaving() {
        start("B0", "3.0");
        SettingsActivity s = openSettings(null);
        s.findViewById(R.id.layout_setting_power).performClick();
        SettingCheckListActivity power = next(s, SettingCheckListActivity.class);
        pick(power, s.getString(R.string.max));
        // Picking Max shows a remaining-time toast before anything is saved.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(s.getString(R.string.remaining_time)));
        power.findViewById(R.id.text_sensor_ok).performClick();
        AppHost.run(1000);
        assertEquals(TransmitPower.LEVEL7, sim.transmitPower);
        returnTo(s, power);
        assertEquals(s.getString(R.string.max), text(s, R.id.setting_text_power));

        s.findViewById(R.id.layout_setting_rate).performClick();
        SettingCheckListActivity rate = next(s, SettingCheckListActivity.class);
        pick(rate, s.getString(R.string.text_tenth_rate));
        rate.findViewById(R.id.text_sensor_ok).performClick();
        // Confirming the tenth rate raises a hint dialog, and the write happens only after its OK.
        assertTrue(dialogText().contains(s.getString(R.string.rate_hint_content)));
        click(R.id.dialog_ok);
        assertEquals(AdvertisingInterval.ADVERTISING_INTERVAL_100, sim.advertisingInterval);
        // The power chosen earlier is checked again, so the interval write left it alone.
        assertEquals(TransmitPower.LEVEL7, sim.transmitPower);
        returnTo(s, rate);

        s.findViewById(R.id.setting_ll_saving_energy).performClick();
        click(R.id.dialog_ok);
        // The energy-saving switch sets LIGHT_SENSOR without changing the interval chosen before
        // it.
        assertEquals(EnergySavingMode.LIGHT_SENSOR, sim.energySavingMode);
        assertEquals(AdvertisingInterval.ADVERTISING_INTERVAL_100, sim.advertisingInterval);
        assertEquals(s.getString(R.string.enabled), text(s, R.id.setting_text_saving_energy));
    }

    @Test
    public void sensorIntervalsAndSensitivity() {
        start("B0", "3.0");
        SettingsActivity s = openSettings(null);
        // Each pair is a row to tap and the title of the entry to pick in the list it opens.
        int[][] rows = {{R.id.layout_setting_temp, R.string.text_third_temp},
                {R.id.setting_ll_brightness, R.string.text_fourth_brightness},
                {R.id.layout_setting_speed, R.string.text_third_speed}};
        for (int[] row : rows) {
            s.findViewById(row[0]).performClick();
            SettingCheckListActivity list = next(s, SettingCheckListActivity.class);
            pick(list, s.getString(row[1]));
            list.findViewById(R.id.text_sensor_ok).performClick();
            AppHost.run(1000);
            returnTo(s, list);
        }
        // The third temperature entry maps to 5000 and the fourth brightness entry to 10000.
        assertEquals(5000, sim.temperatureSamplingInterval);
        assertEquals(10000, sim.lightSamplingInterval);
        assertEquals(AccelerometerSensitivity.MAX, sim.accelerometerSensitivity);
        assertEquals(s.getString(R.string.text_third_speed), text(s, R.id.setting_text_speed));
    }

    @Test
    public void okWithNothingPickedWritesNothing() {
        start("B0", "3.0");
        // A non-default value is set so that an unwanted write would show.
        sim.temperatureSamplingInterval = 3000;
        SettingsActivity s = openSettings(null);
        s.findViewById(R.id.layout_setting_temp).performClick();
        SettingCheckListActivity list = next(s, SettingCheckListActivity.class);
        list.findViewById(R.id.text_sensor_ok).performClick();
        AppHost.run(1000);
        assertEquals(3000, sim.temperatureSamplingInterval);
        // OK with nothing picked neither writes nor closes the list screen.
        assertFalse(list.isFinishing());
    }

    @Test
    public void secureBroadcastIntervalFromCheckedList() {
        // On firmware 2.3 the key row offers on and off entries; picking On and going back writes
        // a one-day secure broadcast interval.
        start("B0", "2.3");
        SettingsActivity s = openSettings(null);
        s.findViewById(R.id.layout_setting_setting_key).performClick();
        SettingCheckedListActivity list = next(s, SettingCheckedListActivity.class);
        pick(list, s.getString(R.string.on));
        // The checked list has no OK; its choice travels back as the result set when it finishes.
        back(list, R.id.check_list_back);
        returnTo(s, list);
        assertEquals(SecureBroadcastInterval.SECURE_BROADCAST_INTERVAL_1_DAY, sim.secureBroadcastInterval);
        assertEquals(s.getString(R.string.enabled), text(s, R.id.setting_beacon_tv_setting_key));
    }

    @Test
    public void broadcastKeyFromCheckedList() {
        String secret = "00112233445566778899AABBCCDDEEFF00112233";
        SecureKey key = new SecureKey();
        key.setKeyId("0001");
        key.setTag("office");
        key.setSecret(secret);
        ((MidarelConfigApplication) RuntimeEnvironment.getApplication()).secureKeyDao.insertOrReplace(key);
        start("B0", "3.0");
        SettingsActivity s = openSettings(null);
        s.findViewById(R.id.layout_setting_setting_key).performClick();
        SettingCheckedListActivity list = next(s, SettingCheckedListActivity.class);
        pick(list, "office");
        back(list, R.id.check_list_back);
        returnTo(s, list);
        // The 40 hex digits of the secret become 20 bytes, compared byte for byte.
        assertArrayEquals(MidarelUtils.HexString2Bytes(secret), sim.broadcastKey);
        assertTrue(sim.secretEnabled);
        assertEquals(s.getString(R.string.enabled), text(s, R.id.setting_beacon_tv_setting_key));
    }

    @Test
    public void enabledPasswordIsAskedOnConnect() {
        start("B0", "3.0");
        SettingsActivity s = openSettings(null);
        s.findViewById(R.id.layout_enable_passwd).performClick();
        SettingEnablePasswdActivity enable = next(s, SettingEnablePasswdActivity.class);
        type(enable, R.id.edit_enable_passwd, "1234");
        type(enable, R.id.edit_confirm_passwd, "4321");
        enable.findViewById(R.id.text_enable_passwd).performClick();
        // Mismatched entries raise a dialog and write nothing.
        assertTrue(dialogText().contains(s.getString(R.string.passwd_do_not_match)));
        click(R.id.dialog_ok);
        type(enable, R.id.edit_confirm_passwd, "1234");
        enable.findViewById(R.id.text_enable_passwd).performClick();
        AppHost.run(1000);
        // The expected hash is computed the same way the simulated GATT computes it, through
        // passwordHash.
        assertArrayEquals(passwordHash("1234"), sim.passwordHash);
        returnTo(s, enable);
        assertEquals(s.getString(R.string.enabled), text(s, R.id.settings_tv_password_state));
        // Later writes in the same connection need no password.
        s.findViewById(R.id.settings_rl_ibeacon_function).performClick();
        click(R.id.dialog_ok);
        assertFalse(sim.iBeaconEnabled);

        // Going back and tapping Settings again on the same detail screen must now ask for the
        // password; connect fails in its dialog steps if no prompt appears.
        s.findViewById(R.id.setting_beacon_back).performClick();
        AppHost.run(1000);
        assertNotNull(connect("1234"));
    }

    @Test
    public void changeThenDisablePassword() {
        start("B0", "3.0");
        // The password is set on the beacon before connecting, so openSettings has to answer the
        // prompt with it.
        SimGatt.setPassword(sim, "1234");
        SettingsActivity s = openSettings("1234");
        s.findViewById(R.id.settings_ll_modify_password).performClick();
        SettingModifyPasswdActivity modify = next(s, SettingModifyPasswdActivity.class);
        type(modify, R.id.edit_modify_passwd, "5678");
        type(modify, R.id.edit_confirm_passwd, "5678");
        modify.findViewById(R.id.text_modify_passwd).performClick();
        AppHost.run(1000);
        assertArrayEquals(passwordHash("5678"), sim.passwordHash);
        returnTo(s, modify);

        s.findViewById(R.id.layout_enable_passwd).performClick();
        // With a password on, tapping the enable row asks to turn it off, and confirming clears
        // passwordEnabled.
        assertTrue(dialogText().contains(s.getString(R.string.unable_passwd_hint)));
        click(R.id.dialog_ok);
        assertFalse(sim.passwordEnabled);
        assertEquals(s.getString(R.string.disabled), text(s, R.id.settings_tv_password_state));
    }

    @Test
    public void lostConnectionClosesTheScreens() {
        start("B0", "3.0");
        SettingsActivity s = openSettings(null);
        s.findViewById(R.id.layout_setting_uuid).performClick();
        SettingUUIDActivity uuid = next(s, SettingUUIDActivity.class);
        // A disconnect with GATT_SUCCESS while the UUID child screen is open has to reach both
        // open screens.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(V1))
                .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        AppHost.run(1000);
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every interrupt dialog still showing is confirmed and counted; two means both the
            // child and Settings reported the loss.
            if (dialog.isShowing() && AppHost.textOf(dialog.getWindow().getDecorView()).contains(s.getString(R.string.connect_interrupt))) {
                dialog.findViewById(R.id.dialog_alone_ok).performClick();
                shown++;
            }
        }
        assertEquals(2, shown);
        // The child finishes with code 312, and once that code is handed back, Settings finishes
        // as well.
        assertEquals(312, shadowOf(uuid).getResultCode());
        returnTo(s, uuid);
        assertTrue(s.isFinishing());
    }

    @Test
    public void connectionErrorClosesSettings() {
        start("B0", "3.0");
        SettingsActivity s = openSettings(null);
        // The status passed here is something other than GATT_SUCCESS; with only Settings open,
        // confirming its interrupt dialog closes it.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(V1)).simulateGattConnectionChange(133,
                BluetoothProfile.STATE_DISCONNECTED);
        AppHost.run(1000);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppHost.textOf(dialog.getWindow().getDecorView()).contains(s.getString(R.string.connect_interrupt))) {
                dialog.findViewById(R.id.dialog_alone_ok).performClick();
            }
        }
        assertTrue(s.isFinishing());
    }

    @Test
    public void powerAndIntervalScreensStartedDirectly() {
        start("B0", "3.0");
        SettingsActivity s = openSettings(null);
        SettingPowerActivity power = direct(s, SettingPowerActivity.class);
        // The remaining-time field reads 1800 as soon as the screen opens.
        assertEquals("1800", text(power, R.id.setting_power_interval_tv_remain_time));
        // The beacon's power is changed behind the screen; Save still writes LEVEL5, the value the
        // screen loaded, so it sends its own selection rather than re-reading the beacon.
        sim.transmitPower = TransmitPower.LEVEL0;
        power.findViewById(R.id.setting_tv_save).performClick();
        AppHost.run(1000);
        assertEquals(TransmitPower.LEVEL5, sim.transmitPower);
        assertTrue(power.isFinishing());

        SettingAdvertisingIntervalActivity interval = direct(s, SettingAdvertisingIntervalActivity.class);
        ((SeekBar) interval.findViewById(R.id.setting_interval_sb)).setProgress(100);
        interval.findViewById(R.id.setting_tv_save).performClick();
        AppHost.run(1000);
        assertEquals(AdvertisingInterval.ADVERTISING_INTERVAL_100, sim.advertisingInterval);
        assertTrue(interval.isFinishing());
    }

    @Test
    public void addUuidScreenStartedDirectly() {
        start("B0", "3.0");
        SettingsActivity s = openSettings(null);
        AddUUIDActivity add = direct(s, AddUUIDActivity.class);
        type(add, R.id.edit_uuid, "E2C56DB5");
        add.findViewById(R.id.text_uuid_ok).performClick();
        assertTrue(dialogText().contains(s.getString(R.string.uuid_do_not_correct)));
        click(R.id.dialog_ok);
        type(add, R.id.edit_uuid, OTHER_UUID);
        add.findViewById(R.id.text_uuid_ok).performClick();
        AppHost.run(1000);
        assertEquals(OTHER_UUID, sim.proximityUUID);
        // The add screen returns RESULT_OK after writing the UUID.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    /** Beacons advertising, the V1 one with the given model and firmware. */
    private void start(String model, String firmware) {
        // The device is prepared before the beacons start; model and firmware are set on the V1
        // entry before any screen reads them.
        AppHost.prepareDevice(true);
        beacons = AppHost.startBeacons();
        sim = beacons.get(V1);
        sim.model = model;
        sim.firmware = firmware;
    }

    /** Main list, a tap on the V1 beacon's row, then Settings. */
    private SettingsActivity openSettings(String password) {
        Activity main = AppHost.launch();
        // Eight seconds of run let the scan fill the list before it is searched.
        AppHost.run(8000);
        ListView list = (ListView) main.findViewById(R.id.main_lv);
        // The search starts at index 1, so the adapter's first item is never cast to BeaconInfo.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            BeaconInfo item = (BeaconInfo) list.getAdapter().getItem(i);
            // Rows are matched on the serial number the app read, not on the address.
            if (sim.serial.equalsIgnoreCase(item.getBeacon().getSerialNumber())) {
                list.performItemClick(list, i, 0);
                detail = next(main, BeaconDetailActivity.class);
                AppHost.run(1000);
                return connect(password);
            }
        }
        // The visible main-screen text is added to show what was listed instead.
        throw new AssertionError("no row for " + V1 + AppHost.visibleText(main));
    }

    /** Taps Settings on the beacon screen; a password, when given, must be asked for and typed. */
    private SettingsActivity connect(String password) {
        detail.findViewById(R.id.beacon_setting).performClick();
        // Three seconds cover connecting and reading before a password prompt or the Settings
        // screen is looked for.
        AppHost.run(3000);
        if (password != null) {
            // The prompt's manual-entry button opens a further dialog holding the password field,
            // found as the latest dialog.
            click(R.id.dialog_triple_manual);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edit_passwd)).setText(password);
            click(R.id.dialog_ok);
        }
        return next(detail, SettingsActivity.class);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the recorded queue, so each started
        // screen can be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume, as a real launch would.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Started from another screen, so it shares that screen's task (back finishes it).
        shadowOf(activity).setIsTaskRoot(false);
        return activity;
    }

    /** A screen no route reaches, started by an explicit intent with the connected beacon. */
    private static <T extends Activity> T direct(SettingsActivity settings, Class<T> type) {
        // Only the beacon extra is copied from the Settings intent, and the result screen is left
        // as Robolectric builds it, unlike in next.
        Intent intent = new Intent(settings, type)
                .putExtra("extra_name_beacon", (Beacon) settings.getIntent().getParcelableExtra("extra_name_beacon"));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Taps a screen's back arrow. Robolectric's Activity.onBackPressed finishes through its shadow;
     * the platform goes through the screen's own finish(), which sets the result.
     */
    private static void back(Activity a, int id) {
        a.findViewById(id).performClick();
        a.finish();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnTo(Activity parent, Activity child) {
        // Checking isFinishing first makes a screen that did not close fail here, instead of
        // handing back a stale result.
        assertTrue(child.isFinishing());
        // The child's own starting intent identifies the request, and its result code and data go
        // to the parent's result handler.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppHost.run(1000);
    }

    /**
     * A hex/decimal pair: decimal follows into hex, an out-of-range decimal is refused, an empty hex is
     * not saved, then 0xABCD is saved.
     */
    private static void editNumber(Activity a, int hexId, int decimalId, int okId, int invalidMessage) {
        // Decimal 4660 is 0x1234, so the hex field must read 1234.
        type(a, decimalId, "4660");
        assertEquals("1234", text(a, hexId));
        // 70000 is above 65535, the largest 16-bit value; it is refused with data_invalid and the
        // hex field is cleared.
        type(a, decimalId, "70000");
        assertEquals(a.getString(R.string.data_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, hexId));
        // OK with an empty hex field must raise the screen's own invalid message rather than save.
        a.findViewById(okId).performClick();
        assertTrue(dialogText().contains(a.getString(invalidMessage)));
        click(R.id.dialog_ok);
        // Hex abcd is 43981 in decimal, and this is the value OK saves.
        type(a, hexId, "abcd");
        assertEquals("43981", text(a, decimalId));
        a.findViewById(okId).performClick();
        AppHost.run(1000);
    }

    /** Scans a QR code holding the given text from the settings screen. */
    private static void scan(SettingsActivity s, String code) throws Exception {
        File qr = File.createTempFile("config", ".png");
        // A 300 by 300 QR image of the text is written to a temporary file that the capture screen
        // reads through qr.image.
        MatrixToImageWriter.writeToPath(new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300),
                "PNG", qr.toPath());
        System.setProperty("qr.image", qr.getPath());
        s.findViewById(R.id.setting_rl_scan_config).performClick();
        returnTo(s, next(s, CaptureActivity.class));
    }

    /** Taps the list row with the given title. */
    private static void pick(Activity a, String title) {
        ListView list = (ListView) a.findViewById(R.id.check_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds a fresh row so its title can be read; the click
            // then uses that row, with position and id both set to i.
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(text(row, R.id.check_item_textview))) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // A title missing from the list fails the test right here.
        throw new AssertionError("no row " + title);
    }

    private static byte[] passwordHash(String password) {
        // A fresh beacon with the same address is given the password, and its stored hash is the
        // expected value, so the tests never need to know how the hash is formed.
        SimBeacon reference = new SimBeacon(V1);
        SimGatt.setPassword(reference, password);
        return reference.passwordHash;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        // Searching from the decor view finds views anywhere in the screen's window.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(int id) {
        // This always acts on the most recently shown dialog, so it must come right after the
        // action that opened the intended dialog.
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        assertNotNull("no view " + id + " in the dialog", view);
        view.performClick();
        AppHost.run(1000);
    }

    private static String dialogText() {
        // Text is gathered from the whole window of the latest dialog, so message checks use
        // contains.
        return AppHost.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}
