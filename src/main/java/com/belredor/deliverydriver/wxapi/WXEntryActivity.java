/*
 * Receives WeChat callbacks through Umeng's WXCallbackActivity; if the parent onCreate throws, the
 * activity finishes instead of propagating it.
 */
package com.belredor.deliverydriver.wxapi;

import android.os.Bundle;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            WXEntryActivity.this.finish();
        }
    }
}
