/*
 * Shows each bank name in the platform's single-line list row.
 */
package com.belredor.deliverydriver.ui.mine.wallet.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per bank name.
 */
public class BankAdapter extends ArrayAdapter<String> {

    public BankAdapter(Context context, List<String> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
