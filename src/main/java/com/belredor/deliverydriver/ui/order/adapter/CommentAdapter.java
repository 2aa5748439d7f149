/*
 * Shows a list of toggleable label buttons, one per CommentModel, each styled as chosen (orange
 * resources) or unchosen (grey 333333 text, plain background). getView recycles rows through a
 * Holder kept in the view tag and attaches a fresh MyClickEvent bound to the current position. A
 * click flips the model's choose flag and restyles the button directly, without
 * notifyDataSetChanged. The list is held by reference, so the caller reads the final selection
 * from its own models.
 */
package com.belredor.deliverydriver.ui.order.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.data.CommentModel;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<CommentModel> list;
	private LayoutInflater inflater;
	private Context context;

	public CommentAdapter(Context context, List<CommentModel> list) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the model; callers must use the list to reach the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	static class Holder {
		private Button common_label;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder.common_label = (Button) convertView.findViewById(R.id.common_label);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 复用的视图也要绑定当前位置
		holder.common_label.setOnClickListener(new MyClickEvent(position));
		CommentModel model = list.get(position);
		boolean isChoose = model.isChoose();
		holder.common_label.setText(model.getLabel());

		// Both branches set text colour and background, because a recycled button still carries
		// the previous row's style.
		if(isChoose){
			holder.common_label.setTextColor(context.getResources().getColor(R.color.bt_orange_pressed));
			holder.common_label.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white_orange);
		}else{
			holder.common_label.setTextColor(context.getResources().getColor(R.color.color_333333));
			holder.common_label.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white_tv_bg);
		}

		return convertView;
	}

	class MyClickEvent implements View.OnClickListener {

		private int position;

		public MyClickEvent(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The listener is attached to the button itself, and findViewById matches the view it
			// is called on first, so this yields v.
			Button common_label = (Button) v.findViewById(R.id.common_label);
			// The same toggle rules as getView apply, so a redraw after scrolling keeps the look
			// the click produced.
			if (list.get(position).isChoose()) {
				list.get(position).setChoose(false);
				common_label.setTextColor(context.getResources().getColor(R.color.color_333333));
				common_label.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white_tv_bg);
			} else {
				list.get(position).setChoose(true);
				common_label.setTextColor(context.getResources().getColor(R.color.bt_orange_pressed));
				common_label.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white_orange);
			}
		}
	}
	

}
