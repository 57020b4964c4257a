/*
 * Robolectric tests for the About and menu screens. Each update test serves a latest.json, and
 * optionally an APK, from a TemporaryFolder through FileServer. The "update.server" system
 * property points the app at that server, and About is then opened from the main screen's menu
 * button. The wait helpers call AppHost.run in 250 ms steps, up to 40 times, until an asynchronous
 * result appears. tearDown clears the property and stops the server so one test's server doesn't
 * leak into the next.
 */
package com.midarel.beaconconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.midarel.beaconconfig.ui.AboutActivity;
import com.midarel.beaconconfig.ui.MidarelMenuActivity;
import com.midarel.beaconconfig.ui.SettingKeyAuthenticationActivity;
import com.midarel.beaconconfig.ui.SettingKeyPasswordActivity;
import com.midarel.beaconconfig.ui.WebViewActivity;
import com.midarel.host.AppHost;
import com.midarel.host.FileServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Each test gets a new folder, which is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FileServer server;

    @After
    public void tearDown() {
        // Cleared even when a test failed, since @After always runs.
        System.clearProperty("update.server");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void newerVersionShowsBadgeAndDownloadsInBackground() throws Exception {
        // The served APK bytes, compared at the end with the file the download produced.
        byte[] apk = "new apk".getBytes(StandardCharsets.UTF_8);
        // Code 2 is served, while code 1 counts as current in sameVersionIsTheLatest, so this run
        // takes the update path.
        serveLatest(2, "Faster scans").put("app.apk", apk);
        Activity about = openAbout();
        assertTrue(AppHost.visibleText(about).contains("Version 1.0"));
        View row = about.findViewById(R.id.about_rl_check_update);
        // The badge is expected as the second child of the row's parent, which is where BadgeView
        // puts it beside the wrapped row.
        TextView badge = (TextView) ((ViewGroup) row.getParent()).getChildAt(1);
        // The check runs in the background, so the badge is polled for up to 40 steps of 250 ms.
        for (int i = 0; i < 40 && !badge.isShown(); i++) {
            AppHost.run(250);
        }
        assertEquals("New", badge.getText().toString());
        assertTrue(badge.isShown());

        row.performClick();
        // Tapping the row once an update is known opens a dialog whose message is the release
        // note.
        AlertDialog dialog = waitForDialog();
        assertEquals("Faster scans", shadowOf(dialog).getMessage().toString());
        Button upgrade = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(about.getString(R.string.upgrade_in_background), upgrade.getText().toString());
        upgrade.performClick();
        // Gives the background download time to start before the download manager is inspected.
        AppHost.run(1000);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is queued, and its URI is the url field from latest.json.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(server.getUrl() + "/app.apk", request.getUri().toString());
        // The file at the request's destination must hold exactly the served bytes.
        assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(request.getDestination().getPath()).toPath())));
    }

    @Test
    public void sameVersionIsTheLatest() throws Exception {
        // The same version code as the installed app must give the latest-version toast.
        serveLatest(1, "Same");
        Activity about = openAbout();
        about.findViewById(R.id.about_rl_check_update).performClick();
        waitForToast(about.getString(R.string.current_latest_version));
    }

    @Test
    public void serverDownShowsNetworkMessage() throws Exception {
        int port;
        // Port 0 gets a free port. Closing the socket leaves nothing listening there, so the app's
        // request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("update.server", "http://127.0.0.1:" + port);
        Activity about = openAbout();
        waitForToast(about.getString(R.string.check_network));
    }

    @Test
    public void missingUpdateFileShowsNetworkMessage() throws Exception {
        // The folder is empty, so latest.json is missing, which must give the same network message
        // as a server that is down.
        server = new FileServer(folder.getRoot());
        System.setProperty("update.server", server.getUrl());
        Activity about = openAbout();
        waitForToast(about.getString(R.string.check_network));
    }

    @Test
    public void aboutRowsOpenKeyScreensAndBrowser() throws Exception {
        // A same-version file gives the check that runs when About opens something to read.
        serveLatest(1, "Same");
        Activity about = openAbout();
        // Each row must fire an ACTION_VIEW intent carrying exactly the given address.
        assertView(about, R.id.menu_order, about.getString(R.string.http_www_midarel_com_orders));
        assertView(about, R.id.about_rl_news, "http://www.vendor.example");
        assertView(about, R.id.about_rl_other_app, "http://www.vendor.example/download");
        assertView(about, R.id.about_rl_sdk_doc, "http://www.vendor.example/developer#android");

        // With no KEY_PASSWORD stored, the key row opens the password-setting screen. Once one is
        // stored, it opens the authentication screen instead.
        about.findViewById(R.id.menu_setting_key).performClick();
        assertOpens(about, SettingKeyPasswordActivity.class);
        ((MidarelConfigApplication) about.getApplication()).settingsPrefs.edit()
                .putString("KEY_PASSWORD", "1234").commit();
        about.findViewById(R.id.menu_setting_key).performClick();
        assertOpens(about, SettingKeyAuthenticationActivity.class);

        // The back image must finish About.
        about.findViewById(R.id.image_menu_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void menuScreenOpensWebPageAndCloseReturns() {
        Context context = RuntimeEnvironment.getApplication();
        // Built straight from an intent, without going through the main screen.
        Activity menu = Robolectric.buildActivity(MidarelMenuActivity.class,
                new Intent(context, MidarelMenuActivity.class)).setup().get();
        String text = AppHost.visibleText(menu);
        // This screen shows the version with no space after the word.
        assertTrue(text, text.contains("Version1.0") && text.contains(menu.getString(R.string.midarel_website))
                && text.contains(menu.getString(R.string.order_beacons)));
        assertView(menu, R.id.menu_order, menu.getString(R.string.http_www_midarel_com_orders));

        menu.findViewById(R.id.menu_website).performClick();
        // The website row opens the in-app WebViewActivity instead of an external view intent.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertTrue(AppHost.visibleText(page).contains(menu.getString(R.string.midarel_website)));
        WebView webView = (WebView) page.findViewById(R.id.webview_wv);
        assertEquals(menu.getString(R.string.http_www_midarel_com), shadowOf(webView).getLastLoadedUrl());
        page.findViewById(R.id.webview_iv_close).performClick();
        assertTrue(page.isFinishing());
        // Closing the page finishes only the page; the menu stays open.
        assertFalse(menu.isFinishing());
    }

    /**
     * Writes latest.json under the path the app asks for. Code 2 gives version "1.2", and the url
     * points to app.apk on the same server. The note goes in unescaped, so it must contain no
     * quote or backslash.
     */
    private AboutTest serveLatest(int versionCode, String note) throws IOException {
        server = new FileServer(folder.getRoot());
        put("download/app/beacon-utilities/android/latest.json", ("{\"versionCode\": " + versionCode
                + ", \"version\": \"1." + versionCode + "\", \"releaseNote\": \"" + note
                + "\", \"url\": \"" + server.getUrl() + "/app.apk\"}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("update.server", server.getUrl());
        // Returns this so a put call can be chained onto it.
        return this;
    }

    private AboutTest put(String path, byte[] content) throws IOException {
        File file = new File(folder.getRoot(), path);
        // Creates the nested folders of the path first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return this;
    }

    private static Activity openAbout() {
        AppHost.prepareDevice(true);
        Activity main = AppHost.launch();
        // Opened the way a user opens it. Robolectric only records the started intent, so the
        // intent is checked and then launched by hand.
        main.findViewById(R.id.midarel_menu).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    private static AlertDialog waitForDialog() {
        // Stops as soon as a dialog exists. If none appears within 40 steps it returns null, and
        // the caller fails on first use.
        for (int i = 0; i < 40 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            AppHost.run(250);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void waitForToast(String text) {
        // Waits for the exact text, then asserts it, so a timeout fails showing the expected and
        // the actual text.
        for (int i = 0; i < 40 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            AppHost.run(250);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static void assertView(Activity activity, int row, String url) {
        activity.findViewById(row).performClick();
        // getNextStartedActivity consumes the recorded intent, so each call checks the next one
        // started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void assertOpens(Activity activity, Class<? extends Activity> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building and showing the screen also proves its setup ran without throwing.
        assertTrue(Robolectric.buildActivity(screen, intent).setup().get().getWindow().getDecorView().isShown());
    }
}
