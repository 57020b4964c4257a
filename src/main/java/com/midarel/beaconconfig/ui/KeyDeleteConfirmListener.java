/*
 * Deletes the confirmed key from the database and from the activity's in-memory list, then
 * refreshes the list view and reports success.
 */
package com.midarel.beaconconfig.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.db.SecureKey;

class KeyDeleteConfirmListener implements DialogInterface.OnClickListener {
    final KeyDeleteClickListener parent;

    KeyDeleteConfirmListener(KeyDeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The entry is read before it is removed, so the same object can be passed to the DAO.
        SecureKey key = this.parent.adapter.activity.keys.get(this.parent.position);
        this.parent.adapter.activity.application.secureKeyDao.delete(key);
        // Removal from keys follows the database delete, and notifyDataSetChanged must come after
        // it so the adapter redraws without that row.
        this.parent.adapter.activity.keys.remove(this.parent.position);
        this.parent.adapter.activity.adapter.notifyDataSetChanged();
        Toast.makeText(this.parent.adapter.activity, this.parent.adapter.activity.getString(R.string.delete_succ), Toast.LENGTH_SHORT).show();
    }
}
