/*
 * Lists search tips from the AMap services library, showing each tip's name and a line built from
 * its district and address. getCount and getItem treat a null list as empty, and getView reuses
 * rows through a ViewHolder kept in the view tag.
 */
package com.belredor.deliverydriver.ui.order.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.belredor.deliverydriver.R;

import java.util.List;

public class PoiInfoAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<Tip> data;

	public PoiInfoAdapter(Context mContext, List<Tip> data) {
		super();
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(this.mContext);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data!=null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the Tip itself, or null when no list was given.
		return data!=null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, which is why the InflateParams lint warning is
			// suppressed.
			convertView = inflater.inflate(R.layout.poiinfo_list_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Relies on the list being non-null; with null data getCount returns 0, so no rows are
		// requested.
		Tip model = data.get(position);
		holder.tvName.setText(model.getName());
		// District and address are joined with no separator, for example "X" and "Y" give "XY"; a
		// null part is rendered as the text "null".
		holder.tvAddress.setText(model.getDistrict() + model.getAddress());
		return convertView;
	}

	private class ViewHolder{
		TextView tvName;
		TextView tvAddress;
	}
}
