/*
 * Lists previously used addresses, each row showing a name, an optional detail address and a
 * history label that is always made visible. Rows are recycled through a ViewHolder stored in the
 * view tag. The adapter keeps the caller's list by reference, so delectData empties the caller's
 * collection too, and notifyDataSetChanged is still needed for the list view to refresh.
 */
package com.belredor.deliverydriver.ui.order.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.data.HistoryAddressMode;

import java.util.List;

public class HistoryAddressAdapter extends BaseAdapter {
    private Context mContext;
    private List<HistoryAddressMode> data;
    private LayoutInflater inflater;

    public HistoryAddressAdapter(Context context, List<HistoryAddressMode> data) {
        super();
        this.mContext = context;
        this.inflater = LayoutInflater.from(this.mContext);
        this.data = data;
    }

    /**
     * Clears the shared list in place; the view is not refreshed here.
     */
    public void delectData(){
        data.clear();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return data != null ? data.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.poiinfo_list_item, null);

            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvAddress = (TextView) view.findViewById(R.id.tv_address);
            holder.tvHistoryLable= (TextView) view.findViewById(R.id.historyLable);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        HistoryAddressMode mode = data.get(position);
        holder.tvName.setText(mode.getAddressName());
        holder.tvAddress.setText(mode.getAddress());

        // Set on every bind so a recycled row always shows the label.
        holder.tvHistoryLable.setVisibility(View.VISIBLE);
        //如果没有详细地址则不显示
        if(null == mode.getAddress() || "".equals(mode.getAddress())) {
            holder.tvAddress.setVisibility(View.GONE);
        }else {
            // Restored explicitly, since a recycled row may have been hidden for an entry without
            // a detail address.
            holder.tvAddress.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private class ViewHolder {
        TextView tvName, tvAddress, tvHistoryLable;
    }
}
