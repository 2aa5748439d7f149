/*
 * Base for screens that build their layout through three abstract hooks and show a reusable
 * loading dialog. Its setContentView overloads also set up a toolbar title, menu and navigation
 * button from resource ids. onCreate calls setUpContentView, setUpView and setUpData in that
 * order, so views exist before subclasses look them up and data loads last. While the screen is in
 * the foreground it registers a receiver for the close-system-dialogs broadcast and reports resume
 * and pause to the analytics agent.
 */
package com.belredor.deliverydriver.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.receiver.HomeWatcherReceiver;
import com.belredor.deliverydriver.ui.LoadingDialog;
import com.belredor.deliverydriver.utils.SPHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    private boolean isfirstIn = true;//true 第一次进入
    /**
     * Toolbar modes for setContentView. Only MODE_BACK adds the back icon, and MODE_NONE skips
     * toolbar setup entirely. The other two set the title, menu and navigation listener but add no
     * icon.
     */
    public static final int MODE_BACK = 0;
    public static final int MODE_DRAWER = 1;
    public static final int MODE_NONE = 2;
    public static final int MODE_HOME = 3;
    protected boolean showDialog;

    private String TAG = "BActivity";

    /**
     * Static, so one slot is shared by every screen of this type. Each onResume overwrites it with
     * a fresh receiver, and the next onPause unregisters whatever it holds.
     */
    private static HomeWatcherReceiver mHomeKeyReceiver;

    private static void registerHomeKeyReceiver(Context context) {
        mHomeKeyReceiver = new HomeWatcherReceiver();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    /**
     * 注销Home键监听重要代码：注意对应
     */
    private static void unregisterHomeKeyReceiver(Context context) {
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }

    /**
     * 初始化Toolbars
     */
    protected Toolbar toolbar;

    /**
     * toolbar 标题
     */
    protected TextView toolbar_title;
    public SPHelper sp;

    /**
     * 子类需要实现的方法
     */
    protected abstract void setUpContentView();

    protected abstract void setUpView();

    protected abstract void setUpData(Bundle savedInstanceState);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDialog = true;
        setUpContentView();
        setUpView();
        setUpData(savedInstanceState);
        // sp is assigned only after the three hooks return, so it is still null inside
        // setUpContentView, setUpView and setUpData.
        sp = SPHelper.make(this);
        Log.i("where", getLocalClassName());
    }

    private LoadingDialog dialogLoading;

    protected void showLoading() {
        // The dialog is built once per screen and reused, and each call resets the label to the
        // default text before showing it.
        if (dialogLoading == null) {
            dialogLoading = new LoadingDialog(this);
        }
        dialogLoading
                .setDialogLabel("\u6b63\u5728\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u7b49...");
        dialogLoading.show();
    }

    protected void showLoading(String showString) {

        if (dialogLoading == null) {
            dialogLoading = new LoadingDialog(this);
        }
        // A null or empty label falls back to the same default text that showLoading() uses.
        if (showString == null || "".equals(showString)) {
            showString = "\u6b63\u5728\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u7b49...";
        }
        dialogLoading
                .setDialogLabel(showString);
        dialogLoading.show();
    }

    protected void dismissLoading() {
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the receiver active only while this
        // screen is in the foreground.
        registerHomeKeyReceiver(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterHomeKeyReceiver(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Routes the plain framework call through toolbar setup with no title, no menu and mode 0,
        // which is MODE_BACK, so even this form expects the layout to contain R.id.toolbar.
        setContentView(layoutResID, -1, -1, 0);
    }

    /**
     * 设置布局内容
     *
     * @param layoutResID 资源文件id
     */
    public void setContentView(int layoutResID, int titleID) {
        setContentView(layoutResID, titleID, -1, 0);
    }

    /**
     * 初始化根布局
     */
    public void setContentView(int layoutResID, int titleID, int mode) {
        setContentView(layoutResID, titleID, -1, mode);
    }

    /**
     * 设置布局内容
     *
     * @param layoutResID 资源文件id
     */
    public void setContentView(int layoutResID, int titleID, int menuID, int mode) {
        // The layout has to be inflated first. Unless mode is MODE_NONE, setUpToolbar looks the
        // toolbar up by id and calls setTitle on it, so a layout without R.id.toolbar throws a
        // NullPointerException there.
        super.setContentView(layoutResID);
        setUpToolbar(titleID, menuID, mode);
    }

    /**
     * 初始化Toolbar
     */
    private void setUpToolbar(int titleID, int menuID, int mode) {
        if (mode == MODE_NONE) {
            return;
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);

        if (mode == MODE_BACK) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationBtnClicked();
            }
        });

        setUpTitle(titleID);
        setUpMenu(menuID);

    }

    /**
     * 子类可重写此方法构建menu
     */
    protected void setUpMenu(int result) {
        if (toolbar != null) {
            //先清理再加载
            toolbar.getMenu().clear();
            // Ids of zero or below, such as the -1 passed by the shorter setContentView forms,
            // leave the menu empty and install no item listener. Because of the clear above, a
            // second call replaces the menu instead of appending to it.
            if (result > 0) {
                toolbar.inflateMenu(result);
                toolbar.setOnMenuItemClickListener(this);
            }
        }


    }

    protected void setUpTitle(int result) {
        if (result > 0 && toolbar_title != null) {
            toolbar_title.setText(result);
        }
    }

    /**
     * Toolbar中navigationBtn被点击的后的事件处理方法
     */
    protected void onNavigationBtnClicked() {
        finish();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // By default every item is reported as unhandled, so subclasses that inflate a menu
        // override this.
        return false;
    }
}
