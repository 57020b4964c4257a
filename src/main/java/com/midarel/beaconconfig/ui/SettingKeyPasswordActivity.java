/*
 * Lets the user choose the key-management password using two fields. The Next action is bound to
 * KeyPasswordSaveListener, which receives this activity, and savePassword writes the chosen value
 * into the application's settingsPrefs.
 */
package com.midarel.beaconconfig.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;
import com.midarel.beaconconfig.c.CryptoUtils;

public class SettingKeyPasswordActivity extends BaseActivity {
  private MidarelConfigApplication application;
  EditText passwordInput;
  EditText confirmInput;

  final void savePassword(String password) {
    // The value returned by CryptoUtils.sha1 is stored under KEY_PASSWORD in place of the typed
    // text. commit writes synchronously and replaces any earlier value.
    String hashed = CryptoUtils.sha1(password);
    SharedPreferences.Editor editor = this.application.settingsPrefs.edit();
    editor.putString("KEY_PASSWORD", hashed);
    editor.commit();
  }

  private void initKeyViews() {
    this.application = (MidarelConfigApplication) this.getApplication();
    this.passwordInput = (EditText) this.findViewById(R.id.activity_setting_key_password_et_enter_password);
    this.confirmInput = (EditText) this.findViewById(R.id.activity_setting_key_password_et_confirm_password);
    this.titleText.setText(this.getString(R.string.setting_password));
    this.functionText.setText(this.getString(R.string.next));
    this.functionText.setOnClickListener(new KeyPasswordSaveListener(this));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    this.setContentView(R.layout.activity_setting_key_password);
    super.onCreate(savedInstanceState);
    this.initKeyViews();
  }
}
