/*
 * Shows the user's point total and a paged point history. initData fires two requests through
 * sendRequest: which 0 puts the total into tvPoint, and which 1 loads history page 1 into datas
 * for PointRecordAdapter. Further history pages come from the scroll listener. onScroll tracks
 * whether the list end is visible, and onScrollStateChanged asks for page+1 when the end is
 * visible, no history request is outstanding (isRequest) and the last page has not been reached
 * (isLast). The page counter is raised before each such request and lowered again on failure.
 */
package com.belredor.deliverydriver.ui.mine.point;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.DefaultData;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.data.PointModel;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.mine.point.adapter.PointRecordAdapter;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心模块--我的积分
 * 
 */
public class PointAcitivity extends BaseActivity implements AbsListView.OnScrollListener{


	private static final String TAG = "PointAcitivity";
	private static final String URL_POINT = Config.namesPaceNew + "/v301/user/myIntegral";

	private static final String recordList = Config.namesPaceNew+"/v301/user/integralhistory";
	private ListView lv;

	private List<PointModel> datas;
	private PointRecordAdapter adapter;
	private TextView tvPoint;
	/**
	 * Last history page requested. It is raised before a scroll-triggered request and lowered if
	 * that request fails, but never below 1.
	 */
	private int page=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.my_point_activity);
		initViews();
		initData();

	}

	private void initViews() {
		tvPoint= (TextView) findViewById(R.id.tv_point);
		lv= (ListView) findViewById(R.id.lv);
		tvTitle.setText("我的积分");
		TextView tv = (TextView) findViewById(R.id.title_view_tv_right);
		tv.setText("积分规则");
		tv.setTextColor(getResources().getColor(R.color.bt_orange_pressed));
		// The right title text opens the rules screen and bt_exit only shows a toast; both are
		// handled in onClick.
		tv.setOnClickListener(this);
		findViewById(R.id.bt_exit).setOnClickListener(this);
	}

	private void initData() {
		datas=new ArrayList<>();
		adapter=new PointRecordAdapter(activity, datas);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);
		// Both requests are started together. Passing 1 as the second argument marks the history
		// request as a reload from page 1.
		sendRequest(0,0);
		sendRequest(1,1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_view_tv_right:
			Intent intent=new Intent(activity, PointRoleActivity.class);
			startActivity(intent);
			doOverridePendingTransition();
			break;
			case R.id.bt_exit:
			Toast.makeText(this,"积分商城正努力开发中，敬请期待",Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * True while a history request is outstanding. Every sendRequest call sets it, but only
	 * responses to which 1 clear it, and it gates onScrollStateChanged.
	 */
	private boolean isRequest;
	private void sendRequest(final int which,final int pageSize) {
		showLoading();
		isRequest=true;
		AjaxParams params = new AjaxParams();
		String url = "";
		switch (which) {
		case 0:
			params.put("phone", spHelper.getStringData("account",""));
			params.put("token", spHelper.getStringData("token",""));
			params.put("type","P");
			url = URL_POINT;
			break;
		case 1:
			params.put("account",spHelper.getStringData("account",""));
			params.put("token", spHelper.getStringData("token", ""));
			// The page number is sent in the pageSize parameter, with pageNum fixed at 10.
			params.put("pageSize",pageSize+"");
			params.put("pageNum", "10");
			url=recordList;

			break;
		default:
			break;
		}

		FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult result) {
				// Cleared before parsing, so a malformed history response still lets the next
				// scroll retry.
				if(which==1)
					isRequest=false;

				dismissLoading();

				LogUtil.i(TAG, "result:" + result.baseJson);

				JSONObject object;
				try {
					object = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToastShort(activity, "数据格式错误");
					// Undoes the scroll's page++ so the same page is requested again.
					if(result.which==1){
						if(page>1)
							page--;
					}
					return;
				}

				if (object.optInt("code") != 2000000) {

					Toast.makeText(activity, object.optString("msg"), Toast.LENGTH_SHORT).show();
				} else {
					Gson gson = new Gson();

					// The request is tagged with which as the last argument to get, and this
					// branch switches on result.which.
					switch (result.which) {

						case 0: // 积分总数

							JsonResult<DefaultData> jr = gson.fromJson(result.baseJson, new TypeToken<JsonResult<DefaultData>>() {
							}.getType());
							tvPoint.setText(jr.data.integral+"分");
							break;
						case 1:
							JSONObject	data=object.optJSONObject("data");
							List<PointModel> models=gson.fromJson(data.optJSONArray("list").toString(), new TypeToken<List<PointModel>>(){}.getType());
							// A pageSize of 1 means the first page, so the list and the paging
							// state start over.
							if(pageSize==1){
								page=1;
								datas.clear();
								isLast=false;
							}
							if(models.size()!=0){
								datas.addAll(models);
								// With totalPage 3, pages 1 and 2 leave isLast false, and loading
								// page 3 makes 3 >= 3 true, which stops further loads. An empty
								// page also ends paging.
								if(page>=data.optInt("totalPage")){
									isLast=true;
								}
							}else{
								isLast=true;
							}

							adapter.notifyDataSetChanged();
							break;
					}
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable e) {
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
				if(which==1){
					if(page>1)
						page--;
					isRequest=false;
				}
				dismissLoading();
			}

		}, which);
	}

	boolean isBottom;
	private boolean isLast;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The end counts as visible when first plus visible reaches the total: 5 + 5 >= 10 sets
		// isBottom, and an empty list (total 0) always counts as bottom.
		if(firstVisibleItem+visibleItemCount>=totalItemCount)
			isBottom=true;
		else
			isBottom=false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		LogUtil.d(TAG,isBottom+"--"+isLast +" -- "+isRequest);
		// This runs on any scroll-state change while at the bottom, so the three flags are what
		// prevent duplicate or past-the-end requests.
		if(isBottom&&!isLast&&!isRequest){
			// page is raised before sending, and both failure paths for which 1 lower it again.
			page++;
			sendRequest(1,page);
		}

	}
}
