/*
 * Binds point records to rows of description, time and signed score.
 */
package com.belredor.deliverydriver.ui.mine.point.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.data.PointModel;

import java.util.List;

/**
 * Point record rows: what the points were for, when, and the points (+ for gains).
 */
public class PointRecordAdapter extends BaseAdapter {
    private List<PointModel> data;
    private LayoutInflater inflater;

    public PointRecordAdapter(Context context, List<PointModel> data) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.point_record_list_item, parent, false);
        }
        PointModel model = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_desc)).setText(model.desc);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(model.time);
        // Whole scores drop the ".0". For example, 5.0 becomes "+5", 2.5 becomes "+2.5", -3.0
        // becomes "-3", and 0 becomes "0" with no plus sign.
        String score = model.score == (long) model.score ? String.valueOf((long) model.score) : String.valueOf(model.score);
        ((TextView) convertView.findViewById(R.id.tv_score)).setText((model.score > 0 ? "+" : "") + score);
        return convertView;
    }
}
