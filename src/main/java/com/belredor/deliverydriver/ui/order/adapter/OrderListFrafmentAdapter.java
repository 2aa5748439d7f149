/*
 * Renders each order in a driver's order list, styled by the order's type and by the list mode
 * string passed to the constructor. getView reuses row views through a ViewHolder stored in the
 * view tag. It picks one of two parallel blocks, reserved (type 1) or immediate, and inside each
 * block branches on the mode: ongoing, cancel, gradorderlog or finished. Every row then gets the
 * same address, waypoint and share-button handling. The pay button uses MyClickListener, which
 * reads the order at click time and opens one of two payment screens.
 */
package com.belredor.deliverydriver.ui.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.data.OrderListModel;
import com.belredor.deliverydriver.ui.order.CommentActivity;
import com.belredor.deliverydriver.ui.order.OrderPayedActivity;
import com.belredor.deliverydriver.ui.order.PayViewActivity2;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.PreciseCompute;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.StringUtil;

import java.util.List;

public class OrderListFrafmentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater li;
	private List<OrderListModel> list;
	/**
	 * Mode selector for getView: any value containing "ongoing" shows progress and payment state,
	 * "cancel" and "gradorderlog" are matched exactly, and every other value falls through to the
	 * finished-order layout with share and appraise buttons.
	 */
	private String index;
	/**
	 * Preferences helper built once per adapter; its isOpenReward int is read on every getView and
	 * it is handed to the share action.
	 */
	private SPHelper sp;

	public OrderListFrafmentAdapter(Context context, List<OrderListModel> list,
			String index) {
		this.context = context;
		this.li = LayoutInflater.from(this.context);
		this.list = list;
		this.index = index;
		sp = SPHelper.make(context);
	}

	@Override
	public int getCount() {
		// Reads the stored list's size on each call, so the row count follows whatever that list
		// holds when the list view asks.
		return this.list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, not the OrderListModel; code that needs the order must
		// index the list directly, as getView and MyClickListener do.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated,
	 * not on every scroll.
	 */
	static class ViewHolder {
		private TextView mOrderType;
		private TextView mMoreEndAddress;
		private TextView mDate;
		private TextView mOrderInfo;
		private TextView mStartAddress;
		private TextView mEndAddress;
		private TextView payStatus;
		private ImageView elect_img;
		// 分享和评价。
		private View vShareDivider;
		private TextView tvOrderShare;
		private TextView tvOrderAppraise;
		// 供货单完成
		private LinearLayout llOrderFinish;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder stored as the tag; otherwise the holder is read back from that tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = li.inflate(R.layout.adapter_order_list, null);
			holder.mOrderType = (TextView) convertView
					.findViewById(R.id.mOrderType);
			holder.mMoreEndAddress = (TextView) convertView
					.findViewById(R.id.mMoreEndAddress);
			holder.mDate = (TextView) convertView.findViewById(R.id.mDate);
			holder.mOrderInfo = (TextView) convertView
					.findViewById(R.id.mOrderInfo);
			holder.mStartAddress = (TextView) convertView
					.findViewById(R.id.mStartAddress);
			holder.mEndAddress = (TextView) convertView
					.findViewById(R.id.mEndAddress);
			holder.payStatus = (TextView) convertView
					.findViewById(R.id.payStatus);
			holder.elect_img = (ImageView) convertView
					.findViewById(R.id.elect_img);
			holder.vShareDivider = convertView
					.findViewById(R.id.v_divider_share_appraise);
			holder.tvOrderShare = (TextView) convertView
					.findViewById(R.id.tv_order_share);
			holder.tvOrderAppraise = (TextView) convertView
					.findViewById(R.id.tv_order_appraise);
			holder.llOrderFinish = (LinearLayout) convertView.findViewById(R.id.ll_order_finish);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Indexes the list directly, so position must lie in 0 to getCount()-1.
		OrderListModel model = this.list.get(position);
		LogUtil.i("suye", "model: " + model.toString());
		int type = model.getType();
		// Type 1 marks a reserved order, with a blue tag and the reserve time as its date; every
		// other type takes the immediate branch further down, which uses an orange tag and the
		// creation date.
		if (type == 1) {
			holder.mOrderType.setText("预约");
			holder.mOrderType
					.setBackgroundResource(R.drawable.jiantou_blue);
			holder.mDate.setText(model.getReserveTime());
			if (index.contains("ongoing")) {
				int status = model.getStatus();
				int isPay = model.getIsPay();// 1表示已支付,0表示未支付
				int payer = model.getPayer();
				// The pay button appears only for unpaid orders, at a later status when the payer
				// is 2: for example status 10 unpaid shows it for payer 1 (10 >= 9) but hides it
				// for payer 2 (10 < 13).
				if (payer == 1) {
					if (status >= 9 && isPay == 0) {
						holder.payStatus.setVisibility(View.VISIBLE);
						holder.payStatus
								.setOnClickListener(new MyClickListener(position));
					} else {
						holder.payStatus.setVisibility(View.GONE);
					}
				} else if (payer == 2) {
					if (status >= 13 && isPay == 0) {
						holder.payStatus.setVisibility(View.VISIBLE);
						holder.payStatus
								.setOnClickListener(new MyClickListener(position));
					} else {
						holder.payStatus.setVisibility(View.GONE);
					}
				}
				// The status checks are separate ifs, not else-ifs, so a later match overwrites an
				// earlier label. Statuses not listed (for example 8 or 12) leave the label, colour
				// and background unchanged.
				if (status == 5) {
					holder.mOrderInfo.setText("待提货");
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.white));
					holder.mOrderInfo
							.setBackgroundResource(R.drawable.shape_button_corner_rectangle_blue);
				}
				if (status == 6) {
					holder.mOrderInfo.setText("提货中");
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.adapter_blue_color));
					holder.mOrderInfo
							.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white_blue);
				}
				if (status == 7 || status == 9) {
					holder.mOrderInfo.setText("装货中");
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.adapter_blue_color));
					holder.mOrderInfo
							.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white_blue);
				}
				if (status == 10) {
					holder.mOrderInfo.setText("运货中");
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.adapter_blue_color));
					holder.mOrderInfo
							.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white_blue);
				}
				if (status == 11 || status == 13) {
					holder.mOrderInfo.setText("卸货中");
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.adapter_blue_color));
					holder.mOrderInfo
							.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white_blue);
				}
				// Must stay after the status 11/13 check: status 13 with isPay 0 first receives
				// the unloading label and is then relabelled here, while status 13 with isPay 1
				// keeps the unloading label.
				if (status == 13 && isPay == 0) {
					holder.mOrderInfo.setText("待收款");
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.adapter_blue_color));
					holder.mOrderInfo
							.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white_blue);
				}
			} else if (index.equals("cancel")) {
				// Cancelled orders show no status label at all.
				holder.mOrderInfo.setVisibility(View.GONE);
			} else if (index.equals("gradorderlog")) {
				holder.mDate.setText(model.getReserveTime());
				int result = model.getResult();
				// The result codes 1, 2 and 3 are tested independently; a row with any other
				// result keeps whatever label text and image the recycled view held.
				if (result == 1) {
					holder.mOrderInfo.setText("等待结果");
					holder.elect_img.setVisibility(View.GONE);
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.color_999999));
				}
				LogUtil.i("getView", "result="+result+",type="+model.getAssignType());
				if (result == 2) {
					holder.mOrderInfo.setText("未中单");
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.color_999999));
					// An assignType of 3 shows the appoint3 image even on a lost order; for a won
					// order (result 3) it picks appoint3 over elect3.
					if(model.getAssignType()==3){
						holder.elect_img.setVisibility(View.VISIBLE);
						holder.elect_img.setBackgroundResource(R.drawable.appoint3);
					}else{
						holder.elect_img.setVisibility(View.GONE);
					}
				}
				if (result == 3) {
					holder.mOrderInfo.setText("恭喜中单");
					holder.elect_img.setVisibility(View.VISIBLE);
					if(model.getAssignType()==3){
						holder.elect_img.setBackgroundResource(R.drawable.appoint3);
					}else{
						holder.elect_img.setBackgroundResource(R.drawable.elect3);
					}
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.adapter_orange_color));
				}
			} else { // 供货单完成(分享和评价)
				// In the finished mode the label shows the amount formatted by
				// PreciseCompute.formatMoney, prefixed with the yuan sign.
				holder.mOrderInfo.setText("￥" + PreciseCompute.formatMoney(model.getAmount()));
				holder.vShareDivider.setVisibility(View.VISIBLE);
				holder.llOrderFinish.setVisibility(View.VISIBLE);
				// Copied into finals so the click listeners below capture this row's values rather
				// than reading the model later.
				final String orderNum = model.getOrderNum();
				final int payType = model.getPayType();
				// 分享领红包
				holder.tvOrderShare.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						WebViewActivity.shareGetRedPacket(context, sp);
					}
					
				});
				// An isComment of 1 disables the button, greys it and drops its listener, so a
				// recycled row cannot keep the previous order's comment handler.
				if (model.getIsComment()==1) {
					holder.tvOrderAppraise.setEnabled(false);
					holder.tvOrderAppraise.setBackgroundResource(R.drawable.rectangle_corner_gray_shape);
					holder.tvOrderAppraise.setOnClickListener(null);
					holder.tvOrderAppraise.setText("已评价");
				}else{
					holder.tvOrderAppraise.setEnabled(true);
					holder.tvOrderAppraise.setBackgroundResource(R.drawable.rectangle_corner_orange_affirm_shape);
					holder.tvOrderAppraise.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CommentActivity.startActivity(context, orderNum, payType);
						}
					});
					// In this reserved branch any payType other than 1 gets the red-packet label
					// without checking isOpenReward, unlike the immediate branch.
					if (model.getPayType()==1) {
						holder.tvOrderAppraise.setText("评价货主");
					}else{
						holder.tvOrderAppraise.setText("评价领红包");
					}
				}
			}
		} else {
			// Immediate orders use the creation date here, yet in gradorderlog mode the date is
			// then replaced by the reserve time.
			holder.mOrderType.setText("立即");
			holder.mOrderType
					.setBackgroundResource(R.drawable.jiantou_orange);
			holder.mDate.setText(model.getCreateDate());
			// Applies the same payment-button and status-label rules as the reserved branch.
			if (index.contains("ongoing")) {
				int status = model.getStatus();
				int isPay = model.getIsPay();// 1表示已支付,0表示未支付
				int payer = model.getPayer();
				if (payer == 1) {
					if (status >= 9 && isPay == 0) {
						holder.payStatus.setVisibility(View.VISIBLE);
						holder.payStatus
								.setOnClickListener(new MyClickListener(position));
					} else {
						holder.payStatus.setVisibility(View.GONE);
					}
				} else if (payer == 2) {
					if (status >= 13 && isPay == 0) {
						holder.payStatus.setVisibility(View.VISIBLE);
						holder.payStatus
								.setOnClickListener(new MyClickListener(position));
					} else {
						holder.payStatus.setVisibility(View.GONE);
					}
				}
				if (status == 5) {
					holder.mOrderInfo.setText("待提货");
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.white));
					holder.mOrderInfo
							.setBackgroundResource(R.drawable.shape_button_corner_rectangle_blue);
				}
				if (status == 6) {
					holder.mOrderInfo.setText("提货中");
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.adapter_blue_color));
					holder.mOrderInfo
							.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white_blue);
				}
				if (status == 7 || status == 9) {
					holder.mOrderInfo.setText("装货中");
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.adapter_blue_color));
					holder.mOrderInfo
							.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white_blue);
				}
				if (status == 10) {
					holder.mOrderInfo.setText("运货中");
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.adapter_blue_color));
					holder.mOrderInfo
							.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white_blue);
				}
				if (status == 11 || status == 13) {
					holder.mOrderInfo.setText("卸货中");
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.adapter_blue_color));
					holder.mOrderInfo
							.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white_blue);
				}
				// Must follow the 11/13 check for the same override reason as in the reserved
				// branch.
				if (status == 13 && isPay == 0) {
					holder.mOrderInfo.setText("待收款");
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.adapter_blue_color));
					holder.mOrderInfo
							.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white_blue);
				}
			} else if (index.equals("cancel")) {
				holder.mOrderInfo.setVisibility(View.GONE);
			} else if (index.equals("gradorderlog")) {
				int result = model.getResult();
				holder.mDate.setText(model.getReserveTime());
				if (result == 1) {
					holder.mOrderInfo.setText("等待结果");
					holder.elect_img.setVisibility(View.GONE);
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.color_999999));
				}
				if (result == 2) {
					holder.mOrderInfo.setText("未中单");
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.color_999999));
					if(model.getAssignType()==3){
						holder.elect_img.setVisibility(View.VISIBLE);
						holder.elect_img.setBackgroundResource(R.drawable.appoint3);
					}else{
						holder.elect_img.setVisibility(View.GONE);
					}
				}
				if (result == 3) {
					holder.mOrderInfo.setText("恭喜中单");
					holder.elect_img.setVisibility(View.VISIBLE);
					LogUtil.i("getAssignType"+model.getAssignType());
					if(model.getAssignType()==3){
						holder.elect_img.setBackgroundResource(R.drawable.appoint3);
					}else{
						holder.elect_img.setBackgroundResource(R.drawable.elect3);
					}
					holder.mOrderInfo.setTextColor(context.getResources()
							.getColor(R.color.adapter_orange_color));
				}
			} else { // 供货单完成(分享和评价)
				// Finished immediate orders show the amount and wire the share and appraise
				// buttons as the reserved branch does.
				holder.mOrderInfo.setText("￥" + PreciseCompute.formatMoney(model.getAmount()));
				holder.vShareDivider.setVisibility(View.VISIBLE);
				holder.llOrderFinish.setVisibility(View.VISIBLE);// 分享
				final String orderNum = model.getOrderNum();
				final int payType = model.getPayType();
				// 分享领红包
				holder.tvOrderShare.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						WebViewActivity.shareGetRedPacket(context, sp);
					}
					
				});
				if (model.getIsComment()==1) {
					holder.tvOrderAppraise.setEnabled(false);
					holder.tvOrderAppraise.setBackgroundResource(R.drawable.rectangle_corner_gray_shape);
					holder.tvOrderAppraise.setOnClickListener(null);
					holder.tvOrderAppraise.setText("已评价");
				}else{
					holder.tvOrderAppraise.setEnabled(true);
					holder.tvOrderAppraise.setBackgroundResource(R.drawable.rectangle_corner_orange_affirm_shape);
					holder.tvOrderAppraise.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CommentActivity.startActivity(context, orderNum, payType);
						}
					});
					if (model.getPayType()==1) {
						holder.tvOrderAppraise.setText("评价货主");
					}else{
						// For payType other than 1 the red-packet wording is used only when the
						// isOpenReward preference is 1; otherwise the plain appraise label is
						// shown.
						if (sp.getIntData("isOpenReward", 0)==1) {
							holder.tvOrderAppraise.setText("评价领红包");
						} else {
							holder.tvOrderAppraise.setText("评价货主");
						}
					}
				}
			}
		}
		// The remaining steps run for every row, whatever its type or mode.
		if (model.isWayPoint()) {
			holder.mMoreEndAddress.setVisibility(View.VISIBLE);
		} else {
			holder.mMoreEndAddress.setVisibility(View.GONE);
		}
		// An empty start or end address leaves the text view unchanged, so it keeps any text it
		// held before.
		if (!StringUtil.isEmpty(model.getStartAddress()))
			holder.mStartAddress.setText(model.getStartAddress());
		if (!StringUtil.isEmpty(model.getEndAddress()))
			holder.mEndAddress.setText(model.getEndAddress());
		// Share visibility is decided last and only by isOpenReward, so it applies in every mode,
		// including those that hide the finished-order block.
		if (sp.getIntData("isOpenReward", 0)==0) {
			holder.tvOrderShare.setVisibility(View.GONE);
		} else{
			holder.tvOrderShare.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Holds only the row position and looks the order up when clicked, so it acts on whatever the
	 * list holds at that position at click time.
	 */
	class MyClickListener implements View.OnClickListener {
		private int position;

		public MyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			String content = list.get(position).getOrderNum();
			int payer = list.get(position).getPayer();//付款人,1:发货,2:收货
			int payType = list.get(position).getPayType();
			int status = list.get(position).getStatus();
			// A payer of 2 with payType 3 opens OrderPayedActivity with just the order number;
			// every other combination opens PayViewActivity2.
			if (payer == 2&& payType == 3) {
				intent = new Intent(context, OrderPayedActivity.class);
				intent.putExtra("id", content);
				context.startActivity(intent);
			} else {
				// The extras tell the payment screen that the order is unpaid, give its pay type,
				// status and payer, and show that it was opened from the order list.
				intent = new Intent(context, PayViewActivity2.class);
				intent.putExtra("id", content);
				intent.putExtra("tempNotPay", true);
				intent.putExtra("payType", payType);
				intent.putExtra("status", status);
				intent.putExtra("payer", payer);
				intent.putExtra("isOrderList", true);
				context.startActivity(intent);
			}
		}
	}

}
