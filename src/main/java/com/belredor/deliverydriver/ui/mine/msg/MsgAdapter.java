/*
 * Binds a message list to rows. Read state is looked up in the SignMessageImpl store each time a
 * row is drawn, so reloading the list shows new read marks.
 */
package com.belredor.deliverydriver.ui.mine.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.data.Msg;
import com.belredor.deliverydriver.db.SignMessageImpl;

import java.util.List;

/**
 * Message rows: title, time and content, and a red dot until the message is marked read.
 */
public class MsgAdapter extends BaseAdapter {
    private List<Msg> data;
    private LayoutInflater inflater;
    /**
     * One store accessor shared by all rows.
     */
    private SignMessageImpl signMessage = new SignMessageImpl();

    public MsgAdapter(Context context, List<Msg> data) {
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
        // A recycled row is reused, and every field is reset below, so no value is left over from
        // another message.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.msg_list_item, parent, false);
        }
        Msg msg = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(msg.title);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(msg.addtime);
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(msg.content);
        // The red dot hides once the message id, as a String, is found in the read store. This
        // means one lookup per row drawn.
        convertView.findViewById(R.id.iv_redDot).setVisibility(signMessage.isExist(String.valueOf(msg.id)) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
