package com.belredor.deliverydriver.view;

import android.widget.PopupWindow;

/**
 * Popup window type of the payment screens' mypop fields.
 */
public class MyPopupWindow extends PopupWindow {
}
