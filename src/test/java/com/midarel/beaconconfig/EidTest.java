/*
 * Drives the v4 settings screen's Eddystone-EID flow against a local GoogleApiServer and simulated
 * beacons. It covers choosing a Google account, listing projects, the failure messages,
 * registering an unregistered beacon, and switching a registered one on and off. Screens are built
 * one at a time with Robolectric, and their results are handed back by hand. The network work
 * finishes asynchronously, so runUntil advances AppHost's clock in 250 ms steps until a condition
 * holds. The register test recomputes the identity key and first EID with JDK crypto and compares
 * them with what the server and the simulated beacon received.
 */
package com.midarel.beaconconfig;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.AccountPicker;
import com.google.gson.JsonObject;
import com.midarel.beaconconfig.bean.BeaconInfo;
import com.midarel.beaconconfig.ui.BeaconDetailActivity;
import com.midarel.beaconconfig.ui.v4.EidRegisterActivity;
import com.midarel.beaconconfig.ui.v4.GoogleAccountProjectsActivity;
import com.midarel.beaconconfig.ui.v4.SettingsActivity_v4;
import com.midarel.host.AppHost;
import com.midarel.host.GoogleApiServer;
import com.midarel.host.SimBeacon;
import com.midarel.host.SimulatedBeacons;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh server and fresh beacons from setUp, which tearDown stops again.
 */
@RunWith(RobolectricTestRunner.class)
public class EidTest {
    /**
     * V4 is the simulated beacon that openSettings looks up by MAC address. setUp gives it UID,
     * and the server stores the beacon under NAME, built from the lower-cased UID.
     */
    private static final String V4 = "C4:BE:84:00:00:04";
    private static final String UID = "EDD1EBEAC04E5DEFA0170000000004E1";
    private static final String NAME = "beacons/3!" + UID.toLowerCase();
    /**
     * The account name returned from the account picker. The tests expect the projects screen to
     * receive it back as the GOOGLE_ACCOUNT extra.
     */
    private static final String ACCOUNT = "owner@example.com";

    private GoogleApiServer server;
    private SimulatedBeacons beacons;
    private SimBeacon sim;
    /**
     * Only set by serve(). tearDown stops it, if present, after the main server.
     */
    private HttpServer other;

    @Before
    public void setUp() throws Exception {
        server = new GoogleApiServer().start();
        AppHost.prepareDevice(true);
        beacons = AppHost.startBeacons();
        sim = beacons.get(V4);
        // The UID must be set before any screen opens, because registration and NAME depend on it.
        sim.eddystoneUID = UID;
    }

    @After
    public void tearDown() {
        beacons.stop();
        server.stop();
        if (other != null) {
            other.stop(0);
        }
    }

    @Test
    public void accountIsStoredAndReusedAndProjectsAreListed() throws Exception {
        // Adds a second project, so the list must show it next to the "Beacon Project" the test
        // expects the server to hold already.
        server.addProject("second-project", "Second Project");
        SettingsActivity_v4 first = openSettings();
        // With no stored account, opening the settings screen starts the account picker for a
        // result.
        ShadowActivity.IntentForResult picker = nextForResult(first);
        assertEquals(AccountPicker.ACTION_CHOOSE_ACCOUNT, picker.intent.getAction());
        shadowOf(first).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));

        // A new instance built from the same intent must not ask again. That proves the picked
        // account was stored.
        SettingsActivity_v4 again = Robolectric.buildActivity(SettingsActivity_v4.class, first.getIntent())
                .setup().get();
        assertNull(nextForResult(again));
        Intent start = toggleEid(again);
        // The stored account travels to the projects screen in the GOOGLE_ACCOUNT extra.
        assertEquals(ACCOUNT, start.getStringExtra("GOOGLE_ACCOUNT"));
        final GoogleAccountProjectsActivity projects = buildProjects(start);
        runUntil(() -> AppHost.visibleText(projects).contains("Second Project"));
        assertTrue(AppHost.visibleText(projects).contains("Beacon Project"));
    }

    @Test
    public void noProjectForbiddenAndNetworkFailureShowTheirMessages() throws Exception {
        Intent start = toggleEid(openSettingsWithAccount());
        // Three failures are tried in turn with the same start intent. buildProjects resets
        // toasts, so each runUntil waits for the new message and not the previous one.
        server.clearProjects();
        buildProjects(start);
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(text(R.string.no_project_in_account), ShadowToast.getTextOfLatestToast());

        server.setForcedStatus(403);
        buildProjects(start);
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(text(R.string.this_google_account_no_authorization_in_this_project),
                ShadowToast.getTextOfLatestToast());

        // Points the API at a loopback port with nothing expected to listen, so the request fails
        // to connect and the network dialog appears.
        System.setProperty(GoogleApiServer.PROPERTY, "http://127.0.0.1:1");
        final GoogleAccountProjectsActivity projects = buildProjects(start);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.check_network),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Confirming the network dialog must close the projects screen.
        assertTrue(projects.isFinishing());
        // Restores the shared server URL for later steps.
        System.setProperty(GoogleApiServer.PROPERTY, server.getUrl());
    }

    @Test
    public void failedSignInEndsTheProjectsWait() throws Exception {
        // An empty account name makes sign-in fail. The wait dialog must still be dismissed, or
        // runUntil fails after its 20 s.
        buildProjects(new Intent().putExtra("GOOGLE_ACCOUNT", ""));
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSlowProjectListDoesNotHoldTheScreen() throws Exception {
        final CountDownLatch held = new CountDownLatch(1);
        final AtomicBoolean inTime = new AtomicBoolean();
        // The handler sends headers and flushes, then blocks for up to 10 s until the test
        // releases it. Only then does it write the body.
        serve(exchange -> {
            // A length of 0 selects chunked transfer, so the headers go out with no body yet.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().flush();
            try {
                inTime.set(held.await(10, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.getResponseBody().write("{\"projects\":[{\"projectId\":\"p\",\"name\":\"Late Project\"}]}"
                    .getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        final GoogleAccountProjectsActivity projects = buildProjects(new Intent().putExtra("GOOGLE_ACCOUNT", ACCOUNT));
        AppHost.run(1000);
        // Reaching this line means building the screen and running its looper for 1000 ms did not
        // block on the body. Otherwise await would time out after 10 s and leave inTime false.
        held.countDown();
        runUntil(() -> AppHost.visibleText(projects).contains("Late Project"));
        assertTrue("the UI thread waited for the body", inTime.get());
    }

    @Test
    public void unreadableEidParametersShowTheFailure() throws Exception {
        serve(exchange -> {
            // Announces a 100-byte body but sends only "{" before closing, so the EID parameters
            // can't be read or parsed.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write('{');
            exchange.close();
        });
        // Built directly with the account and UID extras, so the projects step is skipped.
        Robolectric.buildActivity(EidRegisterActivity.class,
                new Intent().putExtra("GOOGLE_ACCOUNT", ACCOUNT).putExtra("EXTRA_BEACON_UID", UID)).setup();
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(text(R.string.get_eid_parameter_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unregisteredBeaconIsRegisteredForEid() throws Exception {
        SettingsActivity_v4 settings = openSettingsWithAccount();
        Intent start = toggleEid(settings);
        final GoogleAccountProjectsActivity projects = buildProjects(start);
        pickProject(projects);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The lambda can't assign a local, so the captured intent goes into a one-element array.
        runUntil(() -> (started[0] = nextForResult(projects)) != null);
        ShadowActivity.IntentForResult register = started[0];
        assertEquals(text(R.string.uid_has_not_been_registered_as_eid), ShadowToast.getTextOfLatestToast());
        final EidRegisterActivity eid = Robolectric.buildActivity(EidRegisterActivity.class, register.intent)
                .setup().get();
        // The confirm button is expected to become enabled only once the EID parameters have
        // loaded.
        runUntil(() -> eid.findViewById(R.id.eid_register_btn_confirm).isEnabled());
        eid.findViewById(R.id.eid_register_btn_confirm).performClick();
        runUntil(eid::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(eid).getResultCode());

        JsonObject registration = server.getBeacon(NAME).getAsJsonObject("ephemeralIdRegistration");
        // The beacon private key is read as hex from the form. Its public key is X25519 of that
        // key and the base point.
        byte[] beaconPrivate = hex(((TextView) eid.findViewById(R.id.eid_register_et_private_key)).getText());
        byte[] beaconPublic = x25519(beaconPrivate, basePoint());
        byte[] servicePublic = server.getServicePublicKey();
        assertArrayEquals(beaconPublic, b64(registration, "beaconEcdhPublicKey"));
        // The salt is 64 bytes: the service public key in bytes 0–31, then the beacon public key
        // in bytes 32–63. copyOf pads to 64, and arraycopy then fills the second half.
        byte[] salt = Arrays.copyOf(servicePublic, 64);
        System.arraycopy(beaconPublic, 0, salt, 32, 32);
        // HKDF-SHA256 in two steps. First the extract: PRK = HMAC(salt, shared secret). Then a
        // one-block expand with empty info, keeping the first 16 bytes of HMAC(PRK, 0x01).
        byte[] prk = hmac(salt, x25519(beaconPrivate, servicePublic));
        byte[] identityKey = Arrays.copyOf(hmac(prk, new byte[]{1}), 16);
        assertArrayEquals(identityKey, server.getIdentityKey(NAME));
        // The simulated beacon must hold the same identity key, exponent and clock as the server
        // registration.
        assertArrayEquals(identityKey, sim.eidIdentityKey);
        assertEquals(registration.get("rotationPeriodExponent").getAsInt(), sim.eidRotationExponent);
        assertEquals(registration.get("initialClockValue").getAsString(), String.valueOf(sim.eidCounter));
        assertArrayEquals(eid(identityKey, sim.eidRotationExponent, sim.eidCounter),
                b64(registration, "initialEid"));

        // The register screen's result is handed back to the projects screen by hand, and its
        // result then goes on to settings.
        shadowOf(projects).receiveResult(register.intent, Activity.RESULT_OK, null);
        returnToSettings(settings, start, projects);
        assertTrue(sim.eddystoneEIDEnabled);
        assertTrue(((android.widget.CompoundButton) settings.findViewById(R.id.settings_v4_sc_eid)).isChecked());
    }

    @Test
    public void registeredBeaconIsActivatedAndDeactivated() throws Exception {
        // The beacon is already registered and INACTIVE, so the flow changes its status without
        // registering it.
        server.putBeacon("beacon-project", UID, "INACTIVE");
        SettingsActivity_v4 settings = openSettingsWithAccount();
        // Turns EID on and then off with the same settings screen, checking the server, the beacon
        // and the switch after each pass.
        for (boolean on : new boolean[]{true, false}) {
            Intent start = toggleEid(settings);
            // The default !on makes a missing ACTION extra fail, so the extra must be present and
            // equal on.
            assertEquals(on, start.getBooleanExtra("ACTION", !on));
            GoogleAccountProjectsActivity projects = buildProjects(start);
            pickProject(projects);
            returnToSettings(settings, start, projects);
            assertEquals(on ? "ACTIVE" : "INACTIVE", server.getBeacon(NAME).get("status").getAsString());
            assertEquals(on, sim.eddystoneEIDEnabled);
            assertEquals(on, ((android.widget.CompoundButton) settings.findViewById(R.id.settings_v4_sc_eid))
                    .isChecked());
        }
    }

    /** Answers every Google API request with handler until the test ends. */
    private void serve(HttpHandler handler) throws Exception {
        // Port 0 picks a free port, and backlog 0 uses the system default.
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", handler);
        other.start();
        // Every Google API request now goes to this server until tearDown stops it.
        System.setProperty(GoogleApiServer.PROPERTY, "http://127.0.0.1:" + other.getAddress().getPort());
    }

    /** Main list → the V4 beacon's detail screen → Settings. */
    private SettingsActivity_v4 openSettings() throws Exception {
        Activity main = AppHost.launch();
        final ListView list = (ListView) main.findViewById(R.id.main_lv);
        final int[] row = {-1};
        runUntil(() -> {
            // Starts at index 1 and keeps the last row whose MAC address equals V4. -1 means not
            // found yet.
            for (int i = 1; i < list.getAdapter().getCount(); i++) {
                if (V4.equals(((BeaconInfo) list.getAdapter().getItem(i)).getBeacon().getMacAddress())) {
                    row[0] = i;
                }
            }
            return row[0] > 0;
        });
        // getView supplies a real row view for the click.
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], 0);
        final BeaconDetailActivity detail = Robolectric.buildActivity(BeaconDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.beacon_setting).performClick();
        final Intent[] settings = new Intent[1];
        // The settings screen starts only after the detail screen's own work, so the test waits
        // for its intent.
        runUntil(() -> (settings[0] = shadowOf(detail).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(SettingsActivity_v4.class, settings[0]).setup().get();
    }

    private SettingsActivity_v4 openSettingsWithAccount() throws Exception {
        SettingsActivity_v4 settings = openSettings();
        // The first for-result start on a fresh settings screen is the account picker, answered
        // here with ACCOUNT.
        shadowOf(settings).receiveResult(nextForResult(settings).intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        return settings;
    }

    /** Flips the EID switch, confirms the UID dialog and returns the projects screen's intent. */
    private static Intent toggleEid(SettingsActivity_v4 settings) {
        settings.findViewById(R.id.settings_v4_sc_eid).performClick();
        AppHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The switch's confirm starts the projects screen for a result. Its intent is what
        // buildProjects needs.
        return nextForResult(settings).intent;
    }

    private static GoogleAccountProjectsActivity buildProjects(Intent start) {
        // Clears earlier toasts, so a later null check sees only this screen's messages.
        ShadowToast.reset();
        return Robolectric.buildActivity(GoogleAccountProjectsActivity.class, start).setup().get();
    }

    private static void pickProject(final GoogleAccountProjectsActivity projects) throws Exception {
        final ListView list = (ListView) projects.findViewById(R.id.google_projects_lv);
        // The adapter appears only once the projects have loaded. The click then picks the first
        // project.
        runUntil(() -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** Waits until the projects screen finishes and hands its result to the settings screen. */
    private static void returnToSettings(SettingsActivity_v4 settings, Intent start,
                                         final GoogleAccountProjectsActivity projects) throws Exception {
        // The projects screen must finish with RESULT_OK. Its result intent is then delivered to
        // settings under the original start intent.
        runUntil(projects::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(projects).getResultCode());
        shadowOf(settings).receiveResult(start, Activity.RESULT_OK, shadowOf(projects).getResultIntent());
        AppHost.idle();
    }

    /** The next activity started for a result (plain starts are skipped), or null. */
    private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        ShadowActivity.IntentForResult next;
        do {
            // Loops past entries with a negative requestCode, which come from plain startActivity
            // calls. It stops at the first real for-result start or at null.
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && next.requestCode < 0);
        return next;
    }

    private static void runUntil(Callable<Boolean> done) throws Exception {
        // Checks once before advancing time. It then tries up to 80 × 250 ms, about 20 s of app
        // time, before failing.
        boolean ok = done.call();
        for (int i = 0; i < 80 && !ok; i++) {
            AppHost.run(250);
            ok = done.call();
        }
        assertTrue(ok);
    }

    private static String text(int id) {
        // Reads strings from the application's resources, so a screen instance isn't needed.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    // The Eddystone-EID computation done again here with the JDK's encoded X25519 keys.
    private static byte[] x25519(byte[] privateKey, byte[] publicKey) throws Exception {
        // The JDK only accepts encoded keys. The fixed hex headers wrap the raw 32-byte private
        // and public keys into the PKCS#8 and X.509 forms the specs require.
        KeyFactory factory = KeyFactory.getInstance("X25519");
        KeyAgreement agreement = KeyAgreement.getInstance("X25519");
        agreement.init(factory.generatePrivate(new PKCS8EncodedKeySpec(
                concat(hex("302e020100300506032b656e04220420"), privateKey))));
        agreement.doPhase(factory.generatePublic(new X509EncodedKeySpec(
                concat(hex("302a300506032b656e032100"), publicKey))), true);
        return agreement.generateSecret();
    }

    private static byte[] eid(byte[] identityKey, int k, int counter) throws Exception {
        // The temporary key is AES(identityKey, eleven zero bytes, 0xff, two zero bytes, the
        // counter's top 16 bits). The counter is then rounded down to a multiple of 2^k. For
        // example, with counter 0x12345 and k 10, the top bits are 0x0001 and the quantized value
        // is 0x12000.
        byte[] tempKey = aes(identityKey, hex(String.format("0000000000000000000000ff0000%04x", counter >>> 16)));
        int quantized = counter >>> k << k;
        // The EID is the first 8 bytes of AES(tempKey, eleven zero bytes, k, the quantized counter
        // as 4 bytes).
        return Arrays.copyOf(aes(tempKey, hex(String.format("0000000000000000000000%02x%08x", k, quantized))), 8);
    }

    private static byte[] aes(byte[] key, byte[] block) throws Exception {
        // ECB without padding encrypts exactly one 16-byte block. Both blocks built in eid() are
        // 32 hex characters long.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(block);
    }

    private static byte[] hmac(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    private static byte[] basePoint() {
        // The X25519 base point is u = 9, stored little-endian, so only byte 0 is set.
        byte[] u = new byte[32];
        u[0] = 9;
        return u;
    }

    private static byte[] b64(JsonObject object, String key) {
        // Decodes a base64 field of the registration JSON into bytes.
        return Base64.getDecoder().decode(object.get(key).getAsString());
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // copyOf keeps a and pads with zeros, and arraycopy then fills the padding with b.
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    private static byte[] hex(CharSequence text) {
        // Reads two hex digits per byte. An odd trailing character is ignored, and a non-hex pair
        // throws NumberFormatException.
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.subSequence(2 * i, 2 * i + 2).toString(), 16);
        }
        return bytes;
    }
}
