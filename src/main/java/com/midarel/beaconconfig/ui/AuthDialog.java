/*
 * Shows a non-cancelable authentication prompt with a title, a message and three buttons (manual,
 * scan, cancel). Callers store the title, the message and the three click listeners first.
 * onCreate, which Dialog runs on the first show, copies them into the views, so values set later
 * are not displayed. showAnimated shows the window and then plays the loaded animation on the root
 * layout, which stays hidden until then.
 */
package com.midarel.beaconconfig.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midarel.beaconconfig.R;

/**
 * auth dialog
 * 
 */
public class AuthDialog extends Dialog {
	/**
	 * context
	 */
	private Context context;
	/**
	 * title
	 */
	private String title;
	/**
	 * message of dialog
	 */
	private String message;
	/**
	 * title textview
	 */
	private TextView titleView;
	/**
	 * dialog message textview
	 */
	private TextView messageView;
	/**
	 * alone button 
	 */
	private LinearLayout aloneButtons;
	/**
	 * double button
	 */
	private LinearLayout doubleButtons;
	/**
	 * triple button
	 */
	private LinearLayout tripleButtons;
	/**
	 * manual button
	 */
	private TextView manualButton;
	/**
	 * scan button
	 */
	private TextView scanButton;
	/**
	 * cancel button
	 */
	private TextView cancelButton;
	/**
	 * main layout
	 */
	private RelativeLayout layout;
	/**
	 * animation
	 */
	private Animation animation;
	/**
	 * scan listener
	 */
	private View.OnClickListener scanListener;
	/**
	 * manual listener
	 * 
	 */
	private View.OnClickListener manualListener;
	/**
	 * cancel listener 
	 */
	private View.OnClickListener cancelListener;
	
	/**
	 * show animation
	 */
	public void showAnimated() {
		// show() comes first because on first use it runs onCreate, which loads the animation and
		// the layout; before that call both are still null.
		show();
		layout.startAnimation(animation);
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * constructor
	 * @param context context from parent
	 */
	public AuthDialog(Context context) {
		super(context, R.style.CustomDialog);
		// Kept to resolve strings, load the animation and reach the window service.
		this.context = context;
	}

	/**
	 * set scan listener
	 * @param listener scan listener
	 */
	public void setScanListener(View.OnClickListener listener) {
		scanListener = listener;
	}

	/**
	 * set auth message
	 * @param message auth message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * set manual listener
	 * @param listener manual listener
	 */
	public void setManualListener(View.OnClickListener listener) {
		manualListener = listener;
	}

	/**
	 * set cancel listener
	 * @param listener cancel listener
	 */
	public void setCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
	}

	@Override
	public void onBackPressed() {
		// The dialog is non-cancelable, so the base back handling does not close it. Dismissing
		// here closes it on back without firing a cancel callback.
		this.dismiss();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_auth);
		// The window is stretched to the display's full pixel width and height so the custom
		// layout can cover the whole screen.
		WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		this.getWindow().setLayout(screenWidth, screenHeight);

		setCancelable(false);
		animation = AnimationUtils.loadAnimation(context, R.anim.my_anim);
		animation.setInterpolator(new DecelerateInterpolator());

		this.titleView = ((TextView) this.findViewById(R.id.dialog_title));
		// The title and message are read only here, so they must be set before the first show.
		this.titleView.setText(this.title);
		this.messageView = ((TextView) this.findViewById(R.id.dialog_msg));
		this.messageView.setText(this.message);
		this.aloneButtons = ((LinearLayout) this.findViewById(R.id.alone_btn_layout));
		this.aloneButtons.setVisibility(View.GONE);
		this.doubleButtons = ((LinearLayout) this.findViewById(R.id.double_btn_layout));
		this.doubleButtons.setVisibility(View.GONE);
		this.tripleButtons = ((LinearLayout) this.findViewById(R.id.triple_btn_layout));
		this.tripleButtons.setVisibility(View.VISIBLE);
		this.manualButton = ((TextView) this.findViewById(R.id.dialog_triple_manual));
		// A listener that is still null at this point leaves its button without a handler.
		this.manualButton.setOnClickListener(manualListener);
		this.scanButton = ((TextView) this.findViewById(R.id.dialog_triple_scan));
		this.scanButton.setOnClickListener(scanListener);
		this.cancelButton = ((TextView) this.findViewById(R.id.dialog_triple_cancle));
		this.cancelButton.setOnClickListener(cancelListener);
		// The root layout starts hidden and becomes visible only through showAnimated.
		layout = (RelativeLayout) findViewById(R.id.dialog_layout);
		layout.setVisibility(View.GONE);
		this.setCancelable(false);
	}

	@Override
	public void setTitle(int id) {
		// Stores the resolved string instead of setting the window title; it reaches the title
		// view only in onCreate.
		this.title = context.getResources().getString(id);
	}

}
