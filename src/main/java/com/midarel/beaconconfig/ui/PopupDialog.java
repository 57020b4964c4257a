/*
 * Builds a full-screen alert from values gathered by setters and reveals its content with an
 * animation. Setters only store strings and listeners in fields. The first show() runs onCreate,
 * which inflates dialog_hint, sizes the window to the screen, wires either the two-button or the
 * one-button row and hides the content. showWithAnimation then plays my_anim and makes the content
 * visible. getInputText reads the password field afterwards.
 */
package com.midarel.beaconconfig.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midarel.beaconconfig.R;

/**
 * Custom-styled dialog with a title, a message, an optional password field and either two buttons
 * or one. Text and listeners are read only in onCreate, so setters take effect only if called
 * before the first show. HintDialog is the same dialog under its older name; the other setter
 * names below are the ones later callers use.
 */
public class PopupDialog extends Dialog {

    private Context context = null;
    // 显示提示框的动画
    private Animation showAnimation;
    private RelativeLayout dialogLayout;
    private EditText passwordEdit;
    private TextView titleView;
    private TextView messageView;
    // 确认按钮
    private TextView okView;
    private TextView cancelView;
    /**
     * Picks the button row in onCreate. Every constructor sets it, so unboxing it there does not
     * meet null.
     */
    private Boolean isDoubleButton;
    private TextView aloneOkView;
    /**
     * These strings and listeners wait here until onCreate copies them into the views; changing
     * them after the first show does not reach the screen.
     */
    private String title;
    private String message;
    private boolean showPassword;
    private String okText;
    private String cancelText;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    /**
     * Defaults to the two-button layout.
     */
    public PopupDialog(Context context, boolean showPwd) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.showPassword = showPwd;
        isDoubleButton = true; // 默认情况下是双按钮
    }

    /**
     * Passing false for isMultiple selects the single-button row, where only the ok text and ok
     * listener are used.
     */
    public PopupDialog(Context context, boolean showPwd, boolean isMultiple) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.showPassword = showPwd;
        this.isDoubleButton = isMultiple;
    }

    /**
     * Returns the trimmed text of the password field. passwordEdit is assigned in onCreate, so
     * this works only after the dialog has been shown once.
     */
    public String getInputText() {
        return passwordEdit.getText().toString().trim();
    }

    /**
     * Stores the text for onCreate instead of passing it to the superclass.
     */
    @Override
    public void setTitle(int resid) {
        this.title = context.getResources().getString(resid);
    }

    /**
     * Resolves the string at once from the context's resources, so an unknown id throws here
     * rather than when the dialog is shown.
     */
    public void setMessage(int resid) {
        this.message = context.getResources().getString(resid);
    }

    public void setOkText(int resid) {
        this.okText = context.getResources().getString(resid);
    }

    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    /**
     * show() runs onCreate on first display, which assigns dialogLayout and showAnimation and
     * hides the layout. So show() must come first; then the layout is animated in and made
     * visible.
     */
    public void showWithAnimation() {
        show();
        dialogLayout.startAnimation(showAnimation);
        dialogLayout.setVisibility(View.VISIBLE);
    }

    public void setCancelText(int resid) {
        this.cancelText = context.getResources().getString(resid);
    }

    public void setCancelListener(final View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    /**
     * This method and the ones down to setNegativeListener are aliases of setMessage, setOkText,
     * setOkListener, setCancelText and setCancelListener. Each alias writes the same field as its
     * target, so the last call wins.
     */
    public void setContentText(int resid) {
        setMessage(resid);
    }

    public void setContent(int resid) {
        setMessage(resid);
    }

    public void setConfirmText(int resid) {
        setOkText(resid);
    }

    public void setPositiveText(int resid) {
        setOkText(resid);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        setOkListener(listener);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        setOkListener(listener);
    }

    public void setNegativeText(int resid) {
        setCancelText(resid);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        setCancelListener(listener);
    }

    public void showDialog() {
        showWithAnimation();
    }

    @Override
    public void onBackPressed() {
        dismiss();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, or the findViewById calls below find nothing.
        this.setContentView(R.layout.dialog_hint);

        // 提示框的宽高设置为全屏
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        Window dialogWindow = getWindow();
        dialogWindow.setLayout(screenWidth, screenHeight);
        // Not cancelable, yet onBackPressed dismisses explicitly, so the back key still closes it.
        this.setCancelable(false);
        // loading the animation of showing hint dialog
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.my_anim);
        // The decelerate interpolator starts the show animation fast and slows it to a stop.
        showAnimation.setInterpolator(new DecelerateInterpolator());
        passwordEdit = (EditText) this.findViewById(R.id.edit_passwd);
        // Visibility is changed only when showPassword is true; otherwise the field keeps the
        // visibility the layout gives it.
        if (showPassword) {
            passwordEdit.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) passwordEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Flag 0 hides the soft keyboard without conditions, so it does not pop up over the
            // dialog when the field appears.
            imm.hideSoftInputFromWindow(passwordEdit.getApplicationWindowToken(), 0); // 隐藏键盘
        }
        titleView = (TextView) this.findViewById(R.id.dialog_title);
        titleView.setText(title);
        messageView = (TextView) this.findViewById(R.id.dialog_msg);
        messageView.setText(message);
        // In single-button mode okText and okListener go to the lone button, and cancelText and
        // cancelListener are not applied.
        if (isDoubleButton) {
            // The two-button path uses the ids inside the double-button row, which the layout
            // shows by default.
            okView = (TextView) this.findViewById(R.id.dialog_ok);
            okView.setText(okText);
            okView.setOnClickListener(okListener);

            cancelView = (TextView) this.findViewById(R.id.dialog_cancel);
            cancelView.setText(cancelText);
            cancelView.setOnClickListener(cancelListener);
        } else {
            // The single-button path swaps the rows: it hides the double-button row and shows the
            // alone row before wiring the lone button.
            LinearLayout doubleBtnLs = (LinearLayout) this.findViewById(R.id.double_btn_layout);
            doubleBtnLs.setVisibility(View.GONE);
            LinearLayout aloneBtnLs = (LinearLayout) this.findViewById(R.id.alone_btn_layout);
            aloneBtnLs.setVisibility(View.VISIBLE);
            aloneOkView = (TextView) this.findViewById(R.id.dialog_alone_ok);
            aloneOkView.setText(okText);
            aloneOkView.setOnClickListener(okListener);
        }
        // Starts hidden and showWithAnimation makes it visible, so a plain show() leaves the
        // content GONE.
        dialogLayout = (RelativeLayout) this.findViewById(R.id.dialog_layout);
        dialogLayout.setVisibility(View.GONE);
    }
}
