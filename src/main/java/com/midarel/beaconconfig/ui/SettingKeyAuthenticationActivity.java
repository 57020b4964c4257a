/*
 * Asks for the key-management password. It finds the password field and sets the title and the
 * Next action, and the handling of the typed text is left to KeyAuthClickListener, which receives
 * this activity.
 */
package com.midarel.beaconconfig.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;

public class SettingKeyAuthenticationActivity extends BaseActivity {
  MidarelConfigApplication application;
  EditText passwordInput;

  private void initKeyViews() {
    this.application = (MidarelConfigApplication) this.getApplication();
    this.passwordInput = (EditText) this.findViewById(R.id.activity_setting_key_authentication_et_enter_password);
    this.titleText.setText(this.getString(R.string.key_management_auth));
    this.functionText.setText(this.getString(R.string.next));
    this.functionText.setOnClickListener(new KeyAuthClickListener(this));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    this.setContentView(R.layout.activity_setting_key_authentication);
    // initKeyViews writes to the inherited titleText and functionText, so it runs after
    // super.onCreate.
    super.onCreate(savedInstanceState);
    this.initKeyViews();
  }
}
