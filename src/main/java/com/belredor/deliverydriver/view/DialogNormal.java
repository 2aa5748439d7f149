/*
 * A title-less dialog that shows a message and two buttons. Both buttons go to one caller-supplied
 * listener, which tells them apart by view id. The dialog never dismisses itself, so that listener
 * must close it.
 */
package com.belredor.deliverydriver.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belredor.deliverydriver.R;

/**
 * 提示框：提示语，“稍后再说”(bt_no) / “去认证”(bt_go)，两个按钮的点击交给 listener（WalletActivity）。
 */
public class DialogNormal extends Dialog {

    public DialogNormal(Context context, String msg, View.OnClickListener listener) {
        super(context);
        // Window features must be requested before setContentView, or the call fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_normal);
        ((TextView) findViewById(R.id.dialog_normal_msg)).setText(msg);
        // The same listener receives clicks from bt_no and bt_go.
        findViewById(R.id.bt_no).setOnClickListener(listener);
        findViewById(R.id.bt_go).setOnClickListener(listener);
    }
}
