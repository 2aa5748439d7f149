package com.td.macaupay.sdk.macaupay;

import android.app.Activity;

/**
 * SDK演示界面的基类
 */
public class BaseActivity extends Activity {
}
