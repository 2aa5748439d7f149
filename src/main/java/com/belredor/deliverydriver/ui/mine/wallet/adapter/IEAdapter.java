/*
 * Turns a list of IE records into rows of the ie_list_item layout for a ListView. The type string
 * given at construction decides what each row shows. For type "T" a row shows the card number and
 * maps status codes Y, D, N and W to review labels. For "C" it shows the description and maps
 * tradeStatus 1, 2 and 3 to trade labels, and any other type shows the description with the
 * completed label. Rows are recycled through a ViewHolder kept in the view's tag, and the adapter
 * reads the caller's list directly, so edits to that list appear after notifyDataSetChanged.
 */
package com.belredor.deliverydriver.ui.mine.wallet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.data.IE;
import com.belredor.deliverydriver.utils.PreciseCompute;

import java.util.List;

public class IEAdapter extends BaseAdapter {
    private List<IE> data;
    private Context mContext;
    /**
     * Picks the rendering branch in getView; it is compared with equals on the constant, so a null
     * type falls through to the final branch.
     */
    private String type;
    private LayoutInflater inflater;

    public IEAdapter(Context context, List<IE> data, String type) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.data = data;
        this.type = type;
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
        // The id is just the position, so it does not follow an item when the list is reordered.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent drops the root's layout_ attributes, which is why the
            // InflateParams lint warning is suppressed on this method.
            convertView = inflater.inflate(R.layout.ie_list_item, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_money);
            // Caching the looked-up views in the tag lets a recycled row skip findViewById on
            // later calls.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        IE item = data.get(position);
        viewHolder.tvTime.setText(item.createDate);
        // The amount is formatted by PreciseCompute.formatMoney and prefixed with the yuan sign.
        viewHolder.tvPrice.setText("￥" + PreciseCompute.formatMoney(item.amount));
        if ("T".equals(type)) {
            // A null or literal "null" card number is written back into the item as an empty
            // string, so the caller's list entry itself changes.
            if (item.cardNo == null || "null".equals(item.cardNo)) {
                item.cardNo = "";
            }
            viewHolder.tvName.setText(item.cardNo);
            if ("Y".equals(item.status)) {
                viewHolder.tvStatus.setText("已审核");
            } else if ("D".equals(item.status)) {
                viewHolder.tvStatus.setText("预审核通过");
            } else if ("N".equals(item.status)) {
                viewHolder.tvStatus.setText("审核不通过");
            }
            else if ("W".equals(item.status)) {
                viewHolder.tvStatus.setText("未审核");
            } else {
                viewHolder.tvStatus.setText("");
            }
        } else if ("C".equals(type)){
            if (item.descr == null || "null".equals(item.descr)) {
                item.descr = "";
            }
            viewHolder.tvName.setText(item.descr);
            // A null or empty tradeStatus, or any code other than 1, 2 or 3, shows the completed
            // label.
            if(!TextUtils.isEmpty(item.tradeStatus)) {
                if(item.tradeStatus.equals("1")) {
                    viewHolder.tvStatus.setText("交易成功");
                } else if(item.tradeStatus.equals("2")) {
                    viewHolder.tvStatus.setText("正在处理");
                } else if(item.tradeStatus.equals("3")) {
                    viewHolder.tvStatus.setText("交易失败");
                } else {
                    viewHolder.tvStatus.setText("交易完成");
                }
            } else {
                viewHolder.tvStatus.setText("交易完成");
            }
        } else {
            // The description is cleaned the same way as in the "C" branch, mutating the item.
            if (item.descr == null || "null".equals(item.descr)) {
                item.descr = "";
            }
            viewHolder.tvName.setText(item.descr);
            if ("Y".equals(item.status)) {
                viewHolder.tvStatus.setText("交易完成");
            } else {
                viewHolder.tvStatus.setText("交易完成");
            }
        }
        return convertView;
    }

    /**
     * Holds the four text views of one row so rebinding avoids repeated view lookups.
     */
    private class ViewHolder {
        TextView tvName, tvTime, tvStatus, tvPrice;
    }
}
