/*
 * Lets the driver replace one destination or waypoint of an order with a new location and send it
 * to the server. onCreate reads the order number, point index, old address and waypoint flag from
 * the launching intent, then shows the old address with a pass or end icon. toChange opens
 * AddressSearchActivity, and onActivityResult stores the picked address, name and coordinates and
 * shows them. confirm calls changedestination, which posts those values; on success it posts two
 * refresh events over EventBus and closes the screen.
 */
package com.belredor.deliverydriver.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.SearchLocation;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.RefreshFragmentEvent;
import com.belredor.deliverydriver.model.RefreshTransportEvent;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：修改目的地
 */
public class ChangePointActivity extends BaseActivity {

	private TextView former_point, change_point;
	private ImageView former_point_image, change_image;
	private String orderNum, formerAddress;
	private SPHelper sp;
	/**
	 * Point index sent to the server as "num"; it is 0 when the intent has no "num" extra.
	 */
	private int num;
	/**
	 * onActivityResult matches on this code; toChange passes the same value 5 directly.
	 */
	private static final int REQUEST_CODE_ADDRESS = 5;
	/**
	 * Both stay null until a search result arrives, and changedestination refuses to send while
	 * either is null or empty; lng and lat stay 0.0 until then.
	 */
	private String address, addressName;
	private double lng,lat;
	private boolean isWayPoint;

	private String changedestination = Config.namesPaceNew + "/v230/order/changedestination";
	private String TAG = "ChangePointActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.change_point_view);
		sp = SPHelper.make(getApplicationContext());
		// initData must run first because initView reads formerAddress and isWayPoint.
		initData();
		initView();
	}

	private void initData() {
		orderNum = getIntent().getStringExtra("id");
		num = getIntent().getIntExtra("num", 0);
		formerAddress = getIntent().getStringExtra("address");
		isWayPoint = getIntent().getBooleanExtra("isWayPoint", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply from the search screen is used, so a cancelled search keeps any
		// earlier selection.
		if (requestCode == REQUEST_CODE_ADDRESS && resultCode == RESULT_OK) {
			// The search screen returns a SearchLocation under the "RESULT_POIINFO" extra.
			SearchLocation location = (SearchLocation) data.getSerializableExtra("RESULT_POIINFO");
			address = location.address;
			addressName = location.addressName;
			lng = location.lng;
			lat = location.lat;
			// Shows the name with the full address in brackets, e.g. name "Gate 2" and address "12
			// Park Rd" give "Gate 2(12 Park Rd)".
			change_point.setText(addressName + "(" + address + ")");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void toChange(View view) {
		startActivityForResult(new Intent(activity, AddressSearchActivity.class), 5);
	}

	private void changedestination() {
		// Checks that a new place was picked; no request is made until the user has chosen one
		// through toChange.
		if (address == null || "".equals(address) || addressName == null || "".equals(addressName)) {
			Toast.makeText(activity, "请先选择新的目的地", Toast.LENGTH_SHORT).show();
			return;
		}
		AjaxParams params = new AjaxParams();
		// Account comes from SPHelper and falls back to an empty string when none is stored.
		params.put("account", sp.getStringData("account", ""));
		params.put("orderNum", orderNum);
		// Numbers become strings by concatenation, e.g. num 2 gives "2" and lat 31.25 gives
		// "31.25".
		params.put("num", "" + num);
		params.put("address", address);
		params.put("addressName", addressName);
		params.put("lat", "" + lat);
		params.put("lng", "" + lng);
		FinalHttp.fp.post(changedestination, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				LogUtil.d(TAG, "result->" + result.baseJson);
				JSONObject object;
				try {
					// A body that is not valid JSON is only logged; no toast is shown and the
					// screen stays open.
					object = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// 2000000 is the success code; the refresh events go out before finish so
				// listening screens reload the changed route.
				if (object.optInt("code") == 2000000) {
					EventBus.getDefault().post(new RefreshTransportEvent());
					EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
					finish();
				} else {
					// Any other code shows the server's "msg" text.
					Toast.makeText(activity, object.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable strMsg) {
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		},0);
	}

	public void confirm(View view) {
		changedestination();
	}

	private void initView() {
		tvTitle.setText("修改目的地");
		former_point = (TextView) findViewById(R.id.former_point);
		change_point = (TextView) findViewById(R.id.change_point);
		former_point.setText(formerAddress);

		former_point_image = (ImageView) findViewById(R.id.former_point_image);
		change_image = (ImageView) findViewById(R.id.change_image);
		// The same icon goes on both rows, so the old and new point look alike.
		if (isWayPoint) {
			former_point_image.setBackgroundResource(R.drawable.main_pass);
			change_image.setBackgroundResource(R.drawable.main_pass);
		} else {
			former_point_image.setBackgroundResource(R.drawable.main_end);
			change_image.setBackgroundResource(R.drawable.main_end);
		}
	}
}
