/*
 * Shows the beacons reported by the application's scan service in a list and lets the user search
 * them, pick a sort option, open a beacon's detail screen or start the QR-code scanner. onCreate
 * registers this activity as a scan listener, checks permissions and Bluetooth, builds the views
 * and registers a Bluetooth state receiver. Scan callbacks arrive in onUpdateBeacons and
 * onGoneBeacon, which update the shared beaconItems list on the UI thread and rebroadcast the data
 * under the "update_beacon_action" action. The main list and the search popup's list share one
 * adapter and one list, so search filtering changes what both show. Opening search slides the
 * layout up and stores the title bar height, and dismissing the popup slides it back using that
 * stored height.
 */
package com.midarel.beaconconfig.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.lib.CaptureActivity;
import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.constants.AdvertisingInterval;
import com.midarel.beacon.kit.constants.TransmitPower;
import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;
import com.midarel.beaconconfig.bean.BeaconInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class MainActivity extends Activity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, RadioGroup.OnCheckedChangeListener,
        MidarelConfigApplication.BeaconScanListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    //text views
    private TextView refreshText;
    private TextView qrcodeText;
    private TextView filterText;

    /**
     * Sort choice from the filter popup, set in onCheckedChanged: 0 default, 1 the MM option, 2
     * distance, 3 RSSI, 4 light, 5 battery.
     */
    int filterType;
    private RadioGroup filterGroup;   // filter group
    private PopupWindow filterPopup;
    private View filterView;

    private Context context;
    ListView mainListView;
    private View searchHeaderView;
    private TextView searchHeaderText;

    LinearLayout mainLayout;
    RelativeLayout titleBarLayout;
    /**
     * Written by hideTitleBar and read by showTitleBar, which slides back by this same distance.
     */
    int titleBarHeight;
    /**
     * Top edge of the window's visible frame, refreshed just before search opens.
     */
    int statusBarOffset;

    PopupWindow searchPopup;

    private View searchView;             // 搜索页布局
    private EditText searchEdit;         // 搜索输入
    private TextView searchCancelText;   // 搜索页返回文本
    private TextView searchCloseText;    // 搜索页关闭
    private ListView searchListView;
    private View searchAlphaView;

    // 标题栏视图
    private RelativeLayout titleBar;
    private ImageView menuButton;
    private ImageView refreshButton;
    private ImageView scanCodeButton;
    private TextView filterButton;

    /**
     * Backs both list views through the single adapter. Scan callbacks and UI events both reach
     * it, so it is created as a synchronized list in initViews.
     */
    List<BeaconInfo> beaconItems;
    BeaconListAdapter adapter;

    private boolean bleSupported;
    private boolean bleEnabled;
    BluetoothAdapter bluetoothAdapter;
    private RelativeLayout loadingLayout;

    PopupDialog hintDialog;
    ProgressBar progressBar;
    TextView progressText;

    private Intent aboutIntent;
    MidarelConfigApplication app;
    int lastFirstVisibleItem;
    /**
     * ScanWaitTask reports a failed scan after its 20-second wait only while this is still false.
     */
    boolean beaconFound = false;
    /**
     * Upper-cased search text. It is written only while holding lock, in onTextChanged and
     * clearSearchKeyword.
     */
    String searchKeyword = "";
    boolean scrollingDown;
    Object lock = new Object();
    /**
     * Created with the activity at construction time, registered in registerBluetoothReceiver and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BluetoothStateReceiver(this);

    private View bottomMenuView;
    private PopupWindow bottomMenuPopup;

    /**
     * Turns an advertising-interval constant into its millisecond text, e.g.
     * ADVERTISING_INTERVAL_417_5 gives "417.5". Any constant not listed keeps "N/A". A null
     * argument makes the enum switch throw NullPointerException.
     */
    private String getIntervalLabel(AdvertisingInterval interval) {
        String intervalLabel = "N/A";
        switch (interval) {
            case ADVERTISING_INTERVAL_100:
                intervalLabel = "100";
                break;
            case ADVERTISING_INTERVAL_152_5:
                intervalLabel = "152.5";
                break;
            case ADVERTISING_INTERVAL_211_25:
                intervalLabel = "211.25";
                break;
            case ADVERTISING_INTERVAL_318_75:
                intervalLabel = "318.75";
                break;
            case ADVERTISING_INTERVAL_417_5:
                intervalLabel = "417.5";
                break;
            case ADVERTISING_INTERVAL_546_25:
                intervalLabel = "546.25";
                break;
            case ADVERTISING_INTERVAL_760:
                intervalLabel = "760";
                break;
            case ADVERTISING_INTERVAL_852_5:
                intervalLabel = "852.5";
                break;
            case ADVERTISING_INTERVAL_1022_5:
                intervalLabel = "1022.5";
                break;
            case ADVERTISING_INTERVAL_1285:
                intervalLabel = "1285";
                break;
        }
        return intervalLabel;
    }

    // 请求定位权限
    private void requestLocationPermission() {
        // Runs only when coarse location is not yet granted. If the system says a rationale should
        // be shown, this only logs and no request is made. Otherwise it asks with request code
        // 100, and onRequestPermissionsResult starts the beacon service when that request is
        // granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Log.v(TAG, "Show an expanation to the user *asynchronously*");
            } else {
                Log.v(TAG, "// No explanation needed, we can request the permission.");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        100);
            }
        }
    }

    /**
     * Narrows the shared list in place. It collects every item whose hex ID and serial number both
     * lack the upper-cased key, then removes them. It works on whatever beaconItems holds at the
     * time, so each call filters the already narrowed list. An empty or null key changes nothing.
     */
    private void filterBeacons(String key) {
        if (!TextUtils.isEmpty(key)) {
            // Removals are gathered first and applied in a second loop, because removing from a
            // list while a for-each loop walks it throws ConcurrentModificationException.
            ArrayList<BeaconInfo> filteredItem = new ArrayList<BeaconInfo>();
            for (BeaconInfo info : beaconItems) {
                // Example: key "a1" becomes "A1". An item with ID "00A1FF" is kept even if its
                // serial lacks "A1". An item whose ID and serial both lack it is removed. The
                // stored values are not upper-cased, so they must contain the upper-case text to
                // match.
                if (!info.getIdHex().contains(key.toUpperCase()) && !info.getSerialNumber().contains(key.toUpperCase())) {
                    filteredItem.add(info);
                }
            }
            for (BeaconInfo info : filteredItem) {
                beaconItems.remove(info);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same pattern as the location request, but with request code 101. When the camera is already
     * granted it goes straight to the scanner, and after a grant onRequestPermissionsResult opens
     * it instead.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                Log.v(TAG, "Show an expanation to the user *asynchronously*");
            } else {
                Log.v(TAG, "// No explanation needed, we can request the permission.");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        101);
            }
        } else {
            openScanner();
        }
    }

    /**
     * Slides the main layout up by the title bar's height over 300 ms. The height stored here is
     * reused by showTitleBar for the reverse slide, so it must run first.
     */
    private void hideTitleBar(View v) {
        // Captures the status-bar offset before the search popup is shown over the slid layout.
        updateStatusBarOffset();
        titleBarHeight = titleBarLayout.getHeight();
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -titleBarHeight);
        animation.setDuration(300);
        mainLayout.startAnimation(animation);
        animation.setAnimationListener(new ShowPopupAnimationListener(this));
    }

    /**
     * Must run after context is set in onCreate, because the two menu builders inflate their
     * layouts through context. It must also run before initSearchViews, which attaches the adapter
     * created here.
     */
    private void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.activity_main_rl_title);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        // The loading overlay starts visible. updateLoadingVisibility hides it once the list has
        // items.
        loadingLayout.setVisibility(View.VISIBLE);
        menuButton = (ImageView) findViewById(R.id.midarel_menu);
        menuButton.setOnClickListener(this);
        refreshButton = (ImageView) findViewById(R.id.midarel_refresh);
        refreshButton.setOnClickListener(this);
        scanCodeButton = (ImageView) findViewById(R.id.midarel_scan_code);
        scanCodeButton.setOnClickListener(this);
        filterButton = (TextView) findViewById(R.id.title_tv_filter);
        filterButton.setOnClickListener(this);
        // The bundled icon font renders icon glyphs as text in these TextViews.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        filterButton.setTypeface(iconfont);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.progress_tv);

        // Wrapping makes each single get, add, remove or size call atomic across the scan and UI
        // threads. A loop over the list is not covered as a whole.
        beaconItems = Collections.synchronizedList(new ArrayList<BeaconInfo>());
        adapter = new BeaconListAdapter();

        initFilterMenu();
        initBottomMenu();
    }

    /**
     * Builds, but does not show, a full-width bottom menu popup whose three labels use the icon
     * font.
     */
    private void initBottomMenu() {
        bottomMenuView = LayoutInflater.from(context).inflate(R.layout.popup_window_bottom_menu, null);
        qrcodeText = (TextView) bottomMenuView.findViewById(R.id.popup_window_bottom_menu_tv_qrcode);
        filterText = (TextView) bottomMenuView.findViewById(R.id.popup_window_bottom_menu_tv_filter);
        refreshText = (TextView) bottomMenuView.findViewById(R.id.popup_window_bottom_menu_tv_refresh);
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        qrcodeText.setTypeface(iconfont);
        filterText.setTypeface(iconfont);
        refreshText.setTypeface(iconfont);
        bottomMenuPopup = new PopupWindow(bottomMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomMenuPopup.setOutsideTouchable(true);
        bottomMenuPopup.setFocusable(true);
        bottomMenuPopup.setTouchable(true);
        // A background drawable is set because older PopupWindow versions only dismiss on an
        // outside touch or back key when one is present.
        bottomMenuPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Builds the sort popup. Selecting a radio button calls onCheckedChanged, which records the
     * choice and closes the popup.
     */
    private void initFilterMenu() {
        filterView = LayoutInflater.from(context).inflate(R.layout.popup_window_filter, null);
        filterGroup = (RadioGroup) filterView.findViewById(R.id.filter_rg);
        filterGroup.setOnCheckedChangeListener(this);
        filterPopup = new PopupWindow(filterView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filterPopup.setOutsideTouchable(true);
        filterPopup.setFocusable(true);
        filterPopup.setTouchable(true);
        filterPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    private void registerBluetoothReceiver() {
        // Only adapter on/off transitions reach the receiver.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, filter);
    }

    /**
     * Decides among three outcomes. With no adapter or no BLE support it shows a dialog whose
     * confirm button goes to ExitAppClickListener. With BLE present but turned off it asks the
     * user to enable it. With BLE on it starts scanning and a 20-second failure watchdog.
     */
    private void checkBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                bleSupported = true;
                if (!bluetoothAdapter.isEnabled()) {
                    bleEnabled = false;
                } else {
                    bleEnabled = true;
                }
            } else {
                bleSupported = false;
            }
        } else {
            bleSupported = false;
        }

        if (bleSupported) {
            if (!bleEnabled) {
                showBluetoothDialog();
            } else {
                // Any exception from starting the service is only printed. The watchdog thread
                // still starts, so a failed start shows up later as the scan-failed message.
                try {
                    app.startBeaconService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The wait runs on a separate thread so that sleeping for 20 seconds does not
                // block the UI thread.
                new Thread(new ScanWaitTask()).start();
            }
        } else {
            PopupDialog dialog = new PopupDialog(this, false, false);
            dialog.setTitle(R.string.alert_title);
            dialog.setContentText(R.string.system_low);
            dialog.setConfirmText(R.string.confirm);
            dialog.setConfirmListener(new ExitAppClickListener(this));
            dialog.showDialog();
        }
    }

    /**
     * Kept in hintDialog. Confirming goes to EnableBluetoothClickListener and cancelling goes to
     * DismissAndExitClickListener.
     */
    private void showBluetoothDialog() {
        // Ask the user to enable bluetooth
        hintDialog = new PopupDialog(this, false);
        hintDialog.setTitle(R.string.alert_title);
        hintDialog.setContentText(R.string.ble_hint);
        hintDialog.setConfirmText(R.string.ble_open);
        hintDialog.setConfirmListener(new EnableBluetoothClickListener(this));
        hintDialog.setCancelText(R.string.exit);
        hintDialog.setCancelListener(new DismissAndExitClickListener(this));
        hintDialog.showDialog();
    }

    /***
     * opens the QR code scanner
     */
    private void openScanner() {
        // Launched with startActivity rather than startActivityForResult, so no scan result comes
        // back to this activity through onActivityResult.
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        intent.putExtra("ZXING_REQUEST_CODE", 100);
        startActivity(intent);
    }

    /**
     * An empty or null list shows the overlay, and a non-empty one hides it. The visibility is
     * changed only when it differs. isShown is also false when an ancestor is hidden.
     */
    final void updateLoadingVisibility() {
        boolean visible = loadingLayout.isShown();
        if (beaconItems == null || beaconItems.size() == 0) {
            if (!visible) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (visible) {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops scanning, swaps the spinner for the "can't find beacon" text and makes that text
     * tappable, so a tap goes to StartScanClickListener.
     */
    final void showScanFailed() {
        app.stopBeaconService();
        progressBar.setVisibility(View.GONE);
        progressText.setText(getString(R.string.cant_find_beacon));
        progressText.setOnClickListener(new StartScanClickListener(this));
    }

    private void clearSearchKeyword() {
        // Uses the same lock as onTextChanged so that the keyword is not reset in the middle of a
        // filter pass.
        synchronized (lock) {
            searchKeyword = "";
        }
    }

    /************************** 搜索 *******************************/

    @SuppressWarnings("deprecation")
    private void initSearchViews() {
        // Set again here, even though onCreate already did it, because the inflations below use
        // context.
        context = this;
        // main listview
        mainListView = (ListView) findViewById(R.id.main_lv);
        // lastFirstVisibleItem and scrollingDown appear to belong to this scroll listener, which
        // is constructed with the activity.
        mainListView.setOnScrollListener(new ListScrollListener(this));
        searchHeaderView = LayoutInflater.from(context).inflate(R.layout.header_listview_search, null);
        // The header must be added before setAdapter on older ListView versions. It occupies
        // position 0, which is why onItemClick subtracts one for the main list.
        mainListView.addHeaderView(searchHeaderView);
        mainListView.setAdapter(adapter);
        mainListView.setOnItemClickListener(this);
        searchHeaderText = (TextView) searchHeaderView.findViewById(R.id.search_tv);
        searchHeaderText.setOnClickListener(this);
        mainLayout = (LinearLayout) findViewById(R.id.main);
        titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar_layout);
        // search popup window
        searchView = LayoutInflater.from(context).inflate(R.layout.popup_window_search, null);
        searchEdit = (EditText) searchView.findViewById(R.id.popup_window_et_search);
        searchEdit.setFocusable(true);
        searchEdit.addTextChangedListener(this);
        searchCancelText = (TextView) searchView.findViewById(R.id.popup_window_tv_cancel);
        searchCancelText.setOnClickListener(this);
        searchCloseText = (TextView) searchView.findViewById(R.id.popup_window_tv_close);
        searchCloseText.setOnClickListener(this);
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        searchCloseText.setTypeface(iconfont);
        searchListView = (ListView) searchView.findViewById(R.id.popup_window_lv);
        // Same adapter as the main list, so search results are the filtered beaconItems itself.
        searchListView.setAdapter(this.adapter);
        searchListView.setOnItemClickListener(this);
        searchAlphaView = searchView.findViewById(R.id.popup_window_v_alpha);
        // Semi-transparent black over the page. It is visible while the search text is empty, and
        // tapping it dismisses the search.
        searchAlphaView.setBackgroundColor(0x80000000);
        searchAlphaView.setOnClickListener(this);
        searchPopup = new PopupWindow(searchView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        searchPopup.setFocusable(true);
        searchPopup.setOutsideTouchable(true);
        searchPopup.setTouchable(true);
        searchPopup.setBackgroundDrawable(new BitmapDrawable());
        // Every dismissal of the popup therefore runs onDismiss and then showTitleBar.
        searchPopup.setOnDismissListener(this);
    }

    /**
     * rect.top is the top of the visible area, for example the status bar height when one is shown
     * and 0 in full screen.
     */
    private void updateStatusBarOffset() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        statusBarOffset = rect.top;
    }

    /**
     * A new Timer runs ShowKeyboardTask at once on the timer's own background thread, not on the
     * UI thread.
     */
    final void scheduleShowKeyboard() {
        Timer timer = new Timer();
        timer.schedule(new ShowKeyboardTask(this), 0);
    }

    /**
     * The guard makes repeated cancel or dim taps harmless. Dismissing triggers onDismiss, which
     * restores the title bar.
     */
    private void dismissSearch() {
        if (searchPopup != null && searchPopup.isShowing()) {
            searchPopup.dismiss();
        }
    }

    /**
     * Reverses hideTitleBar. It clears the keyword and the search field, resets padding and slides
     * from -titleBarHeight back to 0 over 300 ms. Clearing the field triggers onTextChanged with
     * empty text, which shows the dim view again. It relies on hideTitleBar having stored
     * titleBarHeight first.
     */
    private void showTitleBar() {
        clearSearchKeyword();
        searchEdit.setText("");
        titleBarLayout.setPadding(0, 0, 0, 0);
        titleBarLayout.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, -titleBarHeight, 0);
        animation.setDuration(300);
        mainLayout.startAnimation(animation);
        animation.setAnimationListener(new ResetAnimationListener(this));
    }

    /**
     * Plays the shake animation from resources on the given view.
     */
    void shakeView(View view) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
        view.startAnimation(animation);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected void onDestroy() {
        // Unregisters the Bluetooth state receiver and the scan listener registered in onCreate.
        unregisterReceiver(bluetoothStateReceiver);
        app.removeScanListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // After the activity finishes, System.exit ends the whole process.
        super.onBackPressed();
        System.exit(0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked ID rather than the checkedId argument. An ID not listed leaves
        // filterType unchanged.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.filter_rb_default:
                filterType = 0;
                break;
            case R.id.filter_rb_MM:
                filterType = 1;
                break;
            case R.id.filter_rb_distance:
                filterType = 2;
                break;
            case R.id.filter_rb_rssi:
                filterType = 3;
                break;
            case R.id.filter_rb_light:
                filterType = 4;
                break;
            case R.id.filter_rb_battery:
                filterType = 5;
                break;
        }
        // The popup closes on each selection, so one tap both picks the option and dismisses it.
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler for the title-bar buttons, the search header and the three search-popup
        // controls, dispatched by view ID.
        switch (v.getId()) {
            case R.id.midarel_menu:
                aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.midarel_scan_code:
                requestCameraPermission();
                break;
            case R.id.midarel_refresh:
                // clean the list
                if (adapter != null && beaconItems != null && beaconItems.size() != 0) {
                    beaconItems.clear();
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.title_tv_filter:
                if (filterPopup != null && !filterPopup.isShowing()) {
                    filterPopup.showAsDropDown(filterButton);
                }
                break;
            case R.id.search_tv:
                hideTitleBar(v);
                break;
            // Clears the text and keyword but keeps the search popup open.
            case R.id.popup_window_tv_close:
                searchEdit.setText("");
                clearSearchKeyword();
                break;
            case R.id.popup_window_tv_cancel:
                dismissSearch();
                break;
            case R.id.popup_window_v_alpha:
                dismissSearch();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        context = this;
        app = (MidarelConfigApplication) getApplication();
        app.addScanListener(this);
        requestLocationPermission();
        checkBluetooth();
        initViews();
        initSearchViews();
        registerBluetoothReceiver();
    }

    /**
     * Any dismissal of the search popup, whether by cancel, tapping the dim view or touching
     * outside, brings the title bar back through showTitleBar.
     */
    @Override
    public void onDismiss() {
        showTitleBar();
    }

    @Override
    public void onGoneBeacon(Beacon beacon) {
        // Marks the first entry with the same serial, compared case-insensitively, as selected.
        // The adapter and onItemClick treat a selected entry as having RSSI 0, which shows the
        // lowest signal icon. Entries whose beacon is null are skipped.
        for (int i = 0; i < beaconItems.size(); i++) {
            Beacon b = beaconItems.get(i).getBeacon();
            if (b != null && beacon.getSerialNumber().equalsIgnoreCase(b.getSerialNumber())) {
                beaconItems.get(i).setSelected(true);
                break;
            }
        }
        Intent intent = new Intent();
        intent.setAction("update_beacon_action");
        // Beacon is Parcelable, as the parcelable array-list extra in onUpdateBeacons requires, so
        // it can travel in this broadcast.
        intent.putExtra("ON_GONE_BEACON", beacon);
        sendBroadcast(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> itemView, View view, int position, long id) {
        Beacon beacon;
        switch (itemView.getId()) {
            case R.id.main_lv:
                // Position 0 in the main list is the search header, so tapping it opens search
                // just as tapping its text does.
                if (position == 0) {
                    hideTitleBar(itemView);
                } else {
                    // Subtracts one for the header. For example, row position 3 is beaconItems
                    // index 2.
                    BeaconInfo beaconInfo = beaconItems.get(position - 1);
                    beacon = beaconInfo.getBeacon();
                    Intent intent = new Intent(this, BeaconDetailActivity.class);
                    intent.putExtra("extra_name_beacon", beacon);
                    // A beacon marked gone passes RSSI 0 instead of its last reading.
                    if (beaconInfo.isSelected()) {
                        intent.putExtra("extra_name_rssi", 0);
                    } else {
                        intent.putExtra("extra_name_rssi", beacon.getRssi());
                    }
                    startActivity(intent);
                }
                break;
            case R.id.popup_window_lv:
                // The popup list has no header, so its positions index beaconItems directly.
                BeaconInfo beaconInfo = beaconItems.get(position);
                beacon = beaconInfo.getBeacon();
                Intent intent = new Intent(this, BeaconDetailActivity.class);
                intent.putExtra("extra_name_beacon", beacon);
                if (beaconInfo.isSelected()) {
                    intent.putExtra("extra_name_rssi", 0);
                } else {
                    intent.putExtra("extra_name_rssi", beacon.getRssi());
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onNewBeacon(Beacon nb) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.b.a.b.a(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 100 and 101 match requestLocationPermission and requestCameraPermission. A
        // cancelled request delivers empty arrays, which the length check treats as a denial.
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(TAG, "permission was granted");
                    // Starts the service here as well, because checkBluetooth may already have run
                    // without location access.
                    app.startBeaconService();
                } else {
                    Log.v(TAG, "permission denied");
                }
                return;
            }
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(TAG, "permission was granted");
                    openScanner();
                } else {
                    Log.v(TAG, "permission denied");
                    // A denied camera request shows an explanatory dialog, and its button goes to
                    // PermissionDialogDismissListener.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name)
                            .setMessage(R.string.camera_permission_error)
                            .setPositiveButton(R.string.confirm, new PermissionDialogDismissListener(this));
                    builder.show();
                }
                return;
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.b.a.b.b(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text shows the dim overlay and hides the results list. Any other text stores the
        // upper-cased keyword and filters the shared list while holding lock, so "ab" becomes "AB"
        // before matching.
        if (s.toString().equals("")) {
            searchAlphaView.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
        } else {
            searchAlphaView.setVisibility(View.GONE);
            searchListView.setVisibility(View.VISIBLE);
            synchronized (lock) {
                searchKeyword = s.toString().toUpperCase();
                filterBeacons(searchKeyword);
            }
        }
    }

    @Override
    public void onUpdateBeacons(ArrayList<Beacon> beacons) {
        // 刷新列表
        runOnUiThread(new BeaconListUpdater(this, beacons));
        try {
            Intent intent = new Intent();
            intent.setAction("update_beacon_action");
            // Passes the same scan batch on to any receiver of "update_beacon_action". Errors
            // while building or sending it are only printed.
            intent.putParcelableArrayListExtra("update_beacons", beacons);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over beaconItems shared by the main and search lists. It reads the list live on each
     * call, so changes show after notifyDataSetChanged.
     */
    class BeaconListAdapter extends BaseAdapter {

        /**
         * Hold the values of the most recently bound row, overwritten on each getView call.
         */
        private int rssi;
        private String serialNumber;

        /**
         * Maps RSSI in dBm to one of six icons. 0 (a gone beacon) gives icon 1. Below -100 gives
         * icon 2, -100 to -86 gives icon 3, -85 to -71 gives icon 4 and -70 to -61 gives icon 5.
         * Anything from -60 upward, except 0, gives icon 6. Example: -90 gives icon 3.
         */
        private void setRssiIcon(int rssi, BeaconViewHolder viewHolder) {
            if (rssi == 0) {
                viewHolder.rssiIcon.setImageResource(R.drawable.icon_rssi1);
            } else if (rssi < -100) {
                viewHolder.rssiIcon.setImageResource(R.drawable.icon_rssi2);
            } else if (rssi < -85) {
                viewHolder.rssiIcon.setImageResource(R.drawable.icon_rssi3);
            } else if (rssi < -70) {
                viewHolder.rssiIcon.setImageResource(R.drawable.icon_rssi4);
            } else if (rssi < -60) {
                viewHolder.rssiIcon.setImageResource(R.drawable.icon_rssi5);
            } else {
                viewHolder.rssiIcon.setImageResource(R.drawable.icon_rssi6);
            }
        }

        @Override
        public int getCount() {
            return beaconItems.size();
        }

        @Override
        public Object getItem(int position) {
            return beaconItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports ID 0, so row IDs carry no meaning for either list.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new holder is built each call. It is replaced by the cached one when the row view
            // is being reused.
            BeaconViewHolder viewHolder = new BeaconViewHolder();

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.beacon_list_item, parent, false);

                viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.beacon_list_item_root);
                viewHolder.rssiIcon = (ImageView) convertView.findViewById(R.id.List_rssi);
                viewHolder.majorText = (TextView) convertView.findViewById(R.id.text_list_major);
                viewHolder.minorText = (TextView) convertView.findViewById(R.id.text_list_minor);
                viewHolder.modelText = (TextView) convertView.findViewById(R.id.text_list_model);
                viewHolder.idText = (TextView) convertView.findViewById(R.id.text_list_id);
                viewHolder.firmwareText = (TextView) convertView.findViewById(R.id.item_beacon_list_firmware);
                viewHolder.batteryBar = (ProgressBar) convertView.findViewById(R.id.item_beacon_list_pb_battery);
                viewHolder.distanceText = (TextView) convertView.findViewById(R.id.item_beacon_list_tv_distance);
                viewHolder.advText = (TextView) convertView.findViewById(R.id.item_beacon_list_tv_adv);
                viewHolder.msText = (TextView) convertView.findViewById(R.id.item_main_tv_ms);
                viewHolder.txText = (TextView) convertView.findViewById(R.id.item_beacon_list_tv_tx);
                viewHolder.dbmText = (TextView) convertView.findViewById(R.id.item_main_tv_dbm);
                viewHolder.txLayout = (RelativeLayout) convertView.findViewById(R.id.item_beacon_list_ll_adv_tx);
                viewHolder.iBeaconIcon = (ImageView) convertView.findViewById(R.id.item_main_iv_ibeacon);
                viewHolder.eddystoneIcon = (ImageView) convertView.findViewById(R.id.item_main_iv_eddystone);
                viewHolder.sensorIcon = (ImageView) convertView.findViewById(R.id.item_main_iv_sensor);
                // Caching the holder in the tag avoids repeating the findViewById lookups when the
                // view is recycled.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BeaconViewHolder) convertView.getTag();
            }

            // load beacon data
            BeaconInfo beaconInfo = beaconItems.get(position);
            Beacon beacon = null;
            if (beaconInfo != null) {
                beacon = beaconInfo.getBeacon();
            }

            if (beacon != null) {
                if (beaconInfo.isSelected()) {
                    rssi = 0;
                } else {
                    rssi = beacon.getRssi();
                }

                setRssiIcon(rssi, viewHolder);

                // text status
                serialNumber = beacon.getSerialNumber();

                if (beacon.getMajor() == null) {
                    viewHolder.majorText.setText(getString(R.string.n_a));
                } else {
                    // Formats as four upper-case hex digits, e.g. 258 becomes "0x0102". Null major
                    // or minor values show the N/A string.
                    viewHolder.majorText.setText(String.format("0x%04X", beacon.getMajor()));
                }
                if (beacon.getMinor() == null) {
                    viewHolder.minorText.setText(getString(R.string.n_a));
                } else {
                    viewHolder.minorText.setText(String.format("0x%04X", beacon.getMinor()));
                }
                viewHolder.idText.setText(serialNumber);
                String model = beacon.getHardwareModelName();
                String firmware = beacon.getFirmwareVersion();
                viewHolder.modelText.setText(model);
                viewHolder.firmwareText.setText(firmware);
                // A plain string comparison: "3.0" and "3.1" pass, "2.9" fails, and "10.0" also
                // fails because '1' sorts before '3'. Passing versions show interval and power
                // with their unit labels. Others show N/A and hide the units.
                if (firmware.compareTo("3.0") >= 0) {
                    viewHolder.advText.setText("" + getIntervalLabel(beacon.getAdvertisingInterval()));
                    if (model.equals("C0")) {
                        // isMicroTX can return null, so only an explicit true adds the micro
                        // prefix. It is consulted only for model "C0".
                        Boolean isMicroTx = TransmitPower.isMicroTX(beacon.getTransmitPower(), model);
                        if (isMicroTx != null && isMicroTx) {
                            viewHolder.txText.setText(getString(R.string.micro) + " " + TransmitPower.getTransmitPowerValue(beacon.getTransmitPower(), beacon.getHardwareModelName()));
                        } else {
                            viewHolder.txText.setText("" + TransmitPower.getTransmitPowerValue(beacon.getTransmitPower(), beacon.getHardwareModelName()));
                        }
                    } else {
                        viewHolder.txText.setText("" + TransmitPower.getTransmitPowerValue(beacon.getTransmitPower(), beacon.getHardwareModelName()));
                    }
                    viewHolder.msText.setVisibility(View.VISIBLE);
                    viewHolder.dbmText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.advText.setText(getString(R.string.n_a));
                    viewHolder.msText.setVisibility(View.GONE);
                    viewHolder.txText.setText(getString(R.string.n_a));
                    viewHolder.dbmText.setVisibility(View.GONE);
                }

                // loading battery bar
                viewHolder.batteryBar.setProgress(beacon.getBatteryLevel());
                // loading distance
                if (beacon.getAccuracy() != -1) {
                    viewHolder.distanceText.setText(String.format("%.2f", beacon.getAccuracy()));
                } else {
                    viewHolder.distanceText.setText(getString(R.string.n_a));
                }

                if (beacon.getMacAddress().equals("00:00:5E:00:53:01")) {
                    Log.v("", "");
                }

                if (beacon.isIBeaconEnabled()) {
                    viewHolder.iBeaconIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.iBeaconIcon.setVisibility(View.GONE);
                }

                if (beacon.isEddystoneEnabled()) {
                    viewHolder.eddystoneIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.eddystoneIcon.setVisibility(View.GONE);
                }

                // The sensor icon is hidden only when temperature and light are both null and the
                // moving state is DISABLED. Any one sensor value shows it.
                if (beacon.getTemperature() == null && beacon.getLight() == null && beacon.getMovingState() == Beacon.MovingState.DISABLED) {
                    viewHolder.sensorIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.sensorIcon.setVisibility(View.VISIBLE);
                }

            }
            // Records which beacon the row shows, or null when it has none.
            viewHolder.serialText = beacon != null ? beacon.getSerialNumber() : null;

            return convertView;
        }  // getView

    }  // class

    /**
     * Holds the row widgets found once per inflated row, plus the serial of the beacon currently
     * bound.
     */
    class BeaconViewHolder {
        LinearLayout rootLayout;

        ImageView rssiIcon;
        TextView majorText;
        TextView minorText;
        TextView modelText;
        TextView idText;
        String serialText;
        TextView firmwareText;
        ProgressBar batteryBar;
        TextView distanceText;
        TextView advText;
        TextView msText;
        TextView txText;
        TextView dbmText;
        RelativeLayout txLayout;
        ImageView iBeaconIcon;
        ImageView eddystoneIcon;
        ImageView sensorIcon;
    }


    /**
     * Sleeps 20 seconds on its own thread, then posts ScanFailedRunnable to the UI thread only if
     * beaconFound is still false. An interrupt cuts the wait short but still falls through to the
     * check.
     */
    class ScanWaitTask implements Runnable {
        /**
         * The enclosing activity, kept as the task's own reference.
         */
        final MainActivity mainActivity = MainActivity.this;

        @Override
        public void run() {
            try {
                Thread.sleep(20 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!beaconFound) {
                // The runnable is constructed with this task, and it runs on the UI thread because
                // it changes views.
                runOnUiThread(new ScanFailedRunnable(this));
            }
        }
    }

}
