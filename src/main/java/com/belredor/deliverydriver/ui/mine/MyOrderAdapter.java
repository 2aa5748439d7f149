/*
 * Binds OrderModel entries to my_order_item rows for a ListView, showing the order type, driver
 * amount, creation time and a start and end address. getView reuses recycled rows through a Holder
 * stored as the view tag, so the child lookups run only when a row is first inflated.
 */
package com.belredor.deliverydriver.ui.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.model.OrderModel;
import com.belredor.deliverydriver.utils.PreciseCompute;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	private LayoutInflater li;
	private List<OrderModel> list;
	/**
	 * Number of address sub-rows per item. It sizes every Holder array, and getView fills exactly
	 * indices 0 (start) and 1 (end).
	 */
	private static int size=2;

	public MyOrderAdapter(Context context, List<OrderModel> list) {
		// Keeps the caller's list reference, so changes the owner makes appear after
		// notifyDataSetChanged.
		this.list = list;
		li=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			h=new Holder();
			convertView=li.inflate(R.layout.my_order_item, null);
			h.tvType=(TextView) convertView
					.findViewById(R.id.tv_type);
			h.tvPrice=(TextView) convertView
					.findViewById(R.id.tv_price);
			h.tvGet=(TextView) convertView
					.findViewById(R.id.tv_get);
			h.rlItem[0]=(RelativeLayout) convertView.findViewById(R.id.in_01);
			h.rlItem[1]=(RelativeLayout) convertView.findViewById(R.id.in_02);
			// Both included sub-layouts use the same child ids, so each lookup is scoped to
			// rlItem[i] to reach the right copy.
			for(int i=0;i<size;i++){
				h.tvAddr[i]=(TextView) h.rlItem[i].findViewById(R.id.tv_item_text);
				h.ivIcon[i]=(ImageView) h.rlItem[i].findViewById(R.id.iv_item_pic);
				h.vB[i]=(View) h.rlItem[i].findViewById(R.id.tv_item_v);
			}
			
			convertView.setTag(h);
		}else{
			h=(Holder) convertView.getTag();
		}
		OrderModel model = list.get(position);
		// Type "Y" gets the reservation label. Any other value, including null, gets the plain
		// car-type label.
		if("Y".equals(model.type)){
			h.tvType.setText("预约用车："+model.carType);
		}else{
			h.tvType.setText("用车类型："+model.carType);
		}
		h.tvPrice.setText("￥" + PreciseCompute.formatMoney(model.driverAmount));
		h.tvGet.setText("下单时间："+model.createDate);
		h.tvAddr[0].setText(model.startaddress.address);
		h.tvAddr[1].setText(model.endaddress.address);
		h.ivIcon[0].setImageResource(R.drawable.main_start);
		h.ivIcon[1].setImageResource(R.drawable.main_end);
		// Hides the marker view only on the end row, so the start row keeps the layout's default
		// visibility.
		h.vB[1].setVisibility(View.INVISIBLE);
		return convertView;
	}
	static class Holder {
		private TextView tvType;
		private TextView tvPrice;
		private TextView tvGet;
		private RelativeLayout[] rlItem=new RelativeLayout[size];
		private TextView[] tvAddr=new TextView[size];
		private ImageView[] ivIcon=new ImageView[size];
		private View[] vB=new View[size];
	
	}
}
