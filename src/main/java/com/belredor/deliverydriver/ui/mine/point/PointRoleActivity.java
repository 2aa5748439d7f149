/*
 * Shows the point rules as a list of strings. initViews sets the title and a PointRoleAdapter over
 * list, then sendRequest fetches the rules once with type D. On code 2000000 the data array is
 * parsed by Gson and appended to list before the adapter is notified. Errors show a toast and
 * leave the list as it is.
 */
package com.belredor.deliverydriver.ui.mine.point;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.mine.point.adapter.PointRoleAdapter;
import com.belredor.deliverydriver.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心模块--积分规则
 * 
 */
public class PointRoleActivity extends BaseActivity{


	private static final String TAG = "PointRoleActivity";
	private static final String URL_POINT_ROLE = Config.namesPaceNew + "/v301/user/integralRules";
	private ListView lv;

	private List<String> list=new ArrayList<String>();
	private PointRoleAdapter adapter;

	/**
	 * Activity reference used for toasts in the request callbacks; initViews assigns it before
	 * sendRequest runs.
	 */
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.point_role_activity);
		initViews();
	}

	private void initViews() {
		// 标题赋值
		tvTitle.setText("积分规则");
		activity= this;
		lv = (ListView) findViewById(R.id.common_lv);
		adapter = new PointRoleAdapter(this,list);
		lv.setAdapter(adapter);

		// Rules are fetched once per creation, and list is only ever appended to, never cleared.
		sendRequest();

	}

	private void sendRequest() {
		showLoading();
		AjaxParams params = new AjaxParams();
		String url = "";
		params.put( "type", "D");
		url=URL_POINT_ROLE;

		FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult result) {

				LogUtil.i(TAG, "result:" + result.baseJson);
				JSONObject object;
				dismissLoading();

				try {
					object = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure shows the same message as a network failure.
					Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
					return;
				}

				if (object.optInt("code") != 2000000) {

					Toast.makeText(activity, object.optString("msg"), Toast.LENGTH_SHORT).show();
				} else {
					Gson gson = new Gson();

					// The request is tagged 0 as the last argument to get, and only case 0 updates
					// the list.
					switch (result.which) {

					case 0: // 规则列表
						// optString returns the data array's JSON text, which Gson then parses
						// into a list of strings.
						List<String> jr=gson.fromJson(object.optString("data")
								, new TypeToken<List<String>>(){}.getType());
						list.addAll(jr);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable e) {
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
				dismissLoading();
			}

		}, 0);
	}
}
