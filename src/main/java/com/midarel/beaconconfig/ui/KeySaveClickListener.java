/*
 * Validates the tag and secret typed into the key editor, stores the resulting SecureKey and
 * registers the secret with the beacon manager. The checks run in order: tag empty, tag not
 * unique, the code returned by validateKey, then secret uniqueness. Each failure focuses its field
 * with an inline error and saves nothing. On success the key is written with insertOrReplace and
 * the editor closes; a zero result shows a failure toast and leaves the editor open.
 */
package com.midarel.beaconconfig.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.db.SecureKey;
import com.midarel.beaconconfig.db.SecureKeyDBDao;

class KeySaveClickListener implements View.OnClickListener {
    final SettingKeyModifyActivity activity;

    KeySaveClickListener(SettingKeyModifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String tag = this.activity.tagInput.getText().toString();
        String secret = this.activity.secretInput.getText().toString();
        // validateKey runs on every click, even when the tag check fails first. Here a result of 1
        // is reported as an invalid secret, and 2 with the key_timeout message.
        int index = this.activity.validateKey(secret);
        if (TextUtils.isEmpty(tag)) {
            this.activity.tagInput.requestFocus();
            this.activity.tagInput.setError(this.activity.getString(R.string.tag_can_not_be_null));
        } else if (!this.activity.isTagUnique(tag)) {
            this.activity.tagInput.requestFocus();
            this.activity.tagInput.setError(this.activity.getString(R.string.tag_conflict));
        } else if (index == 1) {
            this.activity.secretInput.requestFocus();
            this.activity.secretInput.setError(this.activity.getString(R.string.secret_invalid));
        } else if (index == 2) {
            this.activity.secretInput.requestFocus();
            this.activity.secretInput.setError(this.activity.getString(R.string.key_timeout));
        } else if (!this.activity.isModify && !this.activity.isSecretUnique(secret)) {
            this.activity.secretInput.requestFocus();
            this.activity.secretInput.setError(this.activity.getString(R.string.key_conflict));
        } else {
            if (this.activity.isModify) {
                // Remove the stored entry of the key being modified
                this.activity.application.secureKeyDao.queryBuilder().where(SecureKeyDBDao.Properties.KeyId.eq(this.activity.keyToModify.getKeyId())).buildDelete().executeDeleteWithoutDetachingEntities();
            }
            // An existing key object is reused, which keeps any fields not set below; otherwise a
            // fresh SecureKey is built with only the fields set here.
            if (this.activity.keyToModify != null) {
                this.activity.keyToModify.setTag(tag);
                // A 40-character key carries its id in characters 28 to 31
                if (secret.length() == 40) {
                    this.activity.keyToModify.setKeyId(secret.substring(28, 32));
                    this.activity.keyToModify.setSecret(secret);
                }
                // For 90-character input the id and secret come from pendingKey, not from the
                // typed text. Only the lengths 40 and 90 set them at all.
                if (secret.length() == 90) {
                    this.activity.keyToModify.setKeyId(this.activity.pendingKey.getKeyId());
                    this.activity.keyToModify.setSecret(this.activity.pendingKey.getSecret());
                }
            } else {
                this.activity.keyToModify = new SecureKey();
                this.activity.keyToModify.setTag(tag);
                if (secret.length() == 40) {
                    this.activity.keyToModify.setKeyId(secret.substring(28, 32));
                    this.activity.keyToModify.setSecret(secret);
                }
                if (secret.length() == 90) {
                    this.activity.keyToModify.setKeyId(this.activity.pendingKey.getKeyId());
                    this.activity.keyToModify.setSecret(this.activity.pendingKey.getSecret());
                }
            }
            // insertOrReplace overwrites any row with the same primary key; a return value of 0 is
            // taken as failure.
            long result = this.activity.application.secureKeyDao.insertOrReplace(this.activity.keyToModify);
            if (result != 0) {
                Toast.makeText(this.activity, this.activity.getString(R.string.save_succ), Toast.LENGTH_SHORT).show();
                // The raw typed secret is passed on here, even for the 90-character form, whose
                // stored secret came from pendingKey.
                this.activity.application.beaconManager.addBroadcastKey(secret);
                this.activity.finish();
                return;
            }
            Toast.makeText(this.activity, this.activity.getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
