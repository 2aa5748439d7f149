/*
 * Binds a list of IE records to ie_list_item rows and reuses rows through a ViewHolder kept in
 * each view's tag. Every row shows the date and the amount formatted by PreciseCompute. The name
 * and status texts depend on the type given at construction. T rows show the card number and a
 * review state, and C rows show the description and a fixed success status. Any other type shows
 * the description with either done or in progress.
 */
package com.belredor.deliverydriver.ui.mine.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.model.IE;
import com.belredor.deliverydriver.utils.PreciseCompute;

import java.util.List;

public class IEAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private List<IE> data;
	private String type;// T=提现交易，C=充值交易，P=支付交易

	public IEAdapter(Context mContext, List<IE> data, String type) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(this.mContext);
		this.data = data;
		this.type = type;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is given, and a recycled view already
		// carries its holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.ie_list_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IE item = data.get(position);
		holder.tvTime.setText(item.createDate);
		holder.tvPrice.setText("￥" + PreciseCompute.formatMoney(item.amount));

		if ("T".equals(type)) {
			// A null or literal "null" card number becomes an empty string, and this is written
			// back into the list item itself.
			if (item.cardNo == null || "null".equals(item.cardNo)) {
				item.cardNo = "";
			}
			holder.tvName.setText(item.cardNo);
			// W-未处理，Y-通过，N-不通过，D-预处理通过
			if ("Y".equals(item.status)) {
				holder.tvStatus.setText("已审核");
			} else if ("D".equals(item.status)) {
				holder.tvStatus.setText("预审核通过");
			} else if ("N".equals(item.status)) {
				holder.tvStatus.setText("审核不通过");
			} else if ("W".equals(item.status)) {
				holder.tvStatus.setText("未审核");
			} else {
				// Unknown status codes clear the text, since a recycled row may still show an
				// older status.
				holder.tvStatus.setText("");
			}
		} else if ("C".equals(type)) {
			if (item.desc == null || "null".equals(item.desc)) {
				item.desc = "";
			}
			holder.tvName.setText(item.desc);
			holder.tvStatus.setText("交易成功");
		} else {
			if (item.desc == null || "null".equals(item.desc)) {
				item.desc = "";
			}
			holder.tvName.setText(item.desc);
			// Only status Y counts as done, and any other value, null included, shows in progress.
			if ("Y".equals(item.status)) {
				holder.tvStatus.setText("交易完成");
			} else {
				holder.tvStatus.setText("进行中");
			}
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tvName, tvTime, tvStatus, tvPrice;
	}

}
