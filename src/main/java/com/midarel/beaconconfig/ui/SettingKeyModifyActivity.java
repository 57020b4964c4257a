/*
 * Edits the tag and secret of a new or existing SecureKey before it is saved. The key arrives as
 * the KEY_MODIFY extra, and edit mode is set only when START_WAY equals MODIFY. validateKey checks
 * the secret's shape and expiry and, for a valid 90-character secret, fills pendingKey, which
 * isSecretUnique later reads. The tag and secret checks both compare against every key loaded from
 * secureKeyDao. The save action is bound to KeySaveClickListener, which receives this activity.
 */
package com.midarel.beaconconfig.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;
import com.midarel.beaconconfig.c.AesCrypto;
import com.midarel.beaconconfig.db.SecureKey;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class SettingKeyModifyActivity extends BaseActivity {
  MidarelConfigApplication application;
  SecureKey keyToModify;
  boolean isModify;
  EditText tagInput;
  EditText secretInput;
  SecureKey pendingKey;

  // returns 0 when valid, 1 when malformed, 2 when expired
  final int validateKey(String secret) {
    // The result starts as malformed. Empty input, a length other than 40 or 90, non-hex
    // 40-character text and a 90-character text whose decryption returns null all return 1.
    int result = 1;
    if (!TextUtils.isEmpty(secret)) {
      int length = secret.length();
      if (length == 40) {
        if (this.isHexKey(secret)) {
          result = 0;
        }
      } else if (length == 90) {
        // The two leading characters are skipped, the rest is decrypted, and the text from index
        // 40 gives the expiry in seconds, compared in milliseconds as in
        // SettingKeyActivity.isExpired.
        String decrypted = AesCrypto.decrypt(secret.substring(2, length), "password");
        if (decrypted != null) {
          int expireSeconds = Integer.parseInt(decrypted.substring(40, decrypted.length()), 16);
          if (System.currentTimeMillis() > (long) expireSeconds * 1000L) {
            result = 2;
          } else {
            // Only an unexpired 90-character key sets pendingKey. Its id is characters 28 to 31 of
            // the decrypted text, the same span that isSecretUnique takes from a raw 40-character
            // key.
            this.pendingKey = new SecureKey();
            this.pendingKey.setId(decrypted.substring(28, 32));
            this.pendingKey.setSecret(secret);
            result = 0;
          }
        }
      }
    }

    return result;
  }

  private void initKeyViews() {
    this.application = (MidarelConfigApplication) this.getApplication();
    this.keyToModify = (SecureKey) this.getIntent().getSerializableExtra("KEY_MODIFY");
    String startWay = this.getIntent().getStringExtra("START_WAY");
    if (startWay != null && startWay.equals("MODIFY")) {
      this.isModify = true;
    }

    this.tagInput = (EditText) this.findViewById(R.id.activity_setting_key_modify_et_tag);
    this.secretInput = (EditText) this.findViewById(R.id.activity_setting_key_modify_et_secret);
    // With no KEY_MODIFY extra both fields start empty, and null tag or secret values are likewise
    // left unset.
    if (this.keyToModify != null) {
      if (this.keyToModify.getTag() != null) {
        this.tagInput.setText(this.keyToModify.getTag());
      }

      if (this.keyToModify.getSecret() != null) {
        this.secretInput.setText(this.keyToModify.getSecret());
      }
    }

    this.titleText.setText(this.getString(R.string.add_or_modify));
    this.functionText.setText(this.getString(R.string.text_save));
    this.functionText.setOnClickListener(new KeySaveClickListener(this));
  }

  final boolean isTagUnique(String tag) {
    List keyList = this.application.secureKeyDao.loadAll();
    if (keyList != null && keyList.size() != 0) {
      Iterator iterator = keyList.iterator();

      while (iterator.hasNext()) {
        SecureKey key = (SecureKey) iterator.next();
        // Another key with the same tag makes the tag a duplicate. In edit mode the key being
        // edited is skipped, so saving an unchanged tag still passes.
        if (tag.equals(key.getTag()) && !(this.isModify && key.getKeyId().equals(this.keyToModify.getKeyId()))) {
          return false;
        }
      }
    }

    return true;
  }

  final boolean isSecretUnique(String secret) {
    List keyList = this.application.secureKeyDao.loadAll();
    if (keyList != null && keyList.size() != 0) {
      String keyId = null;
      // Duplicates are judged by a four-character id, not by the whole secret. For a 40-character
      // secret the id is characters 28 to 31. For a 90-character secret it is the id that
      // validateKey stored in pendingKey.
      if (secret.length() == 40) {
        keyId = secret.substring(28, 32);
      } else if (secret.length() == 90) {
        // pendingKey is null unless validateKey accepted a 90-character secret earlier, so
        // validateKey must run first. Without it, every 90-character secret counts as unique.
        if (this.pendingKey == null) {
          return true;
        }

        keyId = this.pendingKey.getId();
      }

      Iterator iterator = keyList.iterator();

      while (iterator.hasNext()) {
        SecureKey key = (SecureKey) iterator.next();
        if (keyId.equals(key.getId())) {
          return false;
        }
      }
    }

    return true;
  }

  private boolean isHexKey(String secret) {
    // Pattern.matches needs the whole string to match, so exactly 40 hex digits, in either case,
    // are accepted.
    return Pattern.matches("[a-f0-9A-F]{40}", secret);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    this.setContentView(R.layout.activity_setting_key_modify);
    super.onCreate(savedInstanceState);
    this.initKeyViews();
  }
}
