/*
 * Renders Coupon rows for a ListView from a list the caller owns. The constructor keeps the
 * reference, not a copy, so the caller changes that list and then calls notifyDataSetChanged.
 * getView reuses recycled rows through a ViewHolder stored in each row's tag.
 */
package com.belredor.deliverydriver.ui.mine.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.data.Coupon;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private List<Coupon> data;

    public CouponAdapter(Context mContext, List<Coupon> data) {
        super();
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(this.mContext);
        this.data = data;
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
        // Ids are plain positions, so an id does not stay with a coupon when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated only when no recycled view is supplied; a recycled row already
        // carries its holder in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.coupon_list_item, null);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tvYXQ = (TextView) convertView.findViewById(R.id.tv_yxq); // 有效期
            viewHolder.tvNotice = (TextView) convertView.findViewById(R.id.tv_notice);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Coupon coupon = data.get(position);
        // The value is prefixed with a currency sign written as a Unicode escape. The validity
        // line joins startTime and endTime with "~".
        viewHolder.tvPrice.setText("\uffe5" + coupon.value);
        viewHolder.tvYXQ.setText(coupon.startTime + "~" + coupon.endTime);
        viewHolder.tvNotice.setText(coupon.desc);
        return convertView;
    }

    private class ViewHolder {
        TextView tvPrice, tvYXQ, tvNotice;
    }

}
