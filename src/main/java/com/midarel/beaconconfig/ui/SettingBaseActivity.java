/*
 * Base activity for setting screens that share a title bar with back, title and save views.
 * onCreate looks these views up, the back view closes the screen through finish, and subclasses
 * supply the title text and the save action.
 */
package com.midarel.beaconconfig.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midarel.beaconconfig.R;

public class SettingBaseActivity extends Activity implements View.OnClickListener {
    private ImageView backView;
    private TextView title;
    private TextView saveView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
    }

    private void bindViews() {
        backView = (ImageView) findViewById(R.id.setting_iv_back);
        backView.setOnClickListener(this);
        title = (TextView) findViewById(R.id.setting_tv_title);
        saveView = (TextView) findViewById(R.id.setting_tv_save);
    }

    /**
     * Both setters ignore the call when the subclass's layout has no matching view.
     */
    public void setSaveClickListener(View.OnClickListener listener) {
        if (saveView != null) {
            saveView.setOnClickListener(listener);
        }
    }

    public void setTitleText(String s) {
        if (title != null) {
            title.setText(s);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_iv_back:
                finish();
                break;
        }
    }
}
