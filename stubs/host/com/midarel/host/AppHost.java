// The host's part under Robolectric: prepares the simulated device (Bluetooth on, BLE feature,
// granted permissions), launches the manifest's launcher activity, and reads or saves what a screen shows.
package com.midarel.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Simulates an Android device for the app under Robolectric: prepareDevice sets the Bluetooth
 * state, BLE feature, permissions and scan services, launch starts the launcher activity, and run
 * advances the main looper in 250 ms steps, starting the services the app asked for and fetching
 * its enqueued downloads after each step. visibleText, textOf and screenshot then read back what
 * the window shows. downloadsDone counts the download requests already handled across run calls
 * and is reset to zero only by prepareDevice, so prepareDevice should come before each sequence of
 * run calls.
 */
public class AppHost {

    /** Bluetooth LE present and on, the runtime permissions the app asks for granted, and the
     * app's services bound as the system binds them. */
    public static void prepareDevice(boolean bluetoothOn) {
        downloadsDone = 0;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        SimulatedBeacons.installScanServices(app);
    }

    /** One V1 beacon, one V4 beacon and one Eddystone beacon, advertising and answering GATT. */
    public static SimulatedBeacons startBeacons() {
        SimulatedBeacons beacons = new SimulatedBeacons();
        SimGatt.install(beacons.add(SimBeacon.v1("C4:BE:84:00:00:01")));
        SimGatt.install(beacons.add(SimBeacon.v4("C4:BE:84:00:00:04")));
        SimGatt.install(beacons.add(SimBeacon.eddystone("C4:BE:84:00:00:0E")));
        beacons.start();
        return beacons;
    }

    /**
     * Lets the main looper and the app's own threads run for the given time, doing what the system
     * does meanwhile: services the app starts are created and started, downloads are fetched.
     */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 250) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            startServices();
            completeDownloads();
        }
    }

    private static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Robolectric lists bound services here too; the scan services are bound, see installScanServices.
            if (SimulatedBeacons.isScanService(intent.getComponent())) {
                continue;
            }
            try {
                Class<? extends Service> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // Unlike Android, which creates a running service once and passes later starts to
                // that same instance with a rising start id, every started intent here builds and
                // creates a new service instance and always passes flags 0 and start id 1.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static int downloadsDone;

    /** Fetches each download the app enqueued into its destination and reports it complete. */
    private static void completeDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        while (downloadsDone < shadow.getRequestCount()) {
            long id = downloadsDone++;
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
            boolean ok = true;
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, new File(request.getDestination().getPath()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                ok = false;
            }
            request.setStatus(ok ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** Starts the activity that the manifest names as launcher, as the system would. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            Activity activity = controller.setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The text of every shown TextView, top to bottom. */
    public static String visibleText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    /** The text of every TextView under view, hidden ones too, top to bottom. */
    public static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Draws the window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
