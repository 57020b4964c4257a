/*
 * Walks a user through the broadcast-key screens with Robolectric, from the main screen to About,
 * past the password gate, and into the key list where keys are added, edited, deleted or scanned.
 * Each step checks toasts, EditText errors, the visible list rows and what secureKeyDao holds. The
 * helpers share the main and about fields, so later visits reuse the same About screen. Every
 * screen change goes through open(), which takes the previous activity's next started intent and
 * builds the target from it. setUp serves an update manifest from a temporary folder, and tearDown
 * clears the properties it and the QR test set.
 */
package com.midarel.beaconconfig;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.lib.CaptureActivity;
import com.google.zxing.qrcode.QRCodeWriter;
import com.midarel.beacon.kit.MidarelBeaconManager;
import com.midarel.beaconconfig.bean.BeaconInfo;
import com.midarel.beaconconfig.ui.AboutActivity;
import com.midarel.beaconconfig.ui.BeaconDetailActivity;
import com.midarel.beaconconfig.ui.SettingCheckedListActivity;
import com.midarel.beaconconfig.ui.SettingKeyActivity;
import com.midarel.beaconconfig.ui.SettingKeyAuthenticationActivity;
import com.midarel.beaconconfig.ui.SettingKeyModifyActivity;
import com.midarel.beaconconfig.ui.SettingKeyPasswordActivity;
import com.midarel.beaconconfig.ui.SettingsActivity;
import com.midarel.beaconconfig.ui.v4.SettingsActivity_v4;
import com.midarel.host.AppHost;
import com.midarel.host.FileServer;
import com.midarel.host.SimulatedBeacons;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Broadcast keys as a user reaches them: main screen menu → About → keys row. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastKeyTest {
    /**
     * Each key is 40 hex characters. KEY2 is lower case and differs from KEY1 in one digit, so it
     * counts as a distinct key. The tests expect KEY1.toLowerCase() to clash with KEY1.
     */
    private static final String KEY1 = "0123456789ABCDEF0123456789AB000189ABCDEF";
    private static final String KEY2 = "0123456789abcdef0123456789ab000289abcdef";
    private static final String KEY3 = "FEDCBA9876543210FEDCBA9876540003FEDCBA98";

    /**
     * Holds the served manifest and the QR image. JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started in setUp and stopped in tearDown, so each test gets a fresh server on its own URL.
     */
    private FileServer server;
    /**
     * Both start null in every test, because JUnit builds a new instance per test. openAbout fills
     * them, and openKeys and openSettings reuse them.
     */
    private Activity main;
    private Activity about;

    @Before
    public void setUp() throws Exception {
        // FileServer serves the folder root, so the manifest has to sit at this relative path
        // beneath it before the server starts.
        File latest = new File(folder.getRoot(), "download/app/beacon-utilities/android/latest.json");
        latest.getParentFile().mkdirs();
        Files.write(latest.toPath(), "{\"versionCode\": 1, \"version\": \"1.0\"}".getBytes(StandardCharsets.UTF_8));
        server = new FileServer(folder.getRoot());
        // The server URL goes in a system property. It must be cleared in tearDown or it would
        // outlive the test.
        System.setProperty("update.server", server.getUrl());
        AppHost.prepareDevice(true);
    }

    @After
    public void tearDown() {
        System.clearProperty("update.server");
        // Only the QR test sets qr.image. Clearing it in every test keeps the scanner from finding
        // a stale path.
        System.clearProperty("qr.image");
        server.stop();
    }

    @Test
    public void firstVisitSetsThePasswordLaterVisitAsksForIt() {
        // On the first visit no password is stored yet, so the key row must lead to the
        // set-password screen.
        openAbout().findViewById(R.id.menu_setting_key).performClick();
        Activity setPassword = open(about, SettingKeyPasswordActivity.class).get();
        type(setPassword, R.id.activity_setting_key_password_et_enter_password, "1234");
        type(setPassword, R.id.activity_setting_key_password_et_confirm_password, "1234");
        setPassword.findViewById(R.id.title_bar_tv_function).performClick();
        assertEquals(setPassword.getString(R.string.save_succ), ShadowToast.getTextOfLatestToast());
        // open() asserts that saving the password goes straight into the key list.
        open(setPassword, SettingKeyActivity.class);

        about.findViewById(R.id.menu_setting_key).performClick();
        // Once a password exists, the same row leads to the authentication screen instead.
        Activity auth = open(about, SettingKeyAuthenticationActivity.class).get();
        type(auth, R.id.activity_setting_key_authentication_et_enter_password, "4321");
        auth.findViewById(R.id.title_bar_tv_function).performClick();
        // A wrong password shows auth_failed and starts nothing. The assertNull proves the screen
        // stays put.
        assertEquals(auth.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(auth).getNextStartedActivity());
        type(auth, R.id.activity_setting_key_authentication_et_enter_password, "1234");
        auth.findViewById(R.id.title_bar_tv_function).performClick();
        // The correct password "1234" from the first visit opens the key list.
        open(auth, SettingKeyActivity.class);
    }

    @Test
    public void keyAddedByTypingIsListed() {
        ActivityController<SettingKeyActivity> keys = openKeys();
        save(addByHand(keys), "Office", KEY1);
        // rows() renders each row as "tag\nkey\n", so the tag and the key must sit next to each
        // other.
        assertTrue(rows(keys).contains("Office\n" + KEY1));
        // Only one key exists in this test, so index 0 of loadAll() is the one just saved.
        assertEquals(KEY1, ((MidarelConfigApplication) about.getApplication()).secureKeyDao.loadAll().get(0).getKey());
    }

    @Test
    public void keyAddedByQrCodeIsListed() throws Exception {
        File qr = folder.newFile("key.png");
        // Encodes KEY2 as a 240×240 QR PNG. The file's path is passed in qr.image for the capture
        // screen to read.
        MatrixToImageWriter.writeToPath(new QRCodeWriter().encode(KEY2, BarcodeFormat.QR_CODE, 240, 240),
                "PNG", qr.toPath());
        System.setProperty("qr.image", qr.getPath());
        ActivityController<SettingKeyActivity> keys = openKeys();
        keys.get().findViewById(R.id.title_bar_tv_function).performClick();
        // In the add dialog, item 0 is scanning and item 1 (used by addByHand) is typing.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult scan = shadowOf(keys.get()).getNextStartedActivityForResult();
        // Activities built separately don't pass results to each other. So the capture screen runs
        // on its own, and its result code and intent are fed back into the list by hand.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        shadowOf(keys.get()).receiveResult(scan.intent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
        Activity modify = open(keys.get(), SettingKeyModifyActivity.class).get();
        // The scanned text must arrive already filled into the secret field.
        assertEquals(KEY2, text(modify, R.id.activity_setting_key_modify_et_secret));
        // A null secret leaves the scanned value in place, so only the tag is typed.
        save(modify, "Scanned", null);
        assertTrue(rows(keys).contains("Scanned\n" + KEY2));
    }

    @Test
    public void badNameOrKeyIsRefusedWithItsMessage() {
        ActivityController<SettingKeyActivity> keys = openKeys();
        // A stored "Office" key is needed so that the tag and key conflict cases have something to
        // collide with.
        save(addByHand(keys), "Office", KEY1);
        Activity modify = addByHand(keys);
        // The cases run in one open form, and each leaves it open for the next: empty tag,
        // duplicate tag, a 5-character key, a 40-character key ending in the non-hex "G", and KEY1
        // in lower case, which must clash with the stored upper-case KEY1.
        assertError(modify, "", KEY2, R.id.activity_setting_key_modify_et_tag, R.string.tag_can_not_be_null);
        assertError(modify, "Office", KEY2, R.id.activity_setting_key_modify_et_tag, R.string.tag_conflict);
        assertError(modify, "Lab", "12345", R.id.activity_setting_key_modify_et_secret, R.string.secret_invalid);
        assertError(modify, "Lab", KEY1.substring(0, 39) + "G", R.id.activity_setting_key_modify_et_secret,
                R.string.secret_invalid);
        assertError(modify, "Lab", KEY1.toLowerCase(), R.id.activity_setting_key_modify_et_secret,
                R.string.key_conflict);
        // No failed save may close the form or add a row, so the store still holds only the first
        // key.
        assertFalse(modify.isFinishing());
        assertEquals(1, ((MidarelConfigApplication) modify.getApplication()).secureKeyDao.loadAll().size());
    }

    @Test
    public void editAndDeleteAreListedAndKeptAfterRestart() {
        ActivityController<SettingKeyActivity> keys = openKeys();
        save(addByHand(keys), "Office", KEY1);
        save(addByHand(keys), "Lab", KEY2);
        // row() refreshes the list first, so the modify link belongs to the row currently shown
        // for "Office".
        row(keys, "Office").findViewById(R.id.item_setting_key_tv_modify).performClick();
        Activity modify = open(keys.get(), SettingKeyModifyActivity.class).get();
        // The edit form opens with the row's current tag filled in.
        assertEquals("Office", text(modify, R.id.activity_setting_key_modify_et_tag));
        // Renames the row and keeps its key, because a null secret leaves the field untouched.
        save(modify, "Front door", null);
        row(keys, "Lab").findViewById(R.id.item_setting_key_tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work, so the deletion and its toast have happened before they are
        // checked.
        AppHost.idle();
        assertEquals(keys.get().getString(R.string.delete_succ), ShadowToast.getTextOfLatestToast());
        // Only the renamed row should remain, e.g. "Front door\n" followed by KEY1 and "\n".
        assertEquals("Front door\n" + KEY1 + "\n", rows(keys));

        MidarelConfigApplication app = (MidarelConfigApplication) about.getApplication();
        // Clearing the manager singleton and rerunning onCreate makes the application rebuild its
        // state from storage, as a restart would.
        ReflectionHelpers.setStaticField(MidarelBeaconManager.class, "instance", null);
        app.onCreate();
        assertEquals("Front door\n" + KEY1 + "\n", rows(openKeys()));
        // The rebuilt manager must hold exactly the one surviving key, with the deleted KEY2 gone.
        assertEquals(Arrays.asList(KEY1), ReflectionHelpers.getField(app.beaconManager, "broadcastKeys"));
    }

    @Test
    public void storedKeyGoesToTheManagerAndBothSettingsScreens() {
        SimulatedBeacons beacons = AppHost.startBeacons();
        main = AppHost.launch();
        // Gives the app 8000 ms of scheduler time, so the main list holds the simulated beacons
        // before openSettings searches it.
        AppHost.run(8000);
        save(addByHand(openKeys()), "Office", KEY3);
        // The key saved through the form must reach the manager's broadcastKeys at once, without a
        // restart.
        List<String> held = ReflectionHelpers.getField(MidarelBeaconManager.getInstance(main), "broadcastKeys");
        assertTrue(held.contains(KEY3));

        // One simulated beacon opens SettingsActivity and another opens SettingsActivity_v4. Both
        // must offer "Off" followed by each saved tag.
        Activity settings = openSettings(beacons.get("C4:BE:84:00:00:01").serial, SettingsActivity.class);
        settings.findViewById(R.id.layout_setting_setting_key).performClick();
        Activity choices = open(settings, SettingCheckedListActivity.class).get();
        assertEquals("Off\nOffice\n", items(((ListView) choices.findViewById(R.id.check_listview)).getAdapter()));
        // Finished before the next beacon's screens are opened from main.
        choices.finish();

        Activity settingsV4 = openSettings(beacons.get("C4:BE:84:00:00:04").serial, SettingsActivity_v4.class);
        settingsV4.findViewById(R.id.settings_v4_rl_broadcast_key).performClick();
        // Lets the dialog fragment commit, so it can be found by its tag.
        AppHost.idle();
        DialogFragment dialog = (DialogFragment) settingsV4.getFragmentManager().findFragmentByTag("SETTINGS_BROADCAST_KEY");
        // The v4 screen shows a support-library AlertDialog, whose ListView carries the choices.
        ListView list = ((android.support.v7.app.AlertDialog) dialog.getDialog()).getListView();
        assertEquals("Off\nOffice\n", items(list.getAdapter()));
    }

    private Activity openAbout() {
        // main is set either here or by the test that started beacons first, so the menu is always
        // clicked on the live main screen.
        if (main == null) {
            main = AppHost.launch();
        }
        main.findViewById(R.id.midarel_menu).performClick();
        about = open(main, AboutActivity.class).get();
        return about;
    }

    /** About's key row: sets the password "1234" on the first visit, enters it later. */
    private ActivityController<SettingKeyActivity> openKeys() {
        // The first call opens About. Later calls reuse it, so the password state carries over
        // between visits.
        if (about == null) {
            openAbout();
        }
        about.findViewById(R.id.menu_setting_key).performClick();
        // Peeks instead of taking, so open() below can still take this same intent. Which gate
        // appears depends on whether a password has already been saved.
        Intent intent = shadowOf(about).peekNextStartedActivity();
        Activity gate;
        if (intent.getComponent().getClassName().equals(SettingKeyPasswordActivity.class.getName())) {
            gate = open(about, SettingKeyPasswordActivity.class).get();
            type(gate, R.id.activity_setting_key_password_et_enter_password, "1234");
            type(gate, R.id.activity_setting_key_password_et_confirm_password, "1234");
        } else {
            gate = open(about, SettingKeyAuthenticationActivity.class).get();
            type(gate, R.id.activity_setting_key_authentication_et_enter_password, "1234");
        }
        // The title bar's function button submits either gate. The next started screen must then
        // be the key list.
        gate.findViewById(R.id.title_bar_tv_function).performClick();
        return open(gate, SettingKeyActivity.class);
    }

    private static Activity addByHand(ActivityController<SettingKeyActivity> keys) {
        // The same title-bar button on the key list opens the add dialog.
        keys.get().findViewById(R.id.title_bar_tv_function).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return open(keys.get(), SettingKeyModifyActivity.class).get();
    }

    /** Fills the form (null keeps a field as it is), saves, and returns to the list. */
    private static void save(Activity modify, String tag, String secret) {
        type(modify, R.id.activity_setting_key_modify_et_tag, tag);
        // A null secret skips typing, so a scanned or existing key stays in the field.
        if (secret != null) {
            type(modify, R.id.activity_setting_key_modify_et_secret, secret);
        }
        modify.findViewById(R.id.title_bar_tv_function).performClick();
        assertEquals(modify.getString(R.string.save_succ), ShadowToast.getTextOfLatestToast());
        // A successful save must close the form. The list only shows the change after rows()
        // brings it back to the front.
        assertTrue(modify.isFinishing());
    }

    private static void assertError(Activity modify, String tag, String secret, int field, int message) {
        type(modify, R.id.activity_setting_key_modify_et_tag, tag);
        type(modify, R.id.activity_setting_key_modify_et_secret, secret);
        modify.findViewById(R.id.title_bar_tv_function).performClick();
        // String.valueOf turns a missing error into "null", so the assertion fails with a readable
        // value. The error is then cleared, so the next case starts without it.
        assertEquals(modify.getString(message), String.valueOf(((EditText) modify.findViewById(field)).getError()));
        ((EditText) modify.findViewById(field)).setError(null);
    }

    /** The list as shown after the screen comes back to the front: tag and key of each row. */
    private static String rows(ActivityController<SettingKeyActivity> keys) {
        // Pausing, resuming and idling runs the screen's resume handling and any posted work
        // before the rows are read.
        keys.pause().resume();
        AppHost.idle();
        ListView list = (ListView) keys.get().findViewById(R.id.activity_setting_key_lv);
        StringBuilder text = new StringBuilder();
        // Reads only the attached child views, which are the rows laid out at the time. That
        // covers every row for the few keys used here.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            text.append(((TextView) row.findViewById(R.id.item_setting_key_tv_tag)).getText()).append('\n')
                    .append(((TextView) row.findViewById(R.id.item_setting_key_tv_secret)).getText()).append('\n');
        }
        return text.toString();
    }

    private static View row(ActivityController<SettingKeyActivity> keys, String tag) {
        // Refreshes first, so the returned view is one of the rows currently attached.
        rows(keys);
        ListView list = (ListView) keys.get().findViewById(R.id.activity_setting_key_lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (tag.equals(text(list.getChildAt(i), R.id.item_setting_key_tv_tag))) {
                return list.getChildAt(i);
            }
        }
        // Fails the test with the missing tag instead of returning null.
        throw new AssertionError("no row " + tag);
    }

    /** Main list → the beacon's row → its detail screen → Settings. */
    private <T extends Activity> T openSettings(String serial, Class<T> screen) {
        ListView list = (ListView) main.findViewById(R.id.main_lv);
        // Starts at index 1, so the adapter's first item is never matched. Serials are compared
        // ignoring case.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (serial.equalsIgnoreCase(((BeaconInfo) list.getAdapter().getItem(i)).getBeacon().getSerialNumber())) {
                list.performItemClick(list, i, 0);
                Activity detail = open(main, BeaconDetailActivity.class).get();
                // Advances scheduler time so the detail screen's work can finish. The 4000 ms
                // after the click must be long enough for the settings screen to be started before
                // open() takes its intent.
                AppHost.run(1000);
                detail.findViewById(R.id.beacon_setting).performClick();
                AppHost.run(4000);
                return open(detail, screen).get();
            }
        }
        throw new AssertionError("no row for " + serial);
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        // Takes the next started intent, so each intent is used once. A different target class
        // fails the assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, and idle then runs what it
        // posted.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        AppHost.idle();
        return controller;
    }

    private static String items(ListAdapter adapter) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item's toString is followed by a newline, so "Off\nOffice\n" means exactly two
            // items in that order.
            text.append(adapter.getItem(i)).append('\n');
        }
        return text.toString();
    }

    /**
     * Replaces the field's whole text. Passing "" empties it.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window through the decor view, so any view in the activity can be
        // read.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
