/*
 * Base activity for screens with a shared title bar: once created, it finds the back icon,
 * function text and title text, and the back icon closes the screen. The lookups run inside
 * onCreate, so a subclass must set a content view containing the title bar before calling
 * super.onCreate.
 */
package com.midarel.beaconconfig.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midarel.beaconconfig.R;

public class BaseActivity extends Activity implements View.OnClickListener {
    TextView titleText;
    TextView functionText;
    ImageView backIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public void initViews() {
        backIcon = (ImageView) findViewById(R.id.title_bar_iv_back);
        backIcon.setOnClickListener(this);
        functionText = (TextView) findViewById(R.id.title_bar_tv_function);
        titleText = (TextView) findViewById(R.id.title_bar_tv_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_iv_back:
                finish();
                break;
        }
    }
}
