package com.midarel.beaconconfig.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midarel.beaconconfig.R;

/**
 * Class : UpgradeProgressDialog
 * dialog showing a message and an upgrade progress bar
 */
public class UpgradeProgressDialog extends Dialog {
	/**
	 * context from parent activity
	 */
	private Context context;
	/**
	 * progress bar
	 */
	private ProgressBar progressBar;
	/**
	 * upgrade message
	 */
	private TextView messageView;
	/**
	 * relative layout show dialog
	 */
	private RelativeLayout layout;
	/**
	 * animation 
	 */
	private Animation animation;

	/**
	 * initialize widgets
	 * @param context context from parent activity
	 */
	public UpgradeProgressDialog(Context context) {
		
		// The CustomDialog style is applied here; widgets are not looked up until onCreate.
		super(context,R.style.CustomDialog);
    	this.context = context;
    }
	
	/**
	 * set progress bar value
	 * @param progress progress value
	 */
	public void setProgress(int progress) {
		// progressBar stays null until onCreate, so calls made before the first show are ignored.
		if(this.progressBar != null) {
			this.progressBar.setProgress(progress);
		}
	}
	
	/**
	 * switch progress bar between indeterminate and determinate mode
	 * @param indeterminate indeterminate or not
	 */
	public void setIndeterminate(boolean indeterminate) {
		if(this.progressBar != null) {
			this.progressBar.setIndeterminate(indeterminate);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.upgrade_dialog);
		layout = (RelativeLayout) findViewById(R.id.upgrade_dialog_layout);
		// The layout starts hidden and is revealed with the animation in show().
		layout.setVisibility(View.GONE);
		this.messageView = (TextView)this.findViewById(R.id.upgrade_dialog_tv_message);
		this.progressBar = (ProgressBar)this.findViewById(R.id.upgrade_dialog_pb);
		animation = AnimationUtils.loadAnimation(context, R.anim.my_anim);
		animation.setInterpolator(new DecelerateInterpolator());
		// Not cancelable, so the back key and outside touches leave the dialog open during an
		// upgrade.
		this.setCancelable(false);
	}
	
	/**
	 * set dialog title 
	 */
	@Override
	public void setTitle(int id) {
		// Before onCreate only super.setTitle runs, because the message view does not exist yet.
		if(this.messageView != null) {
			this.messageView.setText(context.getString(id));
		}
		super.setTitle(id);
	}

	/**
	 * set dialog title from charsequence
	 */
	@Override
	public void setTitle(CharSequence text) {
		if(this.messageView != null) {
			this.messageView.setText(text);
		}
		super.setTitle(text);
	}
	
	/**
	 * show dialog
	 */
	@Override
	public void show() {
		// super.show() runs onCreate on the first call, so layout and animation are set before
		// they are used.
		super.show();
		layout.startAnimation(animation);
		layout.setVisibility(View.VISIBLE);
	}
}
