/*
 * Shows an order's pickup details and confirms the pickup together with the driver's location.
 * onCreate asks for the order detail (request 0), whose JSON fills the model and the views. The
 * confirm button gets a listener only when the waybill number extra has 9 characters. Tapping it
 * starts location updates, and MyLocationListener stores the coordinates in preferences and sends
 * the scan request (request 1), which reads them back. isRequest, count and isLoc are shared by
 * onClick, the listener and the HTTP callbacks.
 */
package com.belredor.deliverydriver.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.OrderDetailModel;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提货扫单页面
 */
public class GetActivity extends BaseActivity {

	private String scanUrl = Config.namesPace + "scanOrder.action";

	/**
	 * The high-accuracy mode and the gcj02 coordinate type are applied to the client in
	 * initLocation.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	private MyLocationListener mMyLocationListener;
	public LocationClient mLocationClient;

	private SPHelper sp;

	/**
	 * Blocks new taps while a request or a location fix is pending; it is cleared by the HTTP
	 * callbacks and by every location callback.
	 */
	private boolean isRequest;
	private Activity activity;

	private String orderNum;
	private TextView tvNum;
	private TextView tvOrder;
	private TextView tvTime;
	private TextView tvAddr;
	private TextView tvGet;
	private OrderDetailModel model;

	private String detailUrl = Config.namesPace + "orderDetail.action";
	private TextView tvName;
	private TextView tvPhone;

	/**
	 * Waybill number from the "num" extra, sent as expressCode in the scan request.
	 */
	private String expressCode;
	/**
	 * Counts location callbacks that brought no usable fix; once it passes 2, the next tap skips
	 * locating.
	 */
	private int count;
	/**
	 * Set once a fix has been stored, so a later tap sends the scan request at once.
	 */
	private boolean isLoc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.home_get_activity);
		sp = SPHelper.make(this.getApplicationContext());
		activity = this;
		expressCode = getIntent().getStringExtra("num");
		orderNum = getIntent().getStringExtra("id");
		tvTitle.setText("提货扫单");
		tvNum = (TextView) findViewById(R.id.tv_num);
		tvOrder = (TextView) findViewById(R.id.tv_order);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvAddr = (TextView) findViewById(R.id.tv_addr);
		tvGet = (TextView) findViewById(R.id.tv_get);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		findViewById(R.id.sure_tv_re).setOnClickListener(this);
		tvPhone.setOnClickListener(this);
		// The detail request goes out before the location client is built; the client is not
		// started until the confirm button is tapped.
		sendRequest(0);
		initBmap();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initBmap() {
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		initLocation();
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setOpenGps(true);// 可选，默认false,设置是否使用gps
		option.setCoorType(tempcoor);// 可选，默认gcj02，设置返回的定位结果坐标系
		// With a 10000 ms span the client keeps reporting every ten seconds until stopped, so each
		// failed report raises count again.
		int span = 10000;
		option.setScanSpan(span);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		mLocationClient.setLocOption(option);
	}

	/**
	 * Stopping and unregistering keeps location callbacks from reaching this screen after it is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		super.onDestroy();
	}

	/**
	 * Called only after request 0 has filled model, so model and model.start are expected to be
	 * non-null here.
	 */
	private void showDataToView() {
		String num = getIntent().getStringExtra("num");
		if (num != null) {
			// Only a 9-character waybill number gets a listener on the confirm button; otherwise
			// the button does nothing and a warning is shown.
			if (num.length() == 9) {
				findViewById(R.id.btn_sure).setOnClickListener(this);
			} else {
				Toast.makeText(activity, "运单号不正确", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(activity, "运单号不正确", Toast.LENGTH_LONG).show();
		}
		tvNum.setText("运单编号：" + getIntent().getStringExtra("num"));
		tvOrder.setText("订单编号：" + getIntent().getStringExtra("id"));
		tvTime.setText("发单时间：" + model.createDate);
		tvAddr.setText(model.start.address);
		// The pickup time shown is the device's current time, not a server value.
		tvGet.setText("提货时间：" + TimeUtil.getNowDateTime());
		// A missing name, or the literal text "null" from the server, is shown as blank.
		if(model.start.name == null || "null".equals(model.start.name)){
			model.start.name = "";
		}
		tvName.setText(model.start.name);
		tvPhone.setText(model.start.tel);
	}

	private void sendRequest(final int which) {
		AjaxParams params = new AjaxParams();
		String url = "";
		showLoading();
		isRequest = true;
		switch (which) {
		case 0:
			params.put("phone", sp.getStringData("userid", ""));
			params.put("orderNum", orderNum);
			url = detailUrl;
			break;
		case 1:
			params.put("phone", sp.getStringData("userid", ""));
			params.put("orderNum", orderNum);
			params.put("expressCode", expressCode);
			// The coordinates come from preferences; if the listener stored no fix, they are
			// earlier saved values or empty strings.
			params.put("lat", sp.getStringData("latitude", ""));
			params.put("lng", sp.getStringData("longitude", ""));
			url = scanUrl;
			break;
		default:
			break;
		}
		FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult result) {
				System.out.println("result->" + result.baseJson);
				isRequest = false;
				dismissLoading();
				JSONObject obj;
				try {
					obj = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "数据有误", Toast.LENGTH_SHORT).show();
					return;
				}
				// 2000000 is the success code. Request 0 fills the model and the views; request 1
				// sets the shared Config.getOrder flag, returns RESULT_OK and closes the screen.
				if (obj.optInt("code") == 2000000) {
					switch (result.which) {
					case 0:
						Gson gson = new Gson();
						model = gson.fromJson(obj.optString("data"),
								OrderDetailModel.class);
						showDataToView();
						break;
					case 1:
						Config.getOrder = true;
						Toast.makeText(activity, "取货成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						doFinish();
						break;
					default:
						break;
					}
				} else {
					Toast.makeText(activity, obj.optString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				isRequest = false;
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_sure:
			if (!isRequest) {
				// Worked example: the first tap, with count at 0, starts locating. If three
				// callbacks fail, count reaches 3, and the next tap stops the client and sends the
				// scan request without a fresh fix. After a fix, isLoc is true and each tap goes
				// straight to the scan.
				if(count <= 2 && !isLoc){
					// Set here so that taps are ignored until the next location callback clears
					// the flag.
					isRequest = true;
					showLoading();
					mLocationClient.start();
				}else{
					mLocationClient.stop();
					sendRequest(1);
				}
			}
			break;
		case R.id.tv_phone:
			// The dial intent only prefills the shipper's number from the model; nothing happens
			// if the details have not loaded.
			if (model != null) {
				Intent phone = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + model.start.tel));
				startActivity(phone);
			}
			break;
		case R.id.sure_tv_re:
			doFinish();
			break;
		default:
			break;
		}
	}

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every callback, good or bad, ends the wait started in onClick.
			isRequest = false;
			dismissLoading();
			// Only GPS, network, offline and cached fixes count as usable; any other type, or a
			// null location, is treated as a failure.
			if (location != null
					&& (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocationNetworkFail
					|| location.getLocType() == BDLocation.TypeCacheLocation)) {
				sp.setStringData("latitude", location.getLatitude() + "");
				sp.setStringData("longitude", location.getLongitude() + "");
				sp.setStringData("bmp_addr", location.getAddrStr() + "");
				sp.setStringData("bmp_city", location.getCity() + "");
				// The client is stopped before the request is sent, so the periodic updates do not
				// send the scan request again.
				mLocationClient.stop();
				isLoc = true;
				sendRequest(1);
			}else {
				count++;
				Toast.makeText(activity, "定位有误，请等待定位完成",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
