/*
 * Shows a list of MainModelNew orders as rows and handles taps on each row's detail button.
 * getView inflates adapter_home_list only when no recycled row is passed in, stores the looked-up
 * child views in a Holder set as the row's tag, then fills in the order type, price or date text,
 * addresses, waypoint marker and assign icon. updateView later refreshes only the info text of a
 * row already on screen, so it depends on the tag getView set. A tap reads the stored "status"
 * preference: any value but "Y" goes to setAttestationDialog, otherwise grab-able orders open
 * GetuiDialogActivity and other orders show a reusable sign-up dialog.
 */
package com.belredor.deliverydriver.ui.home.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.data.MainModelNew;
import com.belredor.deliverydriver.ui.GetuiDialogActivity;
import com.belredor.deliverydriver.ui.mine.AuthenticateActivity;
import com.belredor.deliverydriver.utils.DialogUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.PreciseCompute;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.StringUtil;
import com.belredor.deliverydriver.utils.TimeUtil;

import java.util.List;

public class HomeListAdapter extends BaseAdapter {
	private Context context;
	private List<MainModelNew> list;
	private LayoutInflater li;
	private Dialog dialog;
	private ViewGroup vgLoading;
	private Dialog isGrabDialog = null;
	private Dialog attestationDialog = null;
	/**
	 * Number of decimal digits format keeps; it is static, so every adapter instance shares it.
	 */
	private static int size = 2;
	
	private SPHelper sp ;
	public HomeListAdapter(Context context , List<MainModelNew> list) {
		// The preference helper is read again on each tap, so a status change takes effect without
		// rebuilding the adapter.
		sp = SPHelper.make(context);
		this.context  = context;
		this.list  = list;
		li  = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position index itself, not the model, so code that needs the order must read
		// list directly.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Holds the child views found once per inflated row; stored as the view tag so recycled rows
	 * skip findViewById.
	 */
	static  class Holder {
		private  Button mCheckDetail;
		private TextView mOrderType;
		private TextView mOrderInfo;
		private  TextView mStartAddress;
		private  TextView mEndAddress;
		private  ImageView mImagPaiIcon;
		private  TextView mMoreEndAddress;
	}
	/**
	 * Same type branch as getView, but immediate orders always use the distance string whatever
	 * isCalculated says; any exception, such as a position outside the list, is caught and
	 * ignored, so the row is left unchanged.
	 */
	private void setData(Holder holder, int pos) {
		
		try {
			final MainModelNew mmn = list.get(pos);
			// Type 1 shows the capture date and amount with a blue arrow; every other type is
			// treated as immediate with an orange arrow.
			if (mmn.getType()==1) {
				holder.mOrderType.setText("预约");
				holder.mOrderInfo.setText(Html.fromHtml(context.getString(R.string.home_adapter_date, TimeUtil.getCaptureData(mmn.getUseDate()), mmn.getAmount())));
				holder.mOrderType.setBackgroundResource(R.drawable.jiantou_blue);
			}else {
				holder.mOrderType.setText("立即");
				String distanceDesc = mmn.getDistanceDesc();
				holder.mOrderInfo.setVisibility(View.GONE);
				holder.mOrderInfo.setText(Html.fromHtml(context.getString(R.string.home_adapter_distance, distanceDesc, mmn.getAmount())));
				holder.mOrderInfo.setVisibility(View.VISIBLE);
				holder.mOrderType.setBackgroundResource(R.drawable.jiantou_orange);
			}
		} catch (Exception e) {}
		
		
		
	
	}
	/**
	 * The view must be a row built by getView, because its tag is cast to Holder; a null view, for
	 * a row not on screen, is ignored.
	 */
	public void updateView(View view, int pos) {
		if (view==null) {
			return;
		}
		Holder holder = (Holder) view.getTag();
		// Looks the TextView up again in the passed view, so the holder writes to this row's own
		// info field.
		holder.mOrderInfo = (TextView) view.findViewById(R.id.mOrderInfo);
		setData(holder, pos);
		
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		Holder holder  ;
		// A null v means there is no recycled row to reuse; inflating with a null parent is why
		// InflateParams is suppressed.
		if (v==null) {
			holder = new Holder();
			v = li.inflate(R.layout.adapter_home_list, null);
			holder.mMoreEndAddress = (TextView) v.findViewById(R.id.mMoreEndAddress);
			holder.mOrderType = (TextView) v.findViewById(R.id.mOrderType);
			holder.mOrderInfo = (TextView) v.findViewById(R.id.mOrderInfo);
			holder.mCheckDetail= (Button) v.findViewById(R.id.mCheckDetail);
			holder.mStartAddress = (TextView) v.findViewById(R.id.mStartAddress);
			holder.mEndAddress = (TextView) v.findViewById(R.id.mEndAddress);
			holder.mImagPaiIcon = (ImageView) v.findViewById(R.id.mImagPaiIcon);
			v.setTag(holder);
		}else {
			holder = (Holder) v.getTag();
		}
		
		// Declared final so the click listener below keeps the order bound to this position.
		final MainModelNew model = list.get(position);
		
		LogUtil.i("suye", "isAssign: " +model.isAssign());
		PreciseCompute.add((float) model.getBaseAmount(), (float) model.getTip());
		
		if (model.getType() == 1) {//预约
			holder.mOrderType.setText("预约");
			holder.mOrderInfo.setText(Html.fromHtml(context.getString(R.string.home_adapter_date, TimeUtil.getCaptureData(model.getUseDate()), model.getAmount())));
			holder.mOrderType.setBackgroundResource(R.drawable.jiantou_blue);
		}else {
			holder.mOrderType.setText("立即");
			String distanceDesc = model.getDistanceDesc();
			holder.mOrderInfo.setVisibility(View.GONE);
			// Until the distance is calculated, only the amount is shown, through
			// home_calculate_distance.
			if (model.isCalculated()) {
				holder.mOrderInfo.setText(Html.fromHtml(context.getString(R.string.home_adapter_distance, distanceDesc, model.getAmount())));
			}else {
				holder.mOrderInfo.setText(Html.fromHtml(context.getString(R.string.home_calculate_distance,"" +  model.getAmount())));
			}
			holder.mOrderInfo.setVisibility(View.VISIBLE);
			holder.mOrderType.setBackgroundResource(R.drawable.jiantou_orange);
		}
		
		if (model.isGrab()) {
			holder.mCheckDetail.setBackgroundResource(R.color.adapter_orange_color);
		}else {
			holder.mCheckDetail.setBackgroundResource(R.color.color_999999);
		}
		// Prefers the short addressName and falls back to the full address when it is empty.
		if (StringUtil.isEmpty(model.getStartAddress().addressName)) {
			holder.mStartAddress.setText(model.getStartAddress().address);
		}else {
			holder.mStartAddress.setText(model.getStartAddress().addressName);
		}
		
		if (StringUtil.isEmpty(model.getEndAddress().addressName)) {
			holder.mEndAddress.setText(model.getEndAddress().address);
		}else {
			holder.mEndAddress.setText(model.getEndAddress().addressName);
		}
		// A non-empty waypoint list shows the "more destinations" marker; a null or empty list
		// hides it.
		if (model.getWayPoints()!=null && model.getWayPoints().size()>0) {
			holder.mMoreEndAddress.setVisibility(View.VISIBLE);
		}else {
			holder.mMoreEndAddress.setVisibility(View.GONE);	
		}
		holder.mImagPaiIcon.setVisibility(model.isAssign() ? View.VISIBLE : View.GONE);
		// A new listener is set on every bind, so a recycled row's button always acts on the model
		// at its current position.
		holder.mCheckDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing key reads as "", which also counts as not verified.
				if (!"Y".equals(sp.getStringData("status", ""))) {
					setAttestationDialog();
				}else {//查看订单详情
					if (model.isGrab()) {
						Intent intent = new Intent(context, GetuiDialogActivity.class);
			            // NEW_TASK lets the activity start even when context is not an Activity.
			            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("orderNum", model.getOrderNum());
						Bundle bundle = new Bundle();
						bundle.putSerializable("model", model);
						intent.putExtras(bundle);
						intent.putExtra("from_check", true);
						context.startActivity(intent);
					}else {
						// Built on first use and then reused for every later tap on this adapter,
						// since its text does not depend on the order.
						if (isGrabDialog==null) {
							isGrabDialog = new DialogUtil().setCarryTitleDialog(context,"本单是指派订单,暂未指派.成为协议车主才可指派订单哦~", "温馨提示","去报名" , "知道了", true,new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									
									switch (arg0.getId()) {
									case R.id.dialog_Btn_cancle://知道了
										isGrabDialog.dismiss();
										break;
									case R.id.dialog_Btn_sure://去报名，拨打电话
										
										// ACTION_CALL dials straight away instead of opening the
										// dialer, which needs the CALL_PHONE permission.
										Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
										context.startActivity(intent);
										isGrabDialog.dismiss();
										break;


									default:
										break;
									}
								}
							});
						}
						isGrabDialog.show();
					}
					
				}
			}

		});
		
		return v;
	}
	
	/**
	 * Status "N" or "W" offers a link to AuthenticateActivity, and "I" shows a review-in-progress
	 * notice with one dismiss button; any other value shows nothing. Each call builds a new dialog
	 * and keeps it in attestationDialog so its listener can dismiss it.
	 */
	private void setAttestationDialog() {
		if ("N".equals(sp.getStringData("status", "")) || "W".equals(sp.getStringData("status", ""))) {
			attestationDialog = new DialogUtil().setCarryTitleDialog(context,"您尚未认证，认证通过后才可抢单挣钱哦。", "温馨提示", "去认证", "稍后再说", true, new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					switch (arg0.getId()) {
					case R.id.dialog_Btn_cancle:
						attestationDialog.dismiss();
						break;
					case R.id.dialog_Btn_sure:
						Intent intent = new Intent(context, AuthenticateActivity.class);
						context.startActivity(intent);
						attestationDialog.dismiss();
						break;
					default:
						break;
					}
				}
			});
			attestationDialog.show();
		}else if ("I".equals(sp.getStringData("status", ""))) {
			attestationDialog = new DialogUtil().setCarryTitleDialog(context,"您的资料审核中，暂时不能抢单哦。", "温馨提示", "我知道了", "", false, new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					attestationDialog.dismiss();
				}
			});
			attestationDialog.show();
		}
		
		
	}


	@SuppressWarnings("unused")
	private String format(float m) {
		String string = m/1000+"";
		if (string.contains(".") && string.substring(string.indexOf(".")).length() > size+1) {
			return string.substring(0, string.indexOf(".")+size+1);
		}else {
			return string;
		}
	}
	
	/**
	 * Does nothing while vgLoading is null; bringToFront keeps the loading view above the list
	 * rows.
	 */
	public void showLoading() {
		if (vgLoading!=null) {
			vgLoading.bringToFront();
			vgLoading.setVisibility(View.VISIBLE);
		}
	}

	public void dismissLoading() {
		if (vgLoading!=null) {
			vgLoading.setVisibility(View.GONE);
		}
	}
	

	 private long lastClickTime;
	 private static final int MIN_CLICK_INTERVAL=2000;
	
	
}
