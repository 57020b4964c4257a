/*
 * Drives an over-the-air firmware upgrade for the one beacon passed in the launching intent. On
 * resume a background thread fetches the firmware list for the beacon's hardware model and signals
 * the handler, and populateVersions then fills the latest-version header and the history list.
 * Tapping the upgrade row either reuses an already downloaded zip or enqueues a DownloadManager
 * download, whose completion broadcast is matched by downloadId and passed on to the handler.
 * unzipFirmware extracts firmware.hex and opens a GATT connection, while progress broadcasts, scan
 * timeouts and retries all pass through postProgress into updateProgress on the UI thread.
 */
package com.midarel.beaconconfig.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;
import com.midarel.beaconconfig.a.Logger;
import com.midarel.beaconconfig.b.FirmwareClient;
import com.midarel.beaconconfig.c.ZipExtractor;
import com.midarel.beaconconfig.dfu.DfuService;
import com.midarel.beaconconfig.dfu.error.DfuErrorMessages;
import com.midarel.beaconconfig.dfu.firmware.FirmwareEntry;
import com.midarel.beaconconfig.dfu.firmware.FirmwareFile;
import com.midarel.beaconconfig.dfu.firmware.FirmwareKind;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class FirmwareUpdateActivity extends Activity implements View.OnClickListener {
    static final String TAG = FirmwareUpdateActivity.class.getSimpleName();
    static final byte[] DFU_OPCODE = {-16};
    public static final UUID BASE_SERVICE_UUID = UUID.fromString("DEAE0000-7A4E-1BA2-834A-50A30CCAE0E4");
    public static final UUID DFU_CHAR_UUID = UUID.fromString("DEAE0006-7A4E-1BA2-834A-50A30CCAE0E4");
    /**
     * Lowercase digits indexed by nibble value, so bytesToHex always produces lowercase output.
     */
    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();
    Context context;
    MidarelConfigApplication app;
    private ImageView backButton;
    private TextView latestVersionText, modelText, sizeText, releaseNoteText;
    private LinearLayout historyLayout;
    private RelativeLayout downloadAndUpgradeLayout;
    HintDialog messageDialog;
    UpgradeProgressDialog progressDialog;
    LoadingDialog loadingDialog;
    Handler handler;
    private FirmwareClient firmwareLookup;
    private FirmwareLookupTask firmwareLookupTask;
    String firmwareListJson = null;
    /**
     * Holds every entry until populateVersions runs, after which the latest entry is removed and
     * only history entries remain.
     */
    ArrayList<FirmwareEntry> firmwareVersions;
    private FirmwareEntry latestFirmware;
    String firmwarePath;
    Beacon beacon;
    private DownloadManager downloadManager;
    private long downloadId;
    private DownloadCompleteReceiver downloadReceiver;
    private ScanTimeoutTask scanTimeoutTask;
    Uri firmwareUri;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Counts failed uploads that led to a rescan; updateProgress allows three and resets it on the
     * fourth failure, and connectToDevice also zeroes it.
     */
    private int upgradeRetryCount = 0;
    /**
     * Allows exactly one extra scan per connection attempt; connectToDevice clears it and
     * ScanTimeoutTask sets it before rescanning.
     */
    boolean scanRetried;
    /**
     * Cleared by setScanning each time a scan starts and by connectToDevice, and read by
     * ScanTimeoutTask when the scan window ends.
     */
    boolean dfuDeviceFound;

    private final BluetoothGattCallback gattCallback = new FirmwareGattCallback(this);

    private BluetoothAdapter.LeScanCallback scanCallback = new FirmwareLeScanCallback(this);

    /**
     * Runs on the handler 5000 ms after setScanning(true). It always stops the current scan first,
     * then either starts one more scan or reports the end of scanning.
     */
    class ScanTimeoutTask implements Runnable {

        @Override
        public void run() {
            Log.e(TAG, "5s 后停止扫描");
            setScanning(false);
            if (!dfuDeviceFound && !scanRetried) {
                Log.e(TAG, "没有找到 dfu 设备，需要重试");
                scanRetried = true;
                // The new scan posts this same task again, so the second pass ends here with
                // scanRetried already true and takes the else branch.
                setScanning(true);
            } else {
                Log.e(TAG, "搜索完成");
                postProgress(-1007, false);
                Log.e(TAG, "发送SCAN_DFU_FINISH消息");
                handler.sendEmptyMessage(2);
            }
        }
    }


    /**
     * Registered for the whole activity lifetime in registerDownloadReceiver and removed in
     * onDestroy.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_DOWNLOAD_COMPLETE is sent for any finished DownloadManager download, so the
            // id check below is what ties the event to our request.
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // A missing extra yields -1, which never equals an id returned by enqueue.
                long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (completedId == downloadId) {
                    //此处用于更新UI
                    progressDialog.setTitle("下载完成");
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }


    /**
     * Builds one history row; a null version or release note leaves the layout's default text in
     * place.
     */
    private View createHistoryItemView(FirmwareEntry entry) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_firmware_update_history_version, null);
        TextView tvVersion = (TextView) itemView.findViewById(R.id.item_firmware_update_tv_version);
        TextView tvReleaseNote = (TextView) itemView.findViewById(R.id.item_firmware_update_tv_release_note);
        String version = entry.getVersion();
        if (version != null) {
            tvVersion.setText(version);
        }
        String releaseNote = entry.getReleaseNote();
        if (releaseNote != null) {
            tvReleaseNote.setText(releaseNote);
        }
        return itemView;
    }

    /**
     * Walks the advertising records and fills a FirmwareFile according to each record's AD type
     * byte at index 1. Returns null only when the scan record itself is null; an empty or
     * malformed record still gives an empty FirmwareFile.
     */
    FirmwareFile parseScanRecord(byte[] scanRecord) {
        ArrayList<byte[]> records = splitAdvRecords(scanRecord);
        FirmwareFile dfuFirmware = null;
        if (records != null) {
            dfuFirmware = new FirmwareFile();
            for (byte[] record : records) {
                switch (record[1]) {
                    // The AD type values here follow the Bluetooth advertising data format: 0x09
                    // complete local name, 0x16 service data, 0x06 incomplete list of 128-bit
                    // UUIDs, 0x01 flags.
                    case 0x09:
                        dfuFirmware.setName("");
                        break;
                    case 0x16:
                        dfuFirmware.setKind(new FirmwareKind());
                        break;
                    case 0x06:
                        String uuid = null;
                        // An 18-byte record is one length byte, one type byte and sixteen UUID
                        // bytes, so the copy from offset 2 fills uuidBytes exactly; any other
                        // length leaves the path null.
                        if (record.length == 18) {
                            byte[] uuidBytes = new byte[16];
                            System.arraycopy(record, 2, uuidBytes, 0, record.length - 2);
                            uuid = uuidFromBytes(uuidBytes);
                        }
                        dfuFirmware.setPath(uuid);
                        break;
                    case 0x01:
                        dfuFirmware.setIndex(0);
                        break;
                }
            }
        }
        return dfuFirmware;
    }


    /**
     * Same dialog setup as showFailureDialog; the two differ only in the OK listener they attach.
     */
    void showMessage(int messageId) {
        messageDialog.setTitle(R.string.alert_title);
        messageDialog.setMessage(messageId);
        messageDialog.setOkText(R.string.confirm);
        messageDialog.setOkListener(new FinishClickListener(this));
        messageDialog.showWithAnimation();
    }

    /**
     * Wraps the update in a FirmwareStatusTask and hands it to runOnUiThread, which runs it at
     * once when already on the UI thread and otherwise queues it there.
     */
    final void postProgress(final int percentage, final boolean isError) {
        runOnUiThread(new FirmwareStatusTask(this, percentage, isError));
    }

    /**
     * Gets the adapter lazily the first time it is needed, since connectToDevice may not have run
     * yet.
     */
    void setScanning(boolean enable) {
        if (bluetoothAdapter == null) {
            // Initializes Bluetooth adapter.
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        }


        if (enable) {
            Log.e(TAG, getString(R.string.start_scanning));
            if (bluetoothAdapter != null) {
                try {
                    dfuDeviceFound = false;
                    bluetoothAdapter.startLeScan(scanCallback);
                } catch (Exception e) {
                    // A failed start or stop is answered only by cancelling classic discovery if
                    // it is running; the exception itself is otherwise dropped.
                    if (bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                }
            }
            Log.e(TAG, "预计5s后停止扫描");
            // The timeout is posted even when the adapter is null, so ScanTimeoutTask still runs
            // and the flow moves on.
            handler.postDelayed(scanTimeoutTask, 5000);
        } else {
            Log.e(TAG, getString(R.string.stop_scanning));
            if (bluetoothAdapter != null) try {
                bluetoothAdapter.stopLeScan(scanCallback);
            } catch (Exception e) {
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
            }
        }
    }

    /**
     * Splits raw advertising data into length-prefixed records, each kept with its length byte.
     * Example: bytes 02 01 06 03 ... give a first record of length 2, copied as the 3 bytes 02 01
     * 06, and the offset advances to 3.
     */
    private ArrayList<byte[]> splitAdvRecords(byte[] advData) {
        ArrayList<byte[]> advRecords = null;
        if (advData != null) {
            advRecords = new ArrayList<>();
            int offset = 0;
            int advDataLen;
            byte[] temp;
            while (offset < advData.length) {
                advDataLen = advData[offset] & 0xff;

                // A zero length marks the padding at the end of the data, and a length past the
                // remaining bytes would overrun the array, so both end the loop and keep the
                // records found so far.
                if (advDataLen == 0 || advDataLen > advData.length - offset - 1) {
                    break;
                }

                temp = new byte[advDataLen + 1];
                System.arraycopy(advData, offset, temp, 0, advDataLen + 1);
                advRecords.add(temp);
                offset += advDataLen + 1;
            }
        }
        return advRecords;
    }

    private void showFailureDialog(int messageId) {
        messageDialog.setTitle(R.string.alert_title);
        messageDialog.setMessage(messageId);
        messageDialog.setOkText(R.string.confirm);
        messageDialog.setOkListener(new DismissDialogClickListener(this));
        messageDialog.showWithAnimation();
    }

    /**
     * Maps a status code to dialog state. The named DfuService phases and the activity's own codes
     * -1000 to -1007 show indeterminate titles; any other value is an error code when isError is
     * set and a percentage otherwise.
     */
    final void updateProgress(int progress, boolean isError) {
        switch (progress) {
            case DfuService.PROGRESS_CONNECTING:
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle(R.string.dfu_status_connecting);
                break;
            case DfuService.PROGRESS_STARTING:
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle(R.string.dfu_status_starting);
                break;
            case DfuService.PROGRESS_VALIDATING:
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle(R.string.dfu_status_validating);
                break;
            case DfuService.PROGRESS_DISCONNECTING:
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle(R.string.dfu_status_disconnecting);
                break;
            case DfuService.PROGRESS_COMPLETED:
                progressDialog.setTitle(R.string.dfu_status_completed);
                // A new Handler attaches to the calling thread's Looper, so this needs a thread
                // with one, such as the UI thread that postProgress targets.
                new Handler().postDelayed(new UpgradeSuccessTask(this), 200);
                break;
            case -1000:
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle(R.string.preparing);
                break;
            case -1001:
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle(R.string.preparing);
                break;
            case -1002:
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle(R.string.preparing);
                break;
            case -1003:
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle(R.string.preparing);
                break;
            case -1004:
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle(R.string.preparing);
                break;
            case -1005:
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle(R.string.preparing);
                break;
            case -1006:
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle(R.string.preparing);
                break;
            case -1007:
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle(R.string.preparing);
                break;
            default:
                if (isError) {
                    String errorMessage = DfuErrorMessages.getMessage(progress);
                    Logger.log("Upload failed: " + errorMessage + " (" + progress + ")");
                    // Failures 1 to 3 raise the count and rescan; the fourth, found with the count
                    // already at 3, closes the progress dialog, shows the failure dialog and
                    // zeroes the count.
                    if (upgradeRetryCount != 3) {
                        upgradeRetryCount++;
                        //重新搜索设备
                        postProgress(-1005, false);
                        setScanning(true);
                    } else {
                        progressDialog.dismiss();
                        showFailureDialog(R.string.upgrade_failed_message);
                        upgradeRetryCount = 0;
                    }
                } else {
                    // Example: progress 42 without isError switches the bar to determinate, sets
                    // it to 42 and formats the progress string with 42.
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgress(progress);
                    progressDialog.setTitle(getString(R.string.progress, progress));
                }
                break;
        }
    }

    /**
     * Matches the three local broadcast actions that progressReceiver is registered for in
     * onResume.
     */
    private static IntentFilter createDfuIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.midarel.android.broadcast.dfu.BROADCAST_PROGRESS");
        intentFilter.addAction("com.midarel.android.broadcast.dfu.BROADCAST_ERROR");
        intentFilter.addAction("com.midarel.android.broadcast.dfu.BROADCAST_LOG");
        return intentFilter;
    }

    /**
     * Reverses the 16 bytes in place, so the caller's array is changed, then formats the hex as
     * 8-4-4-4-12. The loop runs i from 0 to 7, swapping 8 pairs (0 with 15, 1 with 14, and so on),
     * which turns the little-endian order used in advertising data into display order.
     */
    private String uuidFromBytes(byte[] uuidBytes) {
        String uuid = null;
        if (uuidBytes.length == 16) {
            for (int i = 0; i <= (uuidBytes.length - 1) / 2; i++) {
                byte[] temp = {uuidBytes[i]};
                uuidBytes[i] = uuidBytes[uuidBytes.length - 1 - i];
                uuidBytes[uuidBytes.length - 1 - i] = temp[0];
            }
            String uuidString = bytesToHex(uuidBytes);

            uuid = uuidString.substring(0, 8) + "-" +
                    uuidString.substring(8, 12) + "-" +
                    uuidString.substring(12, 16) + "-" +
                    uuidString.substring(16, 20) + "-" +
                    uuidString.substring(20, 32);

        }
        return uuid;
    }


    // 将字节数组转换为16进制
    private String bytesToHex(byte[] bytes) {
        // Example: byte 0xAB gives v = 171; 171 >>> 4 = 10 picks 'a' and 171 & 0x0F = 11 picks
        // 'b', giving "ab".
        char[] chars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            chars[j * 2] = HEX_CHARS[v >>> 4];
            chars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Order matters: bindViews sets context and handler, which initLookupAndTask and the later
     * tasks depend on.
     */
    private void initialize() {
        beacon = getIntent().getParcelableExtra("extra_name_beacon");
        app = (MidarelConfigApplication) getApplication();
        bindViews();
        initLookupAndTask();
        registerDownloadReceiver();
        // Created once and reused, so setScanning and the handler always post and refer to the
        // same instance.
        scanTimeoutTask = new ScanTimeoutTask();
    }

    private void registerDownloadReceiver() {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadReceiver = new DownloadCompleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * Runs after bindViews because FirmwareClient is given the context that bindViews assigns.
     */
    private void initLookupAndTask() {
        // Instantiate a firmware lookup object
        firmwareLookup = new FirmwareClient(context);

        // Instantiate the task that runs the firmware lookup
        firmwareLookupTask = new FirmwareLookupTask();
    }

    private void bindViews() {
        context = this;

        // Set the back button to finish the activity
        backButton = (ImageView) findViewById(R.id.firmware_iv_back);
        backButton.setOnClickListener(this);

        latestVersionText = (TextView) findViewById(R.id.firmware_update_tv_latest_version);
        modelText = (TextView) findViewById(R.id.firmware_update_tv_model);
        sizeText = (TextView) findViewById(R.id.firmware_update_tv_size);
        releaseNoteText = (TextView) findViewById(R.id.firmware_update_tv_release_note);
        historyLayout = (LinearLayout) findViewById(R.id.firmware_update_ll_history_version);

        downloadAndUpgradeLayout = (RelativeLayout) findViewById(R.id.firmware_ll_download_and_upgrade);
        downloadAndUpgradeLayout.setOnClickListener(this);

        // Instantiate a message dialog to display hints and errors
        messageDialog = new HintDialog(context, false, false);

        // Instantiate a progress dialog for uploading progress
        progressDialog = new UpgradeProgressDialog(context);

        // Instantiate a loading dialog to display the 'loading' status
        loadingDialog = new LoadingDialog(context);

        handler = new FirmwareUpdateHandler(this);
    }

    /**
     * Success is judged only by whether firmware.hex exists after extraction, so any earlier copy
     * is deleted first and cannot pass for a fresh one. The zip name is built from the version
     * exactly as startDownload names its destination.
     */
    final void unzipFirmware() {
        File pathFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String fileName = pathFile.getAbsolutePath() + "/firmware.hex";
        String zipfileName = pathFile.getAbsolutePath() + "/" + latestFirmware.getVersion() + ".zip";
        final File theFile = new File(zipfileName);
        File hexFile = new File(fileName);
        if (hexFile.exists()) {
            hexFile.delete();
        }
        try {
            ZipExtractor.unzip(theFile, pathFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            // A failed unzip may leave a partial hex file; removing it sends the flow to the
            // failure branch below.
            hexFile.delete();
        }
        File firmwareFile = new File(fileName);
        if (firmwareFile.exists()) {
            firmwarePath = fileName;
            firmwareUri = Uri.fromFile(firmwareFile);
            progressDialog.setTitle(getString(R.string.preparing));
            connectToDevice();
        } else {
            Logger.log("解压缩文件失败,升级失败");
            progressDialog.dismiss();
            showFailureDialog(R.string.upgrade_failed_message);
        }
    }

    /**
     * Resets all scan and retry state so that every upgrade starts with one rescan and three
     * upload retries available. Requires beacon and its MAC address to be non-null.
     */
    private void connectToDevice() {
        scanRetried = false;
        dfuDeviceFound = false;
        upgradeRetryCount = 0;
        final BluetoothManager bluetoothManager =
                (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(beacon.getMacAddress());
        Log.e(TAG, "连接 " + device.getAddress());
        postProgress(-1000, false);
        // autoConnect is false, so the connection is tried directly instead of waiting for the
        // device to come into range; the outcome arrives in gattCallback.
        device.connectGatt(this, false, gattCallback);
    }

    /**
     * If several entries are marked latest, the last one fills the header and becomes
     * latestFirmware. If none is, latestFirmware keeps its previous value.
     */
    final void populateVersions() {
        if (firmwareVersions != null) {
            if (firmwareVersions.size() != 0) {
                historyLayout.removeAllViews();
                for (FirmwareEntry entry : firmwareVersions) {
                    if (entry.isLatest()) {
                        if (entry.getVersion() != null) {
                            latestVersionText.setText(entry.getVersion());
                        }
                        if (beacon != null && beacon.getHardwareModelName() != null) {
                            modelText.setText(beacon.getHardwareModelName());
                        }
                        sizeText.setText((double) (entry.getSize() / 1000) + "KB");
                        if (entry.getReleaseNote() != null) {
                            releaseNoteText.setText(entry.getReleaseNote());
                        }
                        latestFirmware = entry;
                    } else {
                        historyLayout.addView(createHistoryItemView(entry));
                    }
                }
                // The removal waits until after the loop because removing from an ArrayList during
                // a for-each would throw ConcurrentModificationException.
                firmwareVersions.remove(latestFirmware);
            }
        }
    }

    /**
     * Does nothing when the entry has no URL. The file goes to the app's external Downloads
     * directory as <version>.zip, where onClick and unzipFirmware look for it.
     */
    private void startDownload() {
        String url = latestFirmware.getUrl();
        if (url != null) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(true);
            request.setVisibleInDownloadsUi(false);
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, latestFirmware.getVersion() + ".zip");
            // The returned id is what DownloadCompleteReceiver compares against.
            downloadId = downloadManager.enqueue(request);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.firmware_iv_back:
                finish();
                break;
            case R.id.firmware_ll_download_and_upgrade:
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                if (beacon != null && beacon.getFirmwareVersion() != null && latestFirmware != null) {
                    String version = latestFirmware.getVersion();
                    if (version != null) {

                        // String.compareTo compares the two version strings character by
                        // character; only a strictly greater latest version starts the upgrade.
                        if (version.compareTo(beacon.getFirmwareVersion()) > 0) {
                            progressDialog.setTitle(getString(R.string.start_download));
                            progressDialog.setTitle(getString(R.string.preparing));
                            progressDialog.setIndeterminate(true);
                            File downloadFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                            String zipfileName = downloadFile.getAbsolutePath() + "/" + latestFirmware.getVersion() + ".zip";
                            File theFile = new File(zipfileName);
                            // A zip already downloaded for this version is reused and no new
                            // download is started.
                            if (theFile.exists()) {
                                progressDialog.setTitle(getString(R.string.preparing));
                                unzipFirmware();
                            } else {
                                startDownload();
                            }
                        } else {
                            progressDialog.dismiss();
                            showFailureDialog(R.string.already_latest);
                        }
                    }
                } else {
                    progressDialog.dismiss();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        initialize();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in initialize, which runs from onCreate.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // Restarts the beacon service that onResume stopped; any exception is only printed so
            // the pause still completes.
            app.startBeaconService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unregister the progress receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        super.onPause();
    }

    private final BroadcastReceiver progressReceiver = new FirmwareProgressReceiver(this);

    @Override
    protected void onResume() {
        // The beacon service stays stopped while this screen is in front and is restarted in
        // onPause.
        app.stopBeaconService();

        // Show the loading progress dialog
        loadingDialog.show();

        // Fetch the firmware version
        new Thread(firmwareLookupTask).start();

        // Re-register the progress receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, createDfuIntentFilter());
        super.onResume();
    }

    // Looks up firmware data for the beacon's hardware model
    class FirmwareLookupTask implements Runnable {
        @Override
        public void run() {
            if (beacon != null && beacon.getHardwareModelName() != null) {
                // Fetch the firmware versions for the beacon type
                firmwareListJson = firmwareLookup.fetchFirmwareList(beacon.getHardwareModelName());
                // The result is left in firmwareListJson and only an empty message goes to the
                // handler, which reads the field on its own thread. With no beacon or model name,
                // nothing is sent at all.
                handler.sendEmptyMessage(0);
            }
        }
    }

}
