/*
 * On a dialog button click, looks up the list's checked row in the dfu_app_file_browser_action
 * string array. It parses that string as a URI and opens it with an ACTION_VIEW intent.
 */
package com.midarel.beaconconfig.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.midarel.beaconconfig.R;

class FileBrowserClickListener implements DialogInterface.OnClickListener
{
    final DfuActivity activity;
    final ListView listView;

    FileBrowserClickListener(DfuActivity activity, ListView listView)
    {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        int position = this.listView.getCheckedItemPosition();

        // getCheckedItemPosition returns -1 when no row is checked, so nothing starts. The string
        // array needs an entry for every row, or the lookup throws.
        if (position >= 0)
        {
            String action = this.activity.getResources().getStringArray(R.array.dfu_app_file_browser_action)[position];
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(action));
            this.activity.startActivity(intent);
        }
    }
}
