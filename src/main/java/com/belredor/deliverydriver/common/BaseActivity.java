/*
 * Subclasses must call super.onCreate before addContentView or before touching the title fields,
 * because onCreate installs the base layout and looks the title views up in it. The spHelper and
 * activity fields are also set there. Subclasses that override onClick should pass clicks on to
 * this one, or the back arrow stops working.
 */
package com.belredor.deliverydriver.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.ui.LoadingDialog;
import com.belredor.deliverydriver.utils.SPHelper;

/**
 * Base of the screens with the common title bar (activity_base / title_view, set in onCreate);
 * addContentView puts the screen layout under it. The back arrow and the back key close the
 * screen through doFinish, which subclasses override to post their events first. Loading dialog
 * and the open/startForResult helpers have the same shapes as in BActivity and BFragment.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Always the activity itself, kept so subclasses' anonymous listeners can use it as a Context.
     */
    protected Activity activity;
    protected SPHelper spHelper;
    protected LoadingDialog dialogLoading;

    protected View rlTitle;
    protected ImageView ivBack;
    protected TextView tvTitle;
    protected TextView tvRight;
    protected ImageView ivRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        spHelper = SPHelper.make(this);
        // Must come before the findViewById calls below, which search this layout.
        setContentView(R.layout.activity_base);
        rlTitle = findViewById(R.id.title_view_rl);
        ivBack = (ImageView) findViewById(R.id.title_view_iv_left);
        tvTitle = (TextView) findViewById(R.id.title_view_tv_text);
        tvRight = (TextView) findViewById(R.id.title_view_tv_right);
        ivRight = (ImageView) findViewById(R.id.title_view_iv_right);
        // Only the back arrow is wired here; any other title view needs its own listener.
        ivBack.setOnClickListener(this);
    }

    /**
     * 页面布局放在标题栏下
     */
    protected void addContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content), true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_view_iv_left) {
            doFinish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default finish does not run and doFinish alone
        // decides how the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void doFinish() {
        finish();
        // Slide-out animation for closing, the reverse of the push-left used when opening.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    protected void showLoading() {
        showLoading(null);
    }

    protected void showLoading(String showString) {
        // Created on first use and reused, so repeated calls only change the label.
        if (dialogLoading == null) {
            dialogLoading = new LoadingDialog(this);
        }
        // A null or empty label falls back to the built-in default text.
        if (showString == null || "".equals(showString)) {
            showString = "\u6b63\u5728\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u7b49...";
        }
        dialogLoading.setDialogLabel(showString);
        dialogLoading.show();
    }

    protected void dismissLoading() {
        // Does nothing when no dialog has been created yet.
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away, so the dialog does not outlive its activity.
        dismissLoading();
        super.onDestroy();
    }

    protected void doOverridePendingTransition() {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 打开页面并关闭当前页
     */
    protected void openActivity(Class<?> cls, Bundle extras) {
        // The next screen is started before this one finishes. Back from it therefore does not
        // return here.
        openActivityNotClose(cls, extras);
        finish();
    }

    protected void openActivityNotClose(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        doOverridePendingTransition();
    }

    /**
     * The argument order is bundle, request code, class. This differs from openActivity's
     * class-first order.
     */
    protected void startForResult(Bundle bundle, int requestCode, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
        doOverridePendingTransition();
    }
}
