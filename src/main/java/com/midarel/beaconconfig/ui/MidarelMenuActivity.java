/*
 * Menu screen with a back button, the app version and two links. Clicks are routed through onClick
 * by view id. Back closes the screen. The order entry hands a URL from string resources to
 * whatever app handles ACTION_VIEW. The website entry opens WebViewActivity inside the app,
 * passing a title and URL as extras.
 */
package com.midarel.beaconconfig.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midarel.beaconconfig.R;

/**
 * <p>
 * 菜单页面
 * </p>
 * 
 */
public class MidarelMenuActivity extends Activity implements View.OnClickListener {
	/** 返回按钮 */
	private ImageView menuBack;
	/** sensoro版本号 */
	private TextView midarelVersion;
	/** 购买 */
	private TextView menuOrder;
	/** 官网 */
	private TextView menuWebsite;
	/**
	 * Reused on each link click; it holds only the most recent launch intent.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		initLayout();
	}

	private void initLayout() {
		menuBack = (ImageView) findViewById(R.id.image_menu_back);
		menuBack.setOnClickListener(this);
		midarelVersion = (TextView) findViewById(R.id.text_version);
		// The label is the resource header followed by the package versionName, or just the header
		// when no version is found.
		midarelVersion.setText(getString(R.string.midarel_version_head) + getAppVersion(this));

		menuOrder = (TextView) findViewById(R.id.menu_order);
		menuOrder.setOnClickListener(this);
		menuWebsite = (TextView) findViewById(R.id.menu_website);
		menuWebsite.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_menu_back:
			onBackPressed();
			break;
		case R.id.menu_order:
			Uri uri = Uri.parse(getString(R.string.http_www_midarel_com_orders));
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

			break;
		case R.id.menu_website:

			intent = new Intent(this, WebViewActivity.class);
			// The extra keys are spelled exactly as written here, so the receiving screen must
			// read the same strings.
			intent.putExtra("webview_tittle", getString(R.string.midarel_website));
			intent.putExtra("webview_url", getString(R.string.http_www_midarel_com));
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	 /**
	  * Returns the versionName of this app's own package. It returns an empty string when that
	  * name is null or empty, or when the package lookup fails.
	  */
	 public String getAppVersion(Context context){
	        String appVersion = "";
	        try{
	            PackageManager pm = context.getPackageManager();
	            // Flags of 0 request the basic PackageInfo, which already carries versionName.
	            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
	            appVersion = info.versionName;
	            if(appVersion == null || appVersion.length() <= 0){
	                return "";
	            }
	        }catch(PackageManager.NameNotFoundException nnfe){

	        }
	        return appVersion;
	    }
}
