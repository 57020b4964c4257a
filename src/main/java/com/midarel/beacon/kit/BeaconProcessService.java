/*
 * Collects beacon scan results from a bound BeaconService, tracks which beacons are present, and
 * reports arrivals, departures and periodic list snapshots to registered listeners. Each scan
 * result is copied and merged into beaconCache, keyed by serial number, under cacheLock; a serial
 * not yet in the cache posts message 0. A self-rescheduling ExpiryCheckTask drops entries not seen
 * within beaconExitTime and posts message 1, while ListPostTask, started by onBind, posts the
 * latest list as message 2 every updatePeriod. Every listener callback runs on one dedicated
 * message thread that onCreate starts and onDestroy ends.
 */
package com.midarel.beacon.kit;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BeaconProcessService extends Service {
    private static final String TAG = BeaconProcessService.class.getSimpleName();

    private Handler updateHandler;
    private ListPostTask listPostTask;
    private MessageLooperTask messageLooper;
    private Handler messageHandler;
    /**
     * Maps serial number to the last sighting (beacon plus its timestamp in ms). Merges write it
     * under cacheLock, but ExpiryCheckTask reads and removes without that lock, so the concurrent
     * map keeps iteration from failing while another thread changes it.
     */
    private ConcurrentHashMap<String, BeaconCacheEntry> beaconCache;
    /**
     * Guarded by listenerLock; registerListener keeps at most one entry.
     */
    private List<MidarelBeaconManager.BeaconManagerListener> listeners;
    /**
     * Volatile because setters run on the caller's thread while ListPostTask reads the value when
     * it reschedules itself.
     */
    private volatile long updatePeriod = MidarelBeaconManager.DEFAULT_UPDATE_PERIOD;

    /**
     * Makes a cache merge and a ListPostTask snapshot mutually exclusive, so a snapshot never sees
     * a half-finished merge.
     */
    final Object cacheLock = new Object();


    private BeaconService beaconService = null;
    private volatile BeaconListener beaconListener = null;
    private Handler expiryHandler;
    /**
     * Replaced as a whole by each merge with the latest scan copy; ListPostTask sends this
     * reference, not a copy.
     */
    private List<Beacon> beaconList = Collections.synchronizedList(new ArrayList<Beacon>());

    private Object listenerLock = new Object();
    /**
     * Milliseconds since the last sighting after which a beacon counts as gone.
     */
    private volatile long beaconExitTime = MidarelBeaconManager.DEFAULT_EXIT_TIME;

    private int bindCount = 0;

    @Override
    public IBinder onBind(Intent intent) {

        // Each bind is counted and schedules one more ListPostTask run after updatePeriod; the
        // removeCallbacks in onUnbind cancels every pending post of this task.
        bindCount++;

        updateHandler.postDelayed(listPostTask, updatePeriod);

        return new BeaconProcessServiceBinder();
    }


    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        bindCount--;

        // Releases the binding to BeaconService made by bindBeaconService in onCreate.
        unbindService(serviceConnection);
        updateHandler.removeCallbacks(listPostTask);

        return super.onUnbind(intent);
    }

    public boolean isBound() {
        return bindCount != 0;
    }


    @Override
    public void onDestroy() {
        // Stops the expiry cycle and ends the message thread started in onCreate.
        expiryHandler.removeCallbacksAndMessages(null);
        if (messageHandler != null) messageHandler.getLooper().quit();
        super.onDestroy();
    }

    /**
     * Runs on its own thread. Looper.prepare must come before the Handler is built so the Handler
     * attaches to this thread's looper. messageHandler is assigned only once this thread has run,
     * so it is null until then, which is why onDestroy checks it.
     */
    class MessageLooperTask implements Runnable {

        @Override
        public void run() {

            Looper.prepare();
            messageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    // msg.obj carries a Beacon for codes 0 and 1 and a List for code 2; unknown
                    // codes fall through to the base handler.
                    switch (msg.what) {

                        case 0: //beacon-new

                            notifyNewBeacon((Beacon) msg.obj);
                            break;

                        case 1: //beacon-gone

                            notifyGoneBeacon((Beacon) msg.obj);
                            break;

                        case 2: //list update

                            // The shared beaconList reference; notifyBeaconsUpdated gives each
                            // listener its own copy.
                            List<Beacon> beaconList = (List<Beacon>) msg.obj;
                            notifyBeaconsUpdated(beaconList);
                            break;

                    }

                    super.handleMessage(msg);
                }
            };
            // Blocks until onDestroy quits this looper, which ends the thread.
            Looper.loop();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();


        listeners = new ArrayList<MidarelBeaconManager.BeaconManagerListener>();
        startMessageThread();
        // initBeaconCache runs before bindBeaconService, so the map exists before any scan result
        // can arrive.
        initBeaconCache();
        bindBeaconService();

        expiryHandler = new Handler();
        // The first expiry check runs one second after creation; each run posts a fresh task,
        // giving a one-second cycle until onDestroy clears the handler.
        expiryHandler.postDelayed(new ExpiryCheckTask(), 1000L);

        updateHandler = new Handler();
        // Only created here; onBind is what schedules it.
        listPostTask = new ListPostTask();

    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The cast requires BeaconService to return its BeaconBinder, which means it runs in
            // this same process.
            beaconService = ((BeaconService.BeaconBinder) service).getService();
            beaconListener = new BeaconListener() {
                @Override
                public void onBeaconsFound(ArrayList<Beacon> beaconList) {
                    // A shallow copy, so later changes to the service's list do not alter the list
                    // kept as beaconList; the Beacon objects themselves are shared.
                    ArrayList<Beacon> beaconListCopy = (ArrayList<Beacon>) beaconList.clone();
                    // The method is called directly rather than through execute, so the merge runs
                    // synchronously on whichever thread delivers onBeaconsFound.
                    new BeaconCacheTask().updateBeaconCache(beaconListCopy);
                }
            };
            beaconService.setBeaconListener(beaconListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void bindBeaconService() {
        Intent intent = new Intent();
        intent.setClass(BeaconProcessService.this, BeaconService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void startMessageThread() {

        // Guard so repeated calls start only one looper thread.
        if (messageLooper == null) {
            messageLooper = new MessageLooperTask();
            new Thread(messageLooper).start();
        }
    }

    class ListPostTask implements Runnable {

        @Override
        public void run() {

            // Holding cacheLock ensures the reference sent is the list from a completed merge.
            synchronized (cacheLock) {

                List<Beacon> beaconList = getBeaconList();
                Message msg = messageHandler.obtainMessage(2, beaconList);
                messageHandler.sendMessage(msg);

            }

            // Reschedules with the current updatePeriod, so a new period from
            // setUpdateBeaconPeriod applies from the next post on.
            updateHandler.postDelayed(listPostTask, updatePeriod);
        }
    }

    class ExpiryCheckTask implements Runnable {

        @Override
        public void run() {

            // Example: with beaconExitTime 10000 and an entry stamped at time t, a check at
            // t+10500 gives difference 10500 > 10000, so message 1 is posted and the entry
            // removed; at exactly t+10000 the entry stays.
            long currentTime = new Date().getTime();

            for (String key : beaconCache.keySet()) {

                // The null check covers a key removed between keySet iteration and get.
                BeaconCacheEntry entry = beaconCache.get(key);

                if (entry != null) {
                    long difference = currentTime - entry.time;

                    if (difference > beaconExitTime) {

                        Message expiryMsg = messageHandler.obtainMessage(1, entry.beacon);
                        messageHandler.sendMessage(expiryMsg);

                        beaconCache.remove(key);
                    }
                }


            }

            // Posts a new task instance each cycle, keeping the one-second loop going.
            expiryHandler.postDelayed(new ExpiryCheckTask(), 1000L);
        }
    }

    private BeaconCacheEntry createCacheEntry(Beacon beacon, long time) {
        return new BeaconCacheEntry(beacon, time);
    }

    private void initBeaconCache() {
        if (beaconCache == null) {
            beaconCache = new ConcurrentHashMap<String, BeaconCacheEntry>();
        }
    }


    private class BeaconCacheTask  extends AsyncTask<List<Beacon>, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(List<Beacon>... params) {
            return updateBeaconCache(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onPostResult(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onProgressValues(values);
        }

        protected void onPostResult(Void result) {
        }

        protected void onProgressValues(Void... values) {
        }

        /**
         * Stamps each beacon with the current time. An unseen serial posts message 0 before the
         * put; a known serial only refreshes its timestamp, which restarts its expiry countdown.
         * If one list holds the same serial twice, the first occurrence posts message 0 and the
         * second just overwrites the entry.
         */
        protected Void updateBeaconCache(List<Beacon>... params) {

            synchronized (cacheLock) {

                // Replaced even when the scan is empty; an empty list leaves the cache untouched,
                // so its entries age out through ExpiryCheckTask.
                beaconList = params[0];

                for (Beacon b : beaconList) {

                    BeaconCacheEntry cacheEntry = createCacheEntry(b, new Date().getTime());
                    String key = cacheEntry.beacon.getSerialNumber();

                    if (!beaconCache.containsKey(key)) {

                        Message msg = messageHandler.obtainMessage(0, b);
                        messageHandler.sendMessage(msg);
                    }
                    beaconCache.put(cacheEntry.beacon.getSerialNumber(), cacheEntry);

                }
            }

            return null;
        }
    }

    private List<Beacon> getBeaconList() {
        return beaconList;
    }

    public void setUpdateBeaconPeriod(long period) {
        updatePeriod = period;
    }

    private void notifyNewBeacon(Beacon beacon) {

        // Runs on the message thread; the lock keeps register and unregister from changing the
        // list mid-loop.
        synchronized (listenerLock) {

            for (MidarelBeaconManager.BeaconManagerListener listener : listeners) {

                listener.onNewBeacon(beacon);

            }
        }
    }

    private void notifyGoneBeacon(Beacon beacon) {

        synchronized (listenerLock) {

            for (MidarelBeaconManager.BeaconManagerListener listener : listeners) {

                listener.onGoneBeacon(beacon);

            }

        }
    }

    private void notifyBeaconsUpdated(List<Beacon> beaconList) {

        synchronized (listenerLock) {

            for (MidarelBeaconManager.BeaconManagerListener listener : listeners) {
                // Each listener receives a fresh ArrayList, so one listener's changes cannot
                // affect another or the shared list.
                listener.onUpdateBeacon(new ArrayList<Beacon>(beaconList));

            }

        }
    }

    public void registerListener(MidarelBeaconManager.BeaconManagerListener listener) {
        synchronized (listenerLock) {
            // Clearing first means registering replaces any earlier listener rather than adding to
            // it.
            listeners.clear();
            listeners.add(listener);
        }

    }

    public void unregisterListener(MidarelBeaconManager.BeaconManagerListener listener) {
        synchronized (listenerLock) {
            listeners.remove(listener);
        }
    }

    public void setBeaconExitTime(long exitTime) {
        beaconExitTime = exitTime;
    }

    public void setBackgroundMode(boolean isBackgroundMode) {

        // beaconService stays null until onServiceConnected, so a call made before then is
        // silently ignored.
        if (beaconService!=null){
            beaconService.setBackgroundMode(isBackgroundMode);
        }
    }

    /**
     * Local binder that hands clients this service instance directly.
     */
    public class BeaconProcessServiceBinder extends Binder {

        public BeaconProcessService getService() {
            return BeaconProcessService.this;
        }

    }

}
