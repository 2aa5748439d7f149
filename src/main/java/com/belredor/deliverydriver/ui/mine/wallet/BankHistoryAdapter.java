/*
 * Adapts a list of BankCardModel into list rows that show the bank name, card type, a masked
 * holder name and a masked card number. It keeps the caller's list by reference, so the caller
 * changes that list and calls notifyDataSetChanged to refresh the rows.
 */
package com.belredor.deliverydriver.ui.mine.wallet;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.data.BankCardModel;

import java.util.List;

public class BankHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<BankCardModel> data;
    private LayoutInflater inflater;

    public BankHistoryAdapter(Context mContext, List<BankCardModel> datas) {
        this.mContext = mContext;
        // Stores the list reference without copying it, so later clear or addAll calls on the
        // caller's list show up here.
        this.data = datas;
        this.inflater = LayoutInflater.from(this.mContext);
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
        // Uses the position as the id, so ids are not stable across changes to the list.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and their TextViews cached in a ViewHolder tag, and recycled
        // views reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.bank_history_list_item, null);
            holder.tvBName = (TextView) convertView.findViewById(R.id.tv_bank_name);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_card_type);
            holder.tvAName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tvANum = (TextView) convertView.findViewById(R.id.tv_card_no);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BankCardModel mb = data.get(position);
        holder.tvType.setText(mb.cardType);
        holder.tvBName.setText(mb.bankName);

        // Masks every character of the name except the last, so "abc" becomes "**c". A
        // one-character name shows unchanged.
        if (!TextUtils.isEmpty(mb.name)) {
            String s = "";
            for (int i = 0; i < mb.name.length() - 1; i++) {
                s += "*";
            }
            s = s + mb.name.substring(mb.name.length() - 1);
            holder.tvAName.setText(s);
        } else {
            holder.tvAName.setText(mb.name);
        }

        // Masks all but the last four digits, so "1234567890" becomes "******7890". A number of
        // four characters or fewer is shown in full.
        if (!TextUtils.isEmpty(mb.cardNo) && mb.cardNo.length() > 4) {
            String s = "";
            for (int i = 0; i < mb.cardNo.length() - 4; i++) {
                s += "*";
            }
            s = s + mb.cardNo.substring(mb.cardNo.length() - 4);
            holder.tvANum.setText(s);
        } else {
            holder.tvANum.setText(mb.cardNo);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvBName;
        TextView tvType;
        TextView tvAName;
        TextView tvANum;
    }
}
