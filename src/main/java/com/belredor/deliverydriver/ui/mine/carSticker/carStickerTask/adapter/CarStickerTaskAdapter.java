/*
 * Backs a ListView of monthly car-sticker task rows. addItem swaps in a new list and triggers a
 * redraw, and getView inflates a row or reuses one, keeping its three TextViews in a ViewHolder
 * stored as the view's tag. Each row shows the reward month, the task-day text, and either a black
 * not-completed label when the reward amount is 0 or the amount in the base colour.
 */
package com.belredor.deliverydriver.ui.mine.carSticker.carStickerTask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.model.CarStickerTask;

import java.util.ArrayList;

public class CarStickerTaskAdapter extends BaseAdapter {
    private Context context;
    /**
     * Static, so every instance shares it. It holds whatever the last addItem stored; each adapter
     * draws its rows from its own items list.
     */
    public  static ArrayList<CarStickerTask> list = null;
    private ArrayList<CarStickerTask> items = new ArrayList<CarStickerTask>();

    public CarStickerTaskAdapter(Context mContext) {
        this.context = mContext;
        if (list == null) {
            list = new ArrayList<CarStickerTask>();
        }
    }

    /**
     * Keeps the caller's list by reference rather than copying it, so later changes to that list
     * show on the next redraw; data must not be null, since getCount calls size on it.
     */
    public void addItem(ArrayList<CarStickerTask> data) {
        list = data;
        items = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id names a slot, not a task, and changes
        // meaning after addItem.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_car_sticker_task, null);
            viewHolder = new ViewHolder(view);
            // The holder is attached as the tag so that recycled views skip the findViewById
            // lookups in the else branch.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        // With a non-empty list, position comes from the range getCount reported, so get(position)
        // stays in bounds.
        if(items.size()>0) {
            viewHolder.tvMonthTask.setText(items.get(position).getRewardMonth()+"月车贴任务");
            // A reward amount of exactly 0 selects the not-completed label in black; any other
            // value, such as 50, yields the reward label built around 50 in the base colour.
            if(items.get(position).getRewardAmount()==0){
                viewHolder.tvMonthStatus.setText("未完成");
                viewHolder.tvMonthStatus.setTextColor(context.getResources().getColor(R.color.black));
            }else {
                viewHolder.tvMonthStatus.setText("奖励"+items.get(position).getRewardAmount()+"元");
                viewHolder.tvMonthStatus.setTextColor(context.getResources().getColor(R.color.color_base));
            }
            viewHolder.tvTask.setText(items.get(position).getTaskDay());
        }
        return view;
    }

    /**
     * Looks up the row's three TextViews once for each inflated view.
     */
    public class ViewHolder {
        private TextView tvMonthTask;
        private TextView tvMonthStatus;
        private TextView tvTask;
        public ViewHolder(View view) {
            tvMonthTask = (TextView) view.findViewById(R.id.tvMonthTask);
            tvMonthStatus = (TextView) view.findViewById(R.id.tvMonthStatus);
            tvTask = (TextView) view.findViewById(R.id.tvTask);
        }
    }
}
