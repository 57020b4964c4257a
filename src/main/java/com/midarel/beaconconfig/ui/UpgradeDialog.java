/*
 * Modal progress dialog for an upgrade. It holds a message line and a progress bar inside a layout
 * that animates in with R.anim.my_anim when shown. Views are bound in onCreate, which Dialog runs
 * on the first show or create. Until then the progress setters do nothing and setTitle sets only
 * the window title. Callers show the dialog, drive it with setProgress, setIndeterminate and
 * setTitle, and must dismiss it from code, since it cannot be cancelled.
 */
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

public class UpgradeDialog extends Dialog
{
	private Context context;

	/** 弹出框布局。包括标题、消息以及按钮 */
	private RelativeLayout dialogLayout;
	
	/** 升级进度条 */
	private ProgressBar progressBar;
	
	/** 版本号更新文本 */
	private TextView messageTextView;
	
	
	/** 弹出框动画 */
	private Animation anim;
	
	
	
	public UpgradeDialog(Context cont,int theme)
	{
		// Both constructors apply R.style.CustomDialog.
		super(cont,R.style.CustomDialog);
		context = cont;
	}
	
	public UpgradeDialog(Context cont)
	{
		super(cont,R.style.CustomDialog);
		context = cont;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.upgrade_dialog);
		
		dialogLayout = (RelativeLayout)findViewById(R.id.upgrade_dialog_layout);
		// The layout is hidden here so it stays invisible until show starts its animation.
		dialogLayout.setVisibility(View.GONE);
		
		messageTextView = (TextView)findViewById(R.id.upgrade_dialog_tv_message);
		progressBar = (ProgressBar)findViewById(R.id.upgrade_dialog_pb);
		
		anim = AnimationUtils.loadAnimation(context, R.anim.my_anim);
        // The decelerate interpolator makes the entrance slow down toward its end.
        anim.setInterpolator(new DecelerateInterpolator());
        
        // The back key cannot dismiss the dialog; dismissal is left to the code running the
        // upgrade.
        setCancelable(false);
	}
	
	public void setIndeterminate(boolean indeterminate) {
		// progressBar is null until onCreate binds it, so calls made before then are ignored.
		if (progressBar != null) {
			progressBar.setIndeterminate(indeterminate);
		}
	}
	
	public void setProgress(int value) {
		if (progressBar != null) {
			progressBar.setProgress(value);
		}
	}
	
	public void setProgressVisiable(boolean isVisible) {
		if (progressBar != null) {
			if (isVisible) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
     * Show the dialog and start the layout's appear animation.
     */
	@Override
	public void show() {
		super.show();
		// super.show runs onCreate on the first call, so dialogLayout and anim are already set by
		// this point.
		dialogLayout.startAnimation(anim);
		dialogLayout.setVisibility(View.VISIBLE);
	}
	
	
	/**
     * Change the title associated with this dialog.
     * @param title
     */
	@Override
	public void setTitle(CharSequence title) {
		if (messageTextView != null) {
			
			// The title doubles as the message text inside the dialog body.
			messageTextView.setText(title);
			
		}
		super.setTitle(title);
	}
	
	
	/**
     * Set the title text for this dialog's window. The text is retrieved
     * from the resources with the supplied identifier.
     *
     * @param titleId the title's text resource identifier
     */
    @Override
	public void setTitle(int titleId) {
		if (messageTextView != null) {
			messageTextView.setText(context.getString(titleId));
		}
		super.setTitle(titleId);
	}

}
