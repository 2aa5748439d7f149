/*
 * Shows each rule string in the platform's single-line list row.
 */
package com.belredor.deliverydriver.ui.mine.point.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per points rule.
 */
public class PointRoleAdapter extends ArrayAdapter<String> {

    public PointRoleAdapter(Context context, List<String> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
