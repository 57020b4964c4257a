/*
 * Lists the stored secure keys, marks those whose embedded expiry has passed, and opens the editor
 * for a key scanned by another activity. The key list is reloaded from the application's
 * secureKeyDao on every resume and kept in the keys field. The inner adapter reads that field
 * directly and keeps no copy of its own, so replacing the list and calling notifyDataSetChanged is
 * enough to refresh the rows. Each row binds edit, delete and timeout listeners that receive the
 * adapter and, for edit and delete, the row position.
 */
package com.midarel.beaconconfig.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;
import com.midarel.beaconconfig.c.AesCrypto;
import com.midarel.beaconconfig.db.SecureKey;

import java.util.ArrayList;

public class SettingKeyActivity extends BaseActivity {
  MidarelConfigApplication application;

  SettingKeyActivity.KeyListAdapter adapter;
  ArrayList<SecureKey> keys;

  private ListView keyList;

  /**
   * Only 90-character secrets can expire. The first two characters are dropped, the remaining 88
   * are decrypted, and every character from index 40 of the plain text is read as a hex count of
   * seconds. For example, a tail of 3C gives 60 seconds, or 60000 ms, which the current time
   * already exceeds, so the key is expired. A 40-character secret, or one whose decryption returns
   * null, is reported as not expired.
   */
  private boolean isExpired(String secret) {
    boolean expired = false;
    int length = secret.length();
    if (length == 90) {
      String decrypted = AesCrypto.decrypt(secret.substring(2, length), "password");
      if (decrypted != null) {
        // the hex digits after position 40 hold the expiry time in seconds
        int expireSeconds = Integer.parseInt(decrypted.substring(40, decrypted.length()), 16);
        // The cast to long before multiplying keeps seconds times 1000 from overflowing int.
        if (System.currentTimeMillis() > (long) expireSeconds * 1000L) {
          expired = true;
        }
      }
    }

    return expired;
  }

  private void initKeyViews() {
    this.application = (MidarelConfigApplication) this.getApplication();
    // The list starts empty, and onResume, which runs after onCreate, replaces it with the stored
    // keys.
    this.keys = new ArrayList();
    this.keyList = (ListView) this.findViewById(R.id.activity_setting_key_lv);
    this.adapter = new KeyListAdapter(this);
    this.keyList.setAdapter(this.adapter);
    this.titleText.setText(this.getString(R.string.key_management));
    this.functionText.setText(this.getString(R.string.add));
    // The Add action is bound to KeyAddOptionsListener, which receives this activity.
    this.functionText.setOnClickListener(new KeyAddOptionsListener(this));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The code acts only on a result for request 102 that carries a ZXING_RESULT string, and the
    // scanned text becomes the secret of a new, unsaved SecureKey. No START_WAY extra is sent, so
    // SettingKeyModifyActivity opens it in add mode with the secret field already filled.
    if (requestCode == 102 && data != null) {
      String result = data.getStringExtra("ZXING_RESULT");
      if (result != null) {
        Intent modifyIntent = new Intent();
        modifyIntent.setClass(this, SettingKeyModifyActivity.class);
        Bundle bundle = new Bundle();
        SecureKey key = new SecureKey();
        key.setSecret(result);
        bundle.putSerializable("KEY_MODIFY", key);
        modifyIntent.putExtras(bundle);
        this.startActivity(modifyIntent);
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // initKeyViews uses the inherited titleText and functionText, so it runs only after
    // setContentView and super.onCreate.
    this.setContentView(R.layout.activity_setting_key);
    super.onCreate(savedInstanceState);
    this.initKeyViews();
  }

  @Override
  protected void onResume() {
    // Reloading on every resume picks up keys that were added, edited or deleted in the activities
    // started from this screen.
    this.keys = (ArrayList) this.application.secureKeyDao.loadAll();
    this.adapter.notifyDataSetChanged();
    super.onResume();
  }

  class KeyListAdapter extends BaseAdapter {
    final SettingKeyActivity activity = SettingKeyActivity.this;
    private LayoutInflater inflater = null;
    private KeyListAdapter.KeyViewHolder holder = null;

    KeyListAdapter(Context context) {
      this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      // A null list counts as empty, so the list view shows no rows.
      return SettingKeyActivity.this.keys == null ? 0 : SettingKeyActivity.this.keys.size();
    }

    @Override
    public Object getItem(int position) {
      return SettingKeyActivity.this.keys == null ? null : SettingKeyActivity.this.keys.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new row is inflated and its views are cached in a KeyViewHolder stored as the view's
      // tag. Recycled rows fetch the holder back instead of repeating findViewById.
      if (convertView == null) {
        convertView = this.inflater.inflate(R.layout.item_setting_key, parent, false);
        this.holder = new KeyListAdapter.KeyViewHolder();
        this.holder.tagView = (TextView) convertView.findViewById(R.id.item_setting_key_tv_tag);
        this.holder.secretView = (TextView) convertView.findViewById(R.id.item_setting_key_tv_secret);
        this.holder.modifyView = (TextView) convertView.findViewById(R.id.item_setting_key_tv_modify);
        this.holder.deleteView = (TextView) convertView.findViewById(R.id.item_setting_key_tv_delete);
        this.holder.timeoutView = (TextView) convertView.findViewById(R.id.item_setting_key_tv_timeout);
        // The modify, delete and timeout views draw their text with the font loaded from the
        // assets folder.
        Typeface typeface = Typeface.createFromAsset(SettingKeyActivity.this.getAssets(), "fontawesome-webfont.ttf");
        this.holder.modifyView.setTypeface(typeface);
        this.holder.deleteView.setTypeface(typeface);
        this.holder.timeoutView.setTypeface(typeface);
        convertView.setTag(this.holder);
      } else {
        this.holder = (KeyListAdapter.KeyViewHolder) convertView.getTag();
      }

      // Listeners are rebound on every call because a recycled row still carries the listeners for
      // the position it showed before.
      this.holder.modifyView.setOnClickListener(new KeyEditClickListener(this, position));
      this.holder.deleteView.setOnClickListener(new KeyDeleteClickListener(this, position));
      // The timeout marker is shown only for keys that isExpired reports as past their expiry. For
      // all other keys it is set to GONE, which also frees its space in the row.
      if (SettingKeyActivity.this.isExpired(SettingKeyActivity.this.keys.get(position).getSecret())) {
        this.holder.timeoutView.setVisibility(View.VISIBLE);
      } else {
        this.holder.timeoutView.setVisibility(View.GONE);
      }

      this.holder.timeoutView.setOnClickListener(new KeyTimeoutClickListener(this));
      this.holder.tagView.setText(SettingKeyActivity.this.keys.get(position).getTag());
      this.holder.secretView.setText(SettingKeyActivity.this.keys.get(position).getSecret());
      return convertView;
    }

    class KeyViewHolder {
      TextView tagView;
      TextView secretView;
      TextView modifyView;
      TextView deleteView;
      TextView timeoutView;

      KeyViewHolder() {
      }
    }
  }
}
