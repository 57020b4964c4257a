/*
 * Shows a single-choice list and hands the chosen position back to the caller. The items, the
 * initial choice and a function tag come from intent extras. When the tag is "KEY_30", the items
 * are the application's available key names instead, and a visible edit button opens either
 * password setup or authentication, depending on whether a password is stored. Tapping a row
 * records its position and redraws the list so only that row shows a check mark. finish always
 * returns RESULT_OK with "CHECKED_INDEX", whether the user picked, saved or went back.
 */
package com.midarel.beaconconfig.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.MidarelConfigApplication;

import java.util.ArrayList;

public class SettingCheckedListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private ImageView backView;
    private TextView okView;
    private TextView titleView;
    private CheckedListAdapter adapter;
    private ArrayList<CharSequence> checkedList;
    /**
     * -1 means no row is checked. It is also the value returned when the intent carried no index
     * and the user picked nothing.
     */
    private int checkedIndex = -1;
    private String function;
    private MidarelConfigApplication app;

    private void initViews() {
        app = (MidarelConfigApplication) getApplication();
        listView = (ListView) findViewById(R.id.check_listview);
        okView = (TextView) findViewById(R.id.text_sensor_ok);
        okView.setOnClickListener(this);
        backView = (ImageView) findViewById(R.id.check_list_back);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText(getString(R.string.prevent_squatters));
        checkedList = getIntent().getCharSequenceArrayListExtra("CHECKED_LIST");
        function = getIntent().getStringExtra("FUNCTION");
        checkedIndex = getIntent().getIntExtra("CHECKED_INDEX", -1);
        // For KEY_30 the list extra read above is replaced here, and onResume reloads it again.
        if (function != null && function.equals("KEY_30")) {
            okView.setText(getString(R.string.edit));
            okView.setVisibility(View.VISIBLE);
            checkedList = app.getAvailableKeyNames();
        } else {
            okView.setVisibility(View.GONE);
        }
        adapter = new CheckedListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Runs for every exit route, including back, so the caller always receives RESULT_OK; with no
     * selection the index is -1.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("CHECKED_INDEX", checkedIndex);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_list_back:
                onBackPressed();
                break;
            case R.id.text_sensor_ok:
                // A password stored under "KEY_PASSWORD" in the settings preferences decides the
                // next screen: with none stored, password setup opens, otherwise authentication
                // does. This list stays open underneath, and onResume refreshes the names on
                // return.
                if (function.equals("KEY_30")) {
                    String pass = app.settingsPrefs.getString("KEY_PASSWORD", null);
                    Intent intent = new Intent();
                    if (pass == null) {
                        intent.setClass(this, SettingKeyPasswordActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(this, SettingKeyAuthenticationActivity.class);
                        startActivity(intent);
                    }
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the index changes here; notifyDataSetChanged rebinds the visible rows so the old
        // check mark disappears.
        checkedIndex = position;
        adapter.notifyDataSetChanged();
    }

    class CheckedListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return checkedList.size();
        }

        @Override
        public Object getItem(int position) {
            return checkedList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = ((LayoutInflater) (getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
                        .inflate(R.layout.check_list_item, parent, false);
                holder = new ItemHolder();
                holder.checkView = (ImageView) convertView.findViewById(R.id.check_item_imageview);
                holder.checkView.setVisibility(View.INVISIBLE);
                holder.nameView = (TextView) convertView.findViewById(R.id.check_item_textview);
                holder.detailView = (TextView) convertView.findViewById(R.id.check_item_tv_detail);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.nameView.setText(checkedList.get(position));
            // Visibility is set in both branches because a recycled row keeps the state from its
            // previous position.
            if (position == checkedIndex) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }

    /**
     * Caches a row's views in the row's tag, so rebinding skips findViewById.
     */
    class ItemHolder {
        TextView nameView;
        TextView detailView;
        ImageView checkView;
    }

    @Override
    protected void onResume() {
        // onCreate has already built the adapter, so refreshing here picks up key names changed on
        // the password or key screens once they close.
        if (function != null && function.equals("KEY_30")) {
            checkedList = app.getAvailableKeyNames();
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
