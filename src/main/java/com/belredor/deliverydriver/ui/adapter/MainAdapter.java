/*
 * Binds a list of MainModel orders to list rows, using a Holder cached in each row's tag so
 * recycled views skip the view lookups. Each row's grab icon starts getJudgeFrozenAccount, which
 * sends the stored account phone to the preventRefreshOrder endpoint. A reply code other than
 * 5000106 posts a Message carrying the row position to the Handler passed in by the caller;
 * 5000106 instead shows a dialog whose button logs out to LoginActivity. showLoading and
 * dismissLoading bracket the request and act only while vgLoading is non-null.
 */
package com.belredor.deliverydriver.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.MainModel;
import com.belredor.deliverydriver.ui.MainActivity;
import com.belredor.deliverydriver.ui.auth.LoginActivity;
import com.belredor.deliverydriver.utils.DialogUtil;
import com.belredor.deliverydriver.utils.PreciseCompute;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAdapter extends BaseAdapter {
	
	private List<MainModel> list;
	
	private LayoutInflater li;
	/**
	 * Address slots per row, start and end; it sizes the Holder arrays and the lookup loop,
	 * matching the two included layouts in_01 and in_02.
	 */
	private static int size = 2;
	private MainActivity context;
	private Handler handler;
	private String preventRefreshOrderUrl = Config.namesPace + "preventRefreshOrder.action";
	private Dialog dialog;
	private SPHelper sp;
	
	/**
	 * The list is kept by reference, so the caller's later changes show after
	 * notifyDataSetChanged.
	 */
	public MainAdapter(MainActivity context, List<MainModel> mModel,Handler handler){
		this.sp=SPHelper.make(context);
		this.context = context;
		this.list = mModel;
		li =LayoutInflater.from(context);
		this.handler=handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the MainModel at it.
		return position;}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Lookups run only for a fresh row; a recycled row reuses its Holder, so every field below
		// must be reset per position or it keeps the previous order's values.
		if(convertView==null){
			holder = new Holder();
			// Inflated without a parent, so the XML root's layout params are not applied; hence
			// the InflateParams suppression.
			convertView = li.inflate(R.layout.main_item, null);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_total_distance);
			holder.tvNear = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tvRemark = (TextView)convertView.findViewById(R.id.tv_remark);
			holder.tvFee = (TextView)convertView.findViewById(R.id.tv_fee);
			holder.ivGet = (ImageView) convertView.findViewById(R.id.iv_get);
			holder.vLine = convertView.findViewById(R.id.v_remark);
			
			holder.tv_orderVIP = (TextView)convertView.findViewById(R.id.tv_orderVIP);
			
			holder.rlItem[0] = (RelativeLayout) convertView.findViewById(R.id.in_01);
			holder.rlItem[1] = (RelativeLayout) convertView.findViewById(R.id.in_02);
			// Both included layouts share child ids, so each is searched inside its own
			// RelativeLayout.
			for(int i=0; i<size ; i++){
				holder.tvAddr[i] = (TextView) holder.rlItem[i].findViewById(R.id.tv_item_text);
				holder.ivIcon[i] = (ImageView) holder.rlItem[i].findViewById(R.id.iv_item_pic);
				holder.vB[i] = holder.rlItem[i].findViewById(R.id.tv_item_v);
			}
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		final MainModel model = list.get(position);
		// Only "Y" counts as booked; any other value, null included, shows as immediate.
		if("Y".equals(model.type)){
			holder.tvType.setText("预约用车：" + model.carType);
		}else{
			holder.tvType.setText("立即用车：" + model.carType);
		}
		if(!StringUtil.isEmpty(model.baseAmount))
			holder.tvPrice.setText("￥" + PreciseCompute.formatMoney(model.baseAmount));
		else
			holder.tvPrice.setText("");
		// The 0.1 fallback is written into the model itself, so it persists across redraws.
		if(model.kilos == null  || "null".equals(model.kilos)){
		    model.kilos ="0.1"; 
		}
		holder.tvDistance.setText("全程距离：" + model.kilos + "公里");
		holder.tvNear.setText("距您\n" + format(model.distance));
		if(!TextUtils.isEmpty(model.isFavourite) && "Y".equals(model.isFavourite)){
		    holder.tv_orderVIP.setVisibility(View.VISIBLE);
		}else{
		    holder.tv_orderVIP.setVisibility(View.GONE);
		}
		if(model.oServices != null && !"".equals(model.oServices)){
			holder.vLine.setVisibility(View.VISIBLE);
			holder.tvRemark.setVisibility(View.VISIBLE);
			holder.tvRemark.setText("备注：" + model.oServices);
		}else{
			holder.tvRemark.setVisibility(View.GONE);
			holder.vLine.setVisibility(View.GONE);
		}
		// Only the exact string "0" counts as no tip besides null and empty.
		if(model.tip != null && !"".equals(model.tip) && !"0".equals(model.tip)){
			holder.tvFee.setText("小费：￥" + PreciseCompute.formatMoney(model.tip));
			holder.tvFee.setVisibility(View.VISIBLE);
		}else{
			holder.tvFee.setVisibility(View.GONE);
		}
		// Both addresses are dereferenced unchecked, so every order needs non-null start and end
		// addresses.
		holder.tvAddr[0].setText(model.startaddress.address);
		holder.tvAddr[1].setText(model.endaddress.address);
		holder.ivIcon[0].setImageResource(R.drawable.main_start);
		holder.ivIcon[1].setImageResource(R.drawable.main_end);
		holder.vB[1].setVisibility(View.INVISIBLE);
		// A fresh listener per bind captures the current position, so a recycled view reports the
		// row it now shows.
		holder.ivGet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    getJudgeFrozenAccount(position);
			}
		});
		return convertView;
	}
	
	// 米转公里，保留至多两位小数
	private  String format(float f){
		String penResult="";
        float d = f/1000;
		String ds = d+"";
		if(ds.contains(".")){
			String ss = ds.substring(ds.indexOf("."));
			if(ss.length() > 3){
				penResult = ds.substring(0, ds.indexOf(".")+3);
			}else{
				penResult = ds;
			}
		}else{
			penResult = ds;
		}
		return penResult + "公里";
	}
	
    static class Holder{
		private TextView  tvType, tvPrice,tvNear, tvDistance,tvRemark,tvFee;
		private RelativeLayout rlItem[] = new RelativeLayout[size];
		private TextView tvAddr[] = new TextView[size];
		private ImageView ivIcon[] = new ImageView[size];
		private View vB[] = new View[size];
		private ImageView ivGet;
		private View vLine;
		private TextView tv_orderVIP;
    }
	
	 /**
     * 账户是否冻结判断
     */
    protected void getJudgeFrozenAccount(final int position) {
	showLoading();
	
	AjaxParams params = new AjaxParams();
	// Uses the stored "account" value, or an empty string if none is saved.
	params.put("phone", sp.getStringData("account", ""));
	FinalHttp.fp.get(preventRefreshOrderUrl, params, new AjaxCallBack<HttpResult>(){
	    
	    @Override
	    public void onSuccess(HttpResult t) {
		super.onSuccess(t);
		JSONObject jb = null;
		int code = 0;
		System.out.println("result->" + t.baseJson);
		
		// An unparsable body hides the loading view and stops, with no dialog and no handler
		// message.
		try {
		    jb = new JSONObject(t.baseJson);
		} catch (JSONException e) {
		    dismissLoading();
		    e.printStackTrace();
		    return;
		}
		
		// optInt yields 0 for a missing code, which is treated as not frozen.
		code = jb.optInt("code");
	       if (code != 5000106) {
		   // A bare Message: arg1 is the row position, what stays 0.
		   Message msg = new Message();
		   msg.arg1 = position;
		   handler.sendMessage(msg);
	        } else {
	        	// The button finishes the main activity through its static reference, clears the
	        	// stored login flag, opens LoginActivity and finishes this context.
	        	dialog = new DialogUtil().sureDialog(context, jb.optString("msg"), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainActivity.activity.finish();
					sp.setBooleanData("login", false);
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
					context.finish();
				}
			});
	        	// Tapping outside does not close the dialog.
	        	dialog.setCanceledOnTouchOutside(false);
				dialog.show();	
		}
	       // Runs after both branches, so loading hides whether or not the dialog appears.
	       dismissLoading();
	    }
	    
	    @Override
	    public void onFailure(int errorNo, Throwable strMsg) {
		// Network failure hides loading and shows a short toast; no handler message is sent.
		dismissLoading();
		Toast.makeText(context, "网络有误", Toast.LENGTH_SHORT).show();
		super.onFailure(errorNo, strMsg);
	    }
	}, 0);
	    
    }
    
    public void showLoading() {
	if (vgLoading != null) {
	    vgLoading.bringToFront();
	    vgLoading.setVisibility(View.VISIBLE);
	}
    }
    
    public void dismissLoading() {
	if (vgLoading != null) {
	    vgLoading.setVisibility(View.GONE);
	}
    }
    /**
     * Loading overlay; both loading helpers do nothing while it is null.
     */
    private ViewGroup vgLoading;
    
}
