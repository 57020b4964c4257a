/*
 * Feeds a list widget with file-browser choices: row labels come from one string array and each
 * row's item value from a parallel action array, so both arrays must be the same length. Rows
 * reuse recycled views, and the row index also picks the row's icon.
 */
package com.midarel.beaconconfig.dfu.filebrowser;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midarel.beaconconfig.R;

public class FileBrowserAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final Resources resources;

	public FileBrowserAdapter(final Context context) {
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
	}

	@Override
	public int getCount() {
		// The row count follows the label array, so an action array shorter than it makes getItem
		// fail for the last rows.
		return resources.getStringArray(
				R.array.dfu_app_file_browser).length;
	}

	@Override
	public Object getItem(final int position) {
		return resources.getStringArray(
				R.array.dfu_app_file_browser_action)[position];
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// The item layout's root must be a TextView with a start compound drawable, since the cast
		// and the drawable lookup below depend on it.
		if (convertView == null)
			convertView = inflater.inflate(
					R.layout.app_file_browser_item,
					parent, false);

		final TextView textView = (TextView) convertView;
		textView.setText(resources.getStringArray(
				R.array.dfu_app_file_browser)[position]);
		// Setting the level to the row index lets a level-list drawable show a different icon on
		// each row.
		textView.getCompoundDrawablesRelative()[0]
				.setLevel(position);

		return convertView;
	}

}
