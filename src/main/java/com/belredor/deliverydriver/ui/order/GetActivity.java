/*
 * Runs pickup confirmation for one order, whose id and waybill number arrive as intent extras. A
 * detail request fills the screen. The confirm button sends a scan request that carries the
 * driver's position. Both requests go through sendRequest, and its which value comes back on the
 * result to choose the branch. Confirm first starts the location client; the listener saves the
 * fix to shared preferences and then sends the scan, which reads the coordinates back from there.
 * On success the activity returns RESULT_OK and closes.
 */
package com.belredor.deliverydriver.ui.order;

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

import org.json.JSONException;
import org.json.JSONObject;

public class GetActivity extends BaseActivity {

	private TextView tvNum;
	private TextView tvOrder;
	private TextView tvTime;
	private TextView tvAddr;
	private TextView tvGet;
	private Activity activity;
	/**
	 * True while a request or a location attempt is pending; confirm taps are ignored meanwhile.
	 */
	private boolean isRequest;
	private String expressCode;
	private String orderNum;
	private String scanUrl = Config.namesPace + "scanOrder.action";
	private String detailUrl = Config.namesPace + "orderDetail.action";
	private OrderDetailModel model;
	private TextView tvName;
	private TextView tvPhone;
	private MyLocationListener mMyLocationListener;
	public LocationClient mLocationClient;
	private SPHelper sp;
	/**
	 * Set once a usable fix has been saved, after which confirm sends without locating again.
	 */
	private boolean isLoc;
	/**
	 * Counts failed location callbacks; once it exceeds 2, confirm stops waiting for a fix.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.home_get_activity);
		sp = SPHelper.make(getApplicationContext());
		initViews();
		initBmap();
	}

	private void initViews() {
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
		sendRequest(0);
	}

	private void initBmap() {

		mLocationClient = new LocationClient(getApplicationContext());

		mMyLocationListener = new MyLocationListener();

		mLocationClient.registerLocationListener(mMyLocationListener);

		initLocation();
	}

	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(tempMode);

		option.setOpenGps(true);

		option.setCoorType(tempcoor);

		// Fixes repeat every 10000 ms while the client runs, so failures keep arriving and raising
		// count until the client is stopped.
		int span = 10000;
		option.setScanSpan(span);

		// The address is requested because the listener stores the address string.
		option.setIsNeedAddress(true);

		mLocationClient.setLocOption(option);

	}

	@Override
	protected void onDestroy() {
		// Stops updates before the listener is removed.
		mLocationClient.stop();
		// Release the location listener on exit
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		super.onDestroy();
	}

	private void showDataToView() {
		String num = getIntent().getStringExtra("num");
		// Confirm gets its listener only for a 9-character waybill number; otherwise the button
		// stays inert and only a toast appears.
		if (num != null) {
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
		tvGet.setText("提货时间：" + TimeUtil.getNowDateTime());
		// A missing contact, or the literal text "null", is shown as empty.
		if (model.start.contactor == null || "null".equals(model.start.contactor))
			model.start.contactor = "";
		tvName.setText(model.start.contactor);
		tvPhone.setText(model.start.tel);
	}

	private void sendRequest(int which) {
		AjaxParams params = new AjaxParams();
		String url = "";
		showLoading();
		isRequest = true;
		// 0 loads the order detail. 1 submits the pickup scan with the stored coordinates, which
		// are empty strings if no fix was ever saved.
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
			params.put("lat", sp.getStringData("latitude", ""));
			params.put("lng", sp.getStringData("longitude", ""));
			url = scanUrl;
			break;
		default:
			break;
		}
		FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				System.out.println("result->" + t.baseJson);
				isRequest = false;
				dismissLoading();
				JSONObject obj = null;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "网络有误",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 2000000 is treated as success; any other code shows the server's msg field.
				if (obj.optInt("code") == 2000000) {
					switch (t.which) {
					case 0:
						Gson gson = new Gson();
						model = gson.fromJson(obj.optString("data"),
								OrderDetailModel.class);
						showDataToView();
						break;
					case 1:
						// Raises the shared getOrder flag before returning RESULT_OK to the
						// caller.
						Config.getOrder = true;
						Toast.makeText(activity, "取货成功", Toast.LENGTH_SHORT)
								.show();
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
				Toast.makeText(activity, "网络有误",
						Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_sure:
			if (!isRequest) {
				// Example: after three failed fixes count is 3, so the scan is sent with whatever
				// coordinates were stored earlier.
				if (count > 2 || isLoc) {
					mLocationClient.stop();
					sendRequest(1);
				} else {
					// Locate first; the scan request is sent once a fix arrives
					isRequest = true;
					showLoading();
					mLocationClient.start();
				}
			}
			break;
		case R.id.tv_phone:
			// Dialing needs the loaded detail for the phone number.
			if (model != null) {
				Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ model.start.tel));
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

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Ends the wait on every callback, success or failure, so confirm can be tapped again.
			isRequest = false;
			dismissLoading();
			// Only these location types count as a fix; a null location or any other type is a
			// failure.
			if (location != null
					&& (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocationNetworkFail
					|| location.getLocType() == BDLocation.TypeCacheLocation)) {
				sp.setStringData("latitude", "" + location.getLatitude());
				sp.setStringData("longitude", "" + location.getLongitude());
				sp.setStringData("bmp_addr", "" + location.getAddrStr());
				sp.setStringData("bmp_city", "" + location.getCity());
				mLocationClient.stop();
				isLoc = true;
				// With isLoc set, later confirm taps skip locating.
				sendRequest(1);
			} else {
				// Counts null or failed fixes. After three, confirm sends without locating.
				count++;
				Toast.makeText(activity, "定位有误，请等待定位完成",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
