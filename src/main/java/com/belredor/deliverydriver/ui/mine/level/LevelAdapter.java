/*
 * Lists the level rules on the level screen, drawing each row with an icon chosen by its level
 * code and the band's point range. The constructor keeps the caller's list by reference, so the
 * activity fills that list and calls notifyDataSetChanged. Rows are recycled through a ViewHolder
 * kept in the view's tag, and every bind rewrites both text views so no value is carried over from
 * a reused row.
 */
package com.belredor.deliverydriver.ui.mine.level;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.data.Level;

import java.util.List;

public class LevelAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private List<Level> data;

    public LevelAdapter(Context mContext, List<Level> data) {
        super();
        this.mContext = mContext;
        this.data = data;
        inflater = LayoutInflater.from(this.mContext);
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
        // The position doubles as the id, so ids follow the row slot rather than the level.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when no recycled view is given; otherwise the holder saved in its
        // tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.level_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvLevel = (TextView) convertView.findViewById(R.id.tv_level);
            viewHolder.tvPoint = (TextView) convertView.findViewById(R.id.tv_point);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Level level = data.get(position);
        // Codes A to D pick icons v1 to v4, and any other code also gets v4. Every branch sets the
        // name, so a recycled row never keeps the previous level's text.
        if ("A".equals(level.level)) {
            viewHolder.tvLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v1, 0, 0, 0);
            viewHolder.tvLevel.setText(level.name);
        } else if ("B".equals(level.level)) {
            viewHolder.tvLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v2, 0, 0, 0);
            viewHolder.tvLevel.setText(level.name);
        } else if ("C".equals(level.level)) {
            viewHolder.tvLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v3, 0, 0, 0);
            viewHolder.tvLevel.setText(level.name);
        } else if ("D".equals(level.level)) {
            viewHolder.tvLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v4, 0, 0, 0);
            viewHolder.tvLevel.setText(level.name);
        } else {
            viewHolder.tvLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v4, 0, 0, 0);
            viewHolder.tvLevel.setText(level.name);
        }

        // An end of 0 marks an open top band and shows start followed by 以上. Any other end shows
        // start and end joined by "~".
        if (level.end == 0) {
            viewHolder.tvPoint.setText("" + level.start + "以上");
        } else {
            viewHolder.tvPoint.setText("" + level.start + "~" + level.end);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tvLevel;
        TextView tvPoint;
    }
}
