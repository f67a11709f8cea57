/*
 * Dialog shell that inflates a fixed layout holding a title, a content frame and two buttons, then
 * sizes its window to wrap that content at the screen center. Button taps go to an
 * OnDialogItemClickListener. Callers fill the dialog through addContentView, setDialogTitle and
 * the add*Button methods, which work on views looked up in init, so they can be called right after
 * construction. The negative button notifies the listener, plays a close animation and dismisses
 * after 600 ms. The positive button only notifies, leaving dismissal to the listener.
 */
package com.jalvero.target.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.jalvero.target.R;
import com.jalvero.target.utils.AnimUtil;

import java.util.Objects;

public class BaseDialog extends Dialog implements View.OnClickListener {

    private OnDialogItemClickListener listener;
    private Button btn1, btn2;
    private FrameLayout contentParent;
    /**
     * Bound to the looper of the thread that builds the dialog; it delays the dismiss until the
     * close animation's 600 ms have passed.
     */
    private Handler mHandler = new Handler();
    private TextView titleTextView;

    public BaseDialog(Context context) {
        super(context);
        init(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * Every constructor calls this, so the layout, buttons and title view exist before any setter
     * runs. btn_1 acts as the negative button and btn_2 as the positive one, and onClick handles
     * both.
     */
    private void init(Context context) {
        setContentView(R.layout.base_dialog_layout_port);
        contentParent = findViewById(R.id.dialog_content_parent);
        btn1 = findViewById(R.id.btn_1);
        btn2 = findViewById(R.id.btn_2);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        titleTextView = findViewById(R.id.tv_dialog_title);
    }

    /**
     * Runs from onCreate, once the window exists, so the dialog wraps its content and sits at the
     * screen center instead of taking the theme's default size.
     */
    private void resize() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        getWindow().setAttributes(params);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resize();
    }

    public void setListener(OnDialogItemClickListener listener) {
        this.listener = listener;
    }

    public void hideAllButton() {
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
    }

    public void addNegativeButton(String text, Drawable backGround) {
        btn1.setVisibility(View.VISIBLE);
        btn1.setText(text);
        btn1.setBackground(backGround);
    }

    public void addPositiveButton(String text, Drawable backGround) {
        btn2.setVisibility(View.VISIBLE);
        btn2.setText(text);
        btn2.setBackground(backGround);
    }

    public void addNegativeButton(@StringRes int resid, Drawable backGround) {
        btn1.setVisibility(View.VISIBLE);
        btn1.setText(resid);
        btn1.setBackground(backGround);
    }

    public void addPositiveButton(@StringRes int resid, Drawable backGround) {
        btn2.setVisibility(View.VISIBLE);
        btn2.setText(resid);
        btn2.setBackground(backGround);
    }

    /**
     * Adds the view into the frame inside the layout rather than the window root, so the title and
     * buttons stay in place; this overload wraps both width and height.
     */
    public void addContentView(View view) {
        contentParent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        contentParent.addView(view, params);
    }

    public void setDialogTitle(String title) {
        titleTextView.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The positive button only notifies; the dialog stays shown until the listener
            // dismisses it.
            case R.id.btn_2:
                if (listener != null) {
                    listener.onPositiveButtonClick(this, v);
                }
                break;
            case R.id.btn_1:
                if (listener != null) {
                    listener.onNegativeButtonClick(this, v);
                }
                // The closing animation and the dismiss share 600 ms, so the window is removed
                // only after the animation time has run out; the dismiss happens even when no
                // listener is set.
                AnimUtil.setCloseDialog(Objects.requireNonNull(getWindow()).getDecorView(), 600);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 600);
                break;
        }
    }

    public interface OnDialogItemClickListener {
        void onPositiveButtonClick(Dialog dialog, View view);

        void onNegativeButtonClick(Dialog dialog, View view);
    }
}
