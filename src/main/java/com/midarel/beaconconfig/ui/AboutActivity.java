/*
 * Builds the about screen: it shows the installed version name, opens web pages for orders, news,
 * apps and SDK docs, and sends key setup to either password creation or authentication depending
 * on whether a password is stored. Update checks go through FirmwareClient with an
 * AboutUpdateCallback, once in the background at creation and again when the update row is tapped.
 * versionInfo is set only by parseVersionCode from versionJson, so that must run before
 * showUpgradeDialog or getApkName, which read it.
 */
package com.midarel.beaconconfig.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midarel.appupdate.VersionInfo;
import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;
import com.midarel.beaconconfig.b.FirmwareClient;
import com.midarel.ui.badge.BadgeView;

public class AboutActivity extends Activity implements View.OnClickListener {
	private TextView versionText;
	private RelativeLayout orderMenu;
	private RelativeLayout settingKeyMenu;
	private ImageView backButton;
	private RelativeLayout newsMenu;
	private RelativeLayout otherAppMenu;
	private RelativeLayout sdkDocMenu;
	private RelativeLayout checkUpdateMenu;
	private Intent intent;

	private MidarelConfigApplication app;

	BadgeView badge;

	Context context;
	String versionJson;
	VersionInfo versionInfo;

	/**
	 * Every lookup here needs the activity_about layout, which onCreate sets first; context is
	 * kept because the upgrade dialog is built from it.
	 */
	private void initViews() {
		context = this;
		app = (MidarelConfigApplication) getApplication();

		backButton = (ImageView) findViewById(R.id.image_menu_back);
		backButton.setOnClickListener(this);
		versionText = (TextView) findViewById(R.id.text_version);
		// Shows the header string and the version name with a space between them, for example
		// "Version 1.2.0"; an unknown version leaves only the header and the space.
		versionText.setText(getString(R.string.midarel_version_head) + " "
				+ getVersionName(this));
		orderMenu = (RelativeLayout) findViewById(R.id.menu_order);
		orderMenu.setOnClickListener(this);

		settingKeyMenu = (RelativeLayout) findViewById(R.id.menu_setting_key);
		settingKeyMenu.setOnClickListener(this);

		newsMenu = (RelativeLayout) findViewById(R.id.about_rl_news);
		newsMenu.setOnClickListener(this);

		otherAppMenu = (RelativeLayout) findViewById(R.id.about_rl_other_app);
		otherAppMenu.setOnClickListener(this);

		sdkDocMenu = (RelativeLayout) findViewById(R.id.about_rl_sdk_doc);
		sdkDocMenu.setOnClickListener(this);

		checkUpdateMenu = (RelativeLayout) findViewById(R.id.about_rl_check_update);
		checkUpdateMenu.setOnClickListener(this);

		// Attaches a "New" badge to the update row; position 2 is passed to BadgeView as is.
		badge = new BadgeView(this, checkUpdateMenu);
		badge.setText("New");
		badge.setBadgePosition(2);
	}

	/**
	 * The flag goes to AboutUpdateCallback: true for the automatic check from onCreate, false when
	 * the user taps the update row.
	 */
	private void checkUpdate(boolean hasBackgroundCheck) {
		FirmwareClient client = new FirmwareClient(AboutActivity.this);
		client.checkLatestVersion(new AboutUpdateCallback(this, hasBackgroundCheck));
	}

	private void startUpdateCheck() {

		context = this;
		checkUpdate(true);
	}

	/**
	 * Parses versionJson with Gson into versionInfo and returns its version code; versionJson must
	 * already hold the JSON when this is called.
	 */
	final int parseVersionCode() {

		Gson gson = new Gson();
		versionInfo = gson.fromJson(versionJson, VersionInfo.class);
		return versionInfo.getVersionCode();

	}

	/**
	 * Returns the installed package's version code, or 0 when the package lookup throws.
	 */
	final int getAppVersionCode() {
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		int versionCode = 0;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * The message is the locale-specific release note; the buttons hand off to
	 * AboutUpgradeListener and AboutCancelListener.
	 */
	final void showUpgradeDialog() {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(getResources().getString(R.string.upgrade))
				.setMessage(getReleaseNote())
				.setPositiveButton(getResources().getString(R.string.upgrade_in_background),
				        new AboutUpgradeListener(this))
				.setNegativeButton(getResources().getString(R.string.cancel), new AboutCancelListener(this)).create();
        dialog.show();
	}

	/**
	 * With version "2.1" and code 15 the result is "Yunzi_v2.1.apk(15)".
	 */
	final String getApkName() {
		return "Yunzi_v" + versionInfo.getVersion() + ".apk" + "(" + versionInfo.getVersionCode() + ")";
	}

	/**
	 * A device locale with country "CN" gets the Chinese note, any other country the default note;
	 * a missing note gives an empty string.
	 */
	private String getReleaseNote() {
		StringBuilder versionNote = new StringBuilder();
		String country = getResources().getConfiguration().locale.getCountry();
		if (country.equals("CN")) {
			if (versionInfo.getReleaseNoteCN() != null) {
				versionNote.append(versionInfo.getReleaseNoteCN());
			}
		} else {
			if (versionInfo.getReleaseNote() != null) {
				versionNote.append(versionInfo.getReleaseNote());
			}
		}
		return versionNote.toString();
	}

	/**
	 * Returns "" when the version name is null or empty, or when the package lookup fails.
	 */
	public String getVersionName(Context context) {
		String versionName = "";
		try {

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			versionName = packageInfo.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (NameNotFoundException e) {
		}
		return versionName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_menu_back:
				onBackPressed();
				break;
			case R.id.menu_order:
				// Web links open through ACTION_VIEW in whatever app handles the address.
				Uri orderUri = Uri.parse(this.getString(R.string.http_www_midarel_com_orders));
				intent = new Intent(Intent.ACTION_VIEW, orderUri);
				startActivity(intent);
				break;

			case R.id.about_rl_news:
				Uri newsUri = Uri.parse("http://www.vendor.example");
				intent = new Intent(Intent.ACTION_VIEW, newsUri);
				startActivity(intent);
				break;

			case R.id.about_rl_other_app:
				Uri otherAppUri = Uri.parse("http://www.vendor.example/download");
				intent = new Intent(Intent.ACTION_VIEW, otherAppUri);
				startActivity(intent);
				break;

			case R.id.about_rl_sdk_doc:
				Uri sdkDocUri = Uri.parse("http://www.vendor.example/developer#android");
				intent = new Intent(Intent.ACTION_VIEW, sdkDocUri);
				startActivity(intent);
				break;

			// No stored password means none has been set yet, so the user creates one; otherwise
			// they must authenticate first. This local intent hides the field of the same name.
			case R.id.menu_setting_key:
				String password = app.settingsPrefs.getString("KEY_PASSWORD", null);
				Intent intent = new Intent();
				if (password == null) {
					intent.setClass(this, SettingKeyPasswordActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(this, SettingKeyAuthenticationActivity.class);
					startActivity(intent);
				}
				break;
			// A tapped check passes false, unlike the automatic one started in onCreate.
			case R.id.about_rl_check_update:
				checkUpdate(false);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
		// The automatic check runs each time the activity is created.
		startUpdateCheck();
	}


}
