/*
 * Chooses the first screen from stored flags. It finishes itself on the guide and web-login paths,
 * but not on the silent-login path.
 */
package com.belredor.deliverydriver.ui;

import android.os.Bundle;

import com.belredor.deliverydriver.api.AuthAPI;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.common.WebViewActivity;

/**
 * 启动页：首次启动进引导页；已登录时用保存的账号密码静默登录并进首页；否则打开 H5 登录页
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "first" defaults to true, so a fresh install always sees the guide.
        if (spHelper.getBooleanData("first", true)) {
            openActivity(WelcomeActivity.class, null);
        } else if (spHelper.getBooleanData("login", false)) {
            // The saved "clientid" and "userid" are passed to AuthAPI.login, and that call decides
            // where to go next.
            AuthAPI.getInstance().login(this, spHelper.getStringData("clientid", ""), spHelper.getStringData("userid", ""), 1);
        } else {
            WebViewActivity.actionActivity(this, "登录", AuthAPI.getInstance().getLoginUrl(this), false);
            // Finishes only after the login page has been opened, so Back from it leaves the app.
            finish();
        }
    }
}
