/*
 * Keeps one manager per application context and binds BeaconProcessService on demand. When the
 * binding connects, the ServiceConnection stores the service, pushes the default update period and
 * exit time, and registers any listener set beforehand; a listener set while connected is
 * registered at once. startService and stopService are paired through the bound flag.
 * BeaconService reads the foreground scan period stored here on every cycle.
 */
package com.midarel.beacon.kit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of beacon scanning: binds BeaconProcessService (which binds BeaconService) and
 * hands it the listener, the periods and the registered broadcast keys.
 */
public class MidarelBeaconManager {

    public interface BeaconManagerListener {
        void onNewBeacon(Beacon beacon);

        void onGoneBeacon(Beacon beacon);

        void onUpdateBeacon(ArrayList<Beacon> beacons);
    }

    /**
     * Defaults in milliseconds. The update period and exit time go to BeaconProcessService on
     * connection; the scan periods go to BeaconService's cycle.
     */
    public static final long DEFAULT_UPDATE_PERIOD = 1000L;
    public static final long DEFAULT_EXIT_TIME = 8000L;
    public static final long DEFAULT_FOREGROUND_SCAN_PERIOD = 1100L;
    public static final long DEFAULT_BACKGROUND_SCAN_PERIOD = 5000L;

    private static MidarelBeaconManager instance;

    private final Context context;
    /**
     * Kept so it can be registered when a later connection comes up.
     */
    private BeaconManagerListener listener;
    private BeaconProcessService processService;
    private boolean bound;
    private volatile long foregroundScanPeriod = DEFAULT_FOREGROUND_SCAN_PERIOD;
    private final List<String> broadcastKeys = new ArrayList<String>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder comes from BeaconProcessService running in this process.
            processService = ((BeaconProcessService.BeaconProcessServiceBinder) service).getService();
            processService.setUpdateBeaconPeriod(DEFAULT_UPDATE_PERIOD);
            processService.setBeaconExitTime(DEFAULT_EXIT_TIME);
            if (listener != null) {
                processService.registerListener(listener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; bound stays true, so startService will not bind again
            // until stopService has run.
            processService = null;
        }
    };

    private MidarelBeaconManager(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MidarelBeaconManager getInstance(Context context) {
        // One manager per application (a host may run several applications in one process).
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MidarelBeaconManager(context);
        }
        return instance;
    }

    public void setBeaconManagerListener(BeaconManagerListener listener) {
        this.listener = listener;
        if (processService != null && listener != null) {
            processService.registerListener(listener);
        }
    }

    public void startService() {
        if (!bound) {
            Intent intent = new Intent(context, BeaconProcessService.class);
            // bound reflects the result of bindService, so after a failed bind a later
            // startService tries again.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void stopService() {
        if (bound) {
            if (processService != null && listener != null) {
                // The listener is unregistered before unbinding so that the service stops calling
                // it.
                processService.unregisterListener(listener);
            }
            context.unbindService(connection);
            processService = null;
            bound = false;
        }
    }

    /** Length of one scan period in the foreground, in ms. */
    public void setForegroundScanPeriod(long period) {
        // Volatile because BeaconService reads it from its own cycle; the new value applies from
        // the next reschedule.
        foregroundScanPeriod = period;
    }

    long getForegroundScanPeriod() {
        return foregroundScanPeriod;
    }

    /** Registers a secure-broadcast key (40 hex chars or a 90-char encrypted key). */
    public void addBroadcastKey(String key) {
        synchronized (broadcastKeys) {
            // Null and duplicate keys are ignored, and the lock guards the list against concurrent
            // adds.
            if (key != null && !broadcastKeys.contains(key)) {
                broadcastKeys.add(key);
            }
        }
    }
}
