/*
 * Renders order rows with a type tag, a price or status badge, the creation date, and start and
 * end addresses. The index string given at construction picks the badge mode: if it contains "GT",
 * status T shows 等待卸货 and G shows 等待装货; otherwise the driver amount is shown with a ￥ prefix. Type
 * "Y" rows get the 预约 tag with blue resources, all other types 立即 with orange ones. The two
 * address slots come from the in_01 and in_02 sub-layouts, whose children are cached in a Holder
 * on first inflation.
 */
package com.belredor.deliverydriver.ui.order.adapter;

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
import com.belredor.deliverydriver.data.OrderModel;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.PreciseCompute;
import com.belredor.deliverydriver.utils.StringUtil;

import java.util.List;

//我的订单适配器
public class MyOrderAdapter extends BaseAdapter {

	private List<OrderModel> list;
	private LayoutInflater inflater;
	private String index;
	private Context context;
	/**
	 * Sizes the Holder arrays and the lookup loop; only two sub-layouts are looked up, so a larger
	 * value would make the loop read a null rlItem entry.
	 */
	private static int size = 2;

	public MyOrderAdapter(Context context, List<OrderModel> list, String index) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.index = index;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the OrderModel.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class Holder {
		private TextView tvType, tvPrice, tvGet;
		private RelativeLayout[] rlItem = new RelativeLayout[size];
		private TextView[] tvAddr = new TextView[size];
		private ImageView[] ivIcon = new ImageView[size];
		private View[] vB = new View[size];
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.my_order_item, null);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvGet = (TextView) convertView.findViewById(R.id.tv_get);
			holder.rlItem[0] = (RelativeLayout) convertView.findViewById(R.id.in_01);
			holder.rlItem[1] = (RelativeLayout) convertView.findViewById(R.id.in_02);
			// Both sub-layouts use the same child ids, so each lookup is scoped to rlItem[i] to
			// get that slot's own views.
			for (int i = 0; i < size; i++) {
				holder.tvAddr[i] = (TextView) holder.rlItem[i]
						.findViewById(R.id.tv_item_text);
				holder.ivIcon[i] = (ImageView) holder.rlItem[i]
						.findViewById(R.id.iv_item_pic);
				holder.vB[i] = (View) holder.rlItem[i]
						.findViewById(R.id.tv_item_v);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		OrderModel model = list.get(position);

		LogUtil.i("suye", "model: " + model.toString());
		// 复用的视图可能被隐藏过价格
		holder.tvPrice.setVisibility(View.VISIBLE);
		if ("Y".equals(model.type)) {
			holder.tvType.setText("预约");
			holder.tvType.setBackgroundResource(R.drawable.jiantou_blue);

			// For example, an index of "GT" selects status badges instead of prices.
			if (index.contains("GT")) {                                 //装货单卸货单标识

				if (model.status.equals("T")) {
					holder.tvPrice.setText("等待卸货");
					
					holder.tvPrice.setTextColor(context.getResources().getColor(R.color.white));
					holder.tvPrice.setBackgroundResource(R.drawable.shape_button_corner_rectangle_blue);
				} else if (model.status.equals("G")) {
					holder.tvPrice.setText("等待装货");
					
					holder.tvPrice.setTextColor(context.getResources().getColor(R.color.adapter_blue_color));
					holder.tvPrice.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white_blue);
				}
			} else {
				// In price mode only the text is set; colour and background stay as the layout or
				// a recycled row left them.
				holder.tvPrice.setText("￥" + PreciseCompute.formatMoney(model.driverAmount));
			
			}
		} else {
			holder.tvType.setText("立即");
			holder.tvType.setBackgroundResource(R.drawable.jiantou_orange);

			if (index.contains("GT")) {
				if (model.status.equals("T")) {
					holder.tvPrice.setText("等待卸货");
					holder.tvPrice.setTextColor(context.getResources().getColor(R.color.white));
					holder.tvPrice.setBackgroundResource(R.drawable.shape_button_corner_rectangle_orange);
				} else if (model.status.equals("G")) {
					holder.tvPrice.setText("等待装货");
					holder.tvPrice.setTextColor(context.getResources().getColor(R.color.adapter_orange_color));
					holder.tvPrice.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white_orange);
				}
			} else {
				// Only non-"Y" orders check isCancel; a cancelled "Y" order still shows its
				// amount.
				if(model.isCancel.equals("Y")){							//订单已取消
					holder.tvPrice.setVisibility(View.GONE);
				}else{
					holder.tvPrice.setText("￥" + PreciseCompute.formatMoney(model.driverAmount));	
				}
			}
		}

		holder.tvGet.setText(model.createDate);

		// Prefers the address name and falls back to the full address when the name is empty; the
		// end address below follows the same rule.
		if(StringUtil.isEmpty(model.startaddress.addressName)){
			holder.tvAddr[0].setText(model.startaddress.address);
		}else{
			holder.tvAddr[0].setText(model.startaddress.addressName);
		}
		
		if(StringUtil.isEmpty(model.endaddress.addressName)){
			holder.tvAddr[1].setText(model.endaddress.address);
		}else{
			holder.tvAddr[1].setText(model.endaddress.addressName);
		}

		// Icons are set on every bind, so every row shows the start icon in slot 0 and the end
		// icon in slot 1.
		holder.ivIcon[0].setImageResource(R.drawable.main_start);
		holder.ivIcon[1].setImageResource(R.drawable.main_end);
		// Only the second slot's tv_item_v view is hidden; the first keeps its layout default.
		holder.vB[1].setVisibility(View.INVISIBLE);

		return convertView;
	}

}
