/*
 * Shows one order to the driver and moves it through its stages. onCreate binds the views and
 * requests the detail for the "id" extra. The response is parsed into model, which showDataToView
 * renders, adding one inflated row per stop through addSendAddr. The main button's action depends
 * on model.status: it opens the scan, photo or rating screen, or sends a grab request. Their
 * results come back through onActivityResult, or through the static Config flags read in onResume,
 * which patch model locally and re-render. model is null until the first detail response arrives,
 * so the button and sender-phone handlers check it first.
 */
package com.belredor.deliverydriver.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.OrderDetailModel;
import com.belredor.deliverydriver.model.SendAddrModel;
import com.belredor.deliverydriver.utils.PreciseCompute;
import com.belredor.deliverydriver.utils.SPHelper;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {

	/**
	 * Three step dots and their labels, indexed 0 to 2; showDataToView colours a leading run of
	 * them according to the order state.
	 */
	private View[] vStep = new View[3];
	private TextView[] tvStep = new TextView[3];

	private TextView tvName, tvTel, tvOrder, tvPay, tvUse;
	private LinearLayout llAddr;
	private TextView tvTotal, tvPrice, tvCustom, tvTip;
	private TextView tvType, tvCar, tvGoods, tvWeight, tvRemark;
	private Button btnSure;
	private TextView tvGiveup;

	/**
	 * Read from preferences in onCreate and sent as the "phone" parameter on both requests.
	 */
	private String userid;
	/**
	 * Taken from the "id" intent extra and forwarded as "id" to every screen this one opens.
	 */
	private String orderNum;
	private OrderDetailModel model;
	private SPHelper sp;
	private Activity activity;

	private String detailUrl=Config.namesPace+"orderDetail.action";
	private String getUrl=Config.namesPace+"getOrder.action";

	/**
	 * True while a request is in flight; the main button ignores taps until a callback clears it
	 * on success or failure.
	 */
	private boolean isRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.home_detail_activity);
		sp=SPHelper.make(getApplicationContext());
		activity=this;

		tvTitle.setText("订单详情");
		userid=sp.getStringData("userid", "");
		orderNum=getIntent().getStringExtra("id");

		vStep[0]=findViewById(R.id.home_v_step1);
		vStep[1]=findViewById(R.id.home_v_step2);
		vStep[2]=findViewById(R.id.home_v_step3);
		tvStep[0]=(TextView)findViewById(R.id.home_tv_step1);
		tvStep[1]=(TextView)findViewById(R.id.home_tv_step2);
		tvStep[2]=(TextView)findViewById(R.id.home_tv_step3);

		tvName=(TextView)findViewById(R.id.home_tv_name);
		tvTel=(TextView)findViewById(R.id.home_tv_phone);
		tvOrder=(TextView)findViewById(R.id.home_tv_order);
		tvPay=(TextView)findViewById(R.id.home_tv_pay);
		tvUse=(TextView)findViewById(R.id.home_tv_usedate);
		llAddr=(LinearLayout)findViewById(R.id.ll_addr);

		tvTotal=(TextView)findViewById(R.id.home_tv_total);
		tvPrice=(TextView)findViewById(R.id.home_tv_price);
		tvCustom=(TextView)findViewById(R.id.home_tv_custom);
		tvTip=(TextView)findViewById(R.id.home_tv_platform);

		tvType=(TextView)findViewById(R.id.home_tv_type);
		tvCar=(TextView)findViewById(R.id.home_tv_car);
		tvGoods=(TextView)findViewById(R.id.home_tv_goods);
		tvWeight=(TextView)findViewById(R.id.home_tv_weight);
		tvRemark=(TextView)findViewById(R.id.sure_tv_remark);

		btnSure=(Button)findViewById(R.id.btn_sure);
		tvGiveup=(TextView)findViewById(R.id.sure_tv_giveup);
		// All listeners point to this activity, and onClick dispatches on the view id.
		btnSure.setOnClickListener(this);
		tvGiveup.setOnClickListener(this);
		
		tvTel.setOnClickListener(this);

		// Request 0 loads the detail; nothing is rendered until it answers.
		sendRequest(0);


	}
	private void showDataToView(){

		// Checked in priority order: a rated order, then a driver-cancelled one, then the status
		// letters. For example, status D with isComment Y takes this first branch and shows all
		// three steps with a disabled button.
		if("Y".equals(model.isComment)){
			tvStep[0].setTextColor(getResources().getColor(R.color.color_base));
			vStep[0].setBackgroundResource(R.drawable.oval_base_shape);
			tvStep[1].setTextColor(getResources().getColor(R.color.color_base));
			vStep[1].setBackgroundResource(R.drawable.oval_base_shape);
			tvStep[2].setTextColor(getResources().getColor(R.color.color_base));
			vStep[2].setBackgroundResource(R.drawable.oval_base_shape);
			btnSure.setText("已评价");
			btnSure.setBackgroundColor(getResources().getColor(R.color.color_cecece));
			btnSure.setOnClickListener(null);
		}else if("Y".equals(model.isDriverCancel)){
			tvStep[0].setTextColor(getResources().getColor(R.color.color_999999));
			vStep[0].setBackgroundResource(R.drawable.oval_99_shape);
			tvGiveup.setVisibility(View.GONE);
			btnSure.setText("已取消");
			btnSure.setBackgroundColor(getResources().getColor(R.color.color_cecece));
			btnSure.setOnClickListener(null);
		}else if("B".equals(model.status)){
			tvStep[0].setTextColor(getResources().getColor(R.color.color_base));
			vStep[0].setBackgroundResource(R.drawable.oval_base_shape);
			btnSure.setText("提货扫单");
			tvGiveup.setVisibility(View.VISIBLE);
		}else if("C".equals(model.status)){
			tvStep[0].setTextColor(getResources().getColor(R.color.color_base));
			vStep[0].setBackgroundResource(R.drawable.oval_base_shape);
			tvStep[1].setTextColor(getResources().getColor(R.color.color_base));
			vStep[1].setBackgroundResource(R.drawable.oval_base_shape);
			btnSure.setText("拍照签收");
			tvGiveup.setVisibility(View.GONE);
		}else if("D".equals(model.status)){
			tvStep[0].setTextColor(getResources().getColor(R.color.color_base));
			vStep[0].setBackgroundResource(R.drawable.oval_base_shape);
			tvStep[1].setTextColor(getResources().getColor(R.color.color_base));
			vStep[1].setBackgroundResource(R.drawable.oval_base_shape);
			tvStep[2].setTextColor(getResources().getColor(R.color.color_base));
			vStep[2].setBackgroundResource(R.drawable.oval_base_shape);
			btnSure.setText("评价");
			// Rating is enabled only when isSenderOK is Y; otherwise the button is grey and its
			// listener is removed.
			if("Y".equals(model.isSenderOK)){
				btnSure.setOnClickListener(this);
				btnSure.setBackgroundResource(R.drawable.btn_sure_selector);
			}else{
				btnSure.setBackgroundColor(getResources().getColor(R.color.color_cecece));
				btnSure.setOnClickListener(null);
			}
		}else{
			// Any status other than B, C or D leaves the button as the grab action.
			btnSure.setText("抢单");
		}

		// The literal text "null" is treated the same as a missing name.
		if(null!=model.senderName&&!"null".equals(model.senderName)){
			tvName.setText("货主姓名:"+model.senderName);
		}else{
			tvName.setText("货主姓名:");
		}
		tvTel.setText(model.senderTel);
		tvOrder.setText("订单编号:"+model.orderNum);
		tvPay.setText("发单时间:"+model.createDate);
		// Only type Y shows the useDate line; any other value hides it.
		if(!"Y".equals(model.type)){
			tvUse.setVisibility(View.GONE);
		}else{
			tvUse.setVisibility(View.VISIBLE);
			tvUse.setText("预约时间:"+model.useDate);
		}

		// Cleared first because showDataToView runs again after every local state change; without
		// this, the stop rows would be appended a second time.
		llAddr.removeAllViews();

		addSendAddr(model.start, 0, false);
		if(null!=model.passbys){
			int size=model.passbys.size();
			for(int i=0;i<size;++i){
				SendAddrModel smodel=model.passbys.get(i);
				addSendAddr(smodel, i+1, false);
			}
		}
		// The end row's index is the child count at this moment. With two passbys the indexes are
		// start 0, passbys 1 and 2, and end 3. The click handlers rely on the end row being the
		// last child.
		addSendAddr(model.end, llAddr.getChildCount(), true);

		tvTotal.setText("￥"+PreciseCompute.formatMoney(model.driverAmount));
		// The price line is PreciseCompute.add of baseAmount and tip, turned into a string before
		// formatting.
		String price=""+PreciseCompute.add(model.baseAmount,model.tip);
		tvPrice.setText("￥"+PreciseCompute.formatMoney(price));
		tvCustom.setText("￥"+PreciseCompute.formatMoney(model.baseAmount));
		tvTip.setText("￥"+PreciseCompute.formatMoney(model.tip));

		tvType.setText(model.payType);
		tvCar.setText(model.carType);
		tvGoods.setText(model.goodType);
		tvWeight.setText(model.goodWeight);
		// Both null and an empty string hide the remark line.
		if(null==model.oServices||"".equals(model.oServices)){
			tvRemark.setVisibility(View.GONE);
		}else{
			tvRemark.setVisibility(View.VISIBLE);
			tvRemark.setText("备注："+model.oServices);
		}

	}
	/**
	 * Inflates one stop row and picks its icon from index and isEnd. It tags both the navigation
	 * and phone views with index, so onClick can map a tap back to the start (0), a passby
	 * (index-1) or the end (last child). A null or "null" name is replaced by an empty string on
	 * the passed model itself.
	 */
	private void addSendAddr(SendAddrModel model,int index,boolean isEnd){
		View v=getLayoutInflater().inflate(R.layout.order_item_addr, null);

		TextView tvLead=(TextView)v.findViewById(R.id.tv_lead);
		tvLead.setTag(index);
		tvLead.setOnClickListener(this);
		ImageView ivIcon=(ImageView)v.findViewById(R.id.iv_item_pic);
		// Index 0 wins over isEnd, so the start row always gets the start icon.
		if(index==0){
			ivIcon.setImageResource(R.drawable.main_start);
		}else if(isEnd){
			ivIcon.setImageResource(R.drawable.main_end);
			// Only the end row hides tv_item_b and tv_item_v.
			v.findViewById(R.id.tv_item_b).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.tv_item_v).setVisibility(View.INVISIBLE);
		}else{
			ivIcon.setImageResource(R.drawable.main_pass);
		}
		TextView tvAddr=(TextView)v.findViewById(R.id.tv_item_text);
		tvAddr.setText(model.address);

		TextView tvName=(TextView)v.findViewById(R.id.tv_item_name);
		if(null==model.name||"null".equals(model.name))
			model.name="";
		tvName.setText(model.name);
		TextView tvPhone=(TextView)v.findViewById(R.id.tv_item_phone);
		tvPhone.setText(model.tel);
		tvPhone.setTag(index);
		tvPhone.setOnClickListener(this);

		llAddr.addView(v);
	}
	/**
	 * which selects the endpoint: 0 is the detail and 1 is the grab, and both send the same two
	 * parameters. which is also passed to FinalHttp and returns as result.which, which is how
	 * onSuccess tells the responses apart. The loading view and isRequest are set before the call
	 * and cleared in both callbacks.
	 */
	private void sendRequest(int which){
		AjaxParams params=new AjaxParams();
		String url="";
		showLoading();
		isRequest=true;
		switch (which) {
		case 0:
			params.put("phone", userid);
			params.put("orderNum", orderNum);
			url=detailUrl;
			break;
		case 1:
			params.put("phone", userid);
			params.put("orderNum", orderNum);
			url=getUrl;
			break;
		default:
			break;
		}
		FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>(){
			@Override
			public void onSuccess(HttpResult result) {
				System.out.println("result->"+result.baseJson);
				isRequest=false;
				dismissLoading();

				JSONObject obj;
				try {
					// An unparsable body just returns; loading has already been dismissed above.
					obj = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Only code 2000000 counts as success; any other code shows the server's msg.
				if(obj.optInt("code")==2000000){
					Gson gson=new Gson();
					switch (result.which) {
					case 0:
						model=gson.fromJson(obj.optString("data"), OrderDetailModel.class);
						showDataToView();
						break;
					case 1:
						Config.get=true;
						Toast.makeText(activity, "抢单成功", Toast.LENGTH_SHORT).show();
						// After a successful grab, status is set to B locally rather than
						// re-fetching, so the screen moves straight to the next step.
						model.status="B";
						showDataToView();
						break;
					default:
						break;
					}
				}else{
					Toast.makeText(activity, obj.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int which,Throwable throwable) {
				isRequest=false;
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sure_tv_giveup:
			Intent giveup=new Intent(this,GiveupActivity.class);
			giveup.putExtra("id", orderNum);
			startActivityForResult(giveup, 3);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_sure:
			// Ignored while a request is pending or before the detail has loaded, so repeated taps
			// cannot send duplicate grab requests.
			if(isRequest||null==model)return;
			if("B".equals(model.status)){
				Intent captureIntent = new Intent(this, CaptureActivity.class);
				captureIntent.putExtra("id", orderNum);
				startActivity(captureIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else if("C".equals(model.status)){
				// The end stop's coordinates go to the photo screen; its request code 1 later sets
				// status D.
				Intent take=new Intent(this,TakePicActivity.class);
				take.putExtra("lat", model.end.lat);
				take.putExtra("lng", model.end.lng);
				take.putExtra("id", orderNum);
				startActivityForResult(take, 1);
			}else if("D".equals(model.status)){
				Intent comment=new Intent(this,CommentActivity.class);
				comment.putExtra("id", orderNum);
				startActivityForResult(comment, 2);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else{//抢单
				sendRequest(1);
			}
			break;
		case R.id.tv_lead:
			// The tag maps back to a stop the same way addSendAddr assigned it.
			int tag=(Integer)v.getTag();
			// The origin is the stored location, with fixed fallback coordinates when none is
			// saved.
			String start_latlng=sp.getStringData("latitude","23.1170553")
					+","+sp.getStringData("longitude","113.275995");
			String destination,city;
			if(tag==0){
				destination=""+model.start.address;
				city=""+model.start.city;
			}else if(tag==llAddr.getChildCount()-1){
				destination=""+model.end.address;
				city=""+model.end.city;
			}else{
				destination=""+model.passbys.get(tag-1).address;
				city=""+model.passbys.get(tag-1).city;
			}
			try {
				// Baidu Map navigation intent URI
				String leadStr="intent://map/direction?"
						+ "origin=latlng:"+start_latlng+"|name:我的位置&"
						+ "destination="+Uri.encode(destination)+"&mode=driving&region="+Uri.encode(city)+"&"
						+ "src=示例公司|同城配送#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
				// Intent.getIntent parses the intent: URI into an intent aimed at the map app's
				// package. If that app is missing, startActivity throws and the catch shows a
				// toast instead.
				Intent lead=Intent.getIntent(leadStr);
				startActivity(lead);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "亲！请先安装最新的百度地图吧", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tv_item_phone:
			// Resolved the same way as the navigation tag; the matching stop's tel is dialled.
			int index=(Integer)v.getTag();
			String tel="";
			if(index==0){
				tel=model.start.tel;
			}else if(index==llAddr.getChildCount()-1){
				tel=model.end.tel;
			}else{
				tel=model.passbys.get(index-1).tel;
			}

			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			Intent phone=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+tel));
			startActivity(phone);
			break;
			
		case R.id.home_tv_phone:
			if(null==model)break;
			Intent tele=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+model.senderTel));
			startActivity(tele);

		default:
			break;
		}
	}
	@Override
	public void onResume() {
		// Config.getOrder is a one-shot flag: it is cleared here, and when it was set the order
		// moves to C and the refresh flags are raised.
		if(Config.getOrder){
			Config.getOrder=false;
			Config.getRefresh=true;
			Config.sendRefresh=true;
			model.status="C";
			showDataToView();
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. The request codes match onClick: 1 is photo, 2 is
		// rate, 3 is give up, and 4 is the GetActivity started below.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// With extras, a successful scan opens GetActivity with the scanned "result" as
				// "num". With data but no extras the case breaks with no change. With no data it
				// falls through to case 1 and sets status D.
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String result = bundle.getString("result");
						Intent get=new Intent(this,GetActivity.class);
						get.putExtra("id", orderNum);
						get.putExtra("num", result);
						startActivityForResult(get, 4);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					break;
				}
				// without data, falls through to case 1
			case 1:
				model.status="D";
				showDataToView();
				break;
			case 2://评价成功
				model.isComment="Y";
				showDataToView();
				break;
			case 3://取消成功
				model.isDriverCancel="Y";
				showDataToView();
				break;
			case 4:
				// Code 4 re-fetches the detail from the server instead of patching the model.
				sendRequest(0);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
