package com.belredor.deliverydriver.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain dialog (WalletActivity holds one and dismisses it).
 */
public class DialogNormal extends Dialog {

    public DialogNormal(Context context) {
        super(context);
    }
}
