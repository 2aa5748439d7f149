/*
 * Shows the driver's message list. A pull-down on the PullToRefreshView resets nPage and fetches
 * that page from the message endpoint into msgs, which MsgAdapter renders. Page 1 replaces the
 * list and later pages append to it; after either, the whole list is re-sorted by addtime, largest
 * first. Tapping a row opens WebViewActivity with the message's own URL, or, for task-reward
 * links, with a rebuilt reward page URL that carries the user id. initViews must run before
 * initData, because initData uses lv and p2rv.
 */
package com.belredor.deliverydriver.ui.mine.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.data.ListData;
import com.belredor.deliverydriver.data.Msg;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.common.Init;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.ToastUtil;
import com.belredor.deliverydriver.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 个人中心子界面：消息中心
 *
 */
public class MsgCenterActivity extends BaseActivity implements Init, AdapterView.OnItemClickListener {

	private final static String TAG = "MsgCenterActivity";
	private final static String URL_MSGLIST = Config.namesPaceNew + "/v301/user/myinformation";
	private PullToRefreshView p2rv;
	private ListView lv;
	private List<Msg> msgs;
	private MsgAdapter adapter;
	private SPHelper sp;


	/**
	 * Base of the reward page URL. It ends with "account=", so onItemClick appends the stored
	 * userid as that parameter's value.
	 */
	private String taskreward=Config.namesPaceNew+"/v232/user/taskreward?account=";

	/**
	 * Next page to request, counted from 1. A header refresh resets it to 1, and only a successful
	 * response advances it, so a failed request leaves it on the same page.
	 */
	private int nPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.msg_activity);
		// sp is this class's own SPHelper and supplies userid in onItemClick, while getMsgList
		// reads the token through the inherited spHelper.
		sp = SPHelper.make(getApplicationContext());
		initViews();
		initData();
	}

	@Override
	public void initViews() {

		p2rv = (PullToRefreshView) findViewById(R.id.p2rv);
		lv = (ListView) findViewById(R.id.lv);

		setListener();
	}

	@Override
	public void setListener() {

		p2rv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Restarting at page 1 makes onSuccess clear msgs before adding, so a refresh
				// replaces the list instead of appending duplicates.
				nPage = 1;
				getMsgList();
			}
		});
	}

	@Override
	public void initData() {
		// 标题赋值
		tvTitle.setText("消息中心");

		msgs = new ArrayList<>();
		adapter = new MsgAdapter(activity, msgs);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(this);
		// In this class getMsgList is reached only through the header-refresh listener; this call
		// puts the header into its refreshing state.
		p2rv.headerRefreshing();
	}

	/**
	 * 信息列表
	 *
	 */
	private void getMsgList() {
		AjaxParams params = new AjaxParams();
		params.put("type", "D");
		params.put("pageNo", String.valueOf(nPage));
		// Pages hold 15 messages, and type D and the stored token go with every request.
		params.put("pageNum", String.valueOf(15));
		params.put("token",spHelper.getStringData("token", ""));

		FinalHttp.fp.get(URL_MSGLIST, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult result) {
				LogUtil.i(TAG, "result:" + result.baseJson);

				// A body that is not JSON ends the refresh without touching msgs, nPage or the
				// adapter.
				if (!PatternUtil.isJson(result.baseJson)) {
					ToastUtil.showToastShort(activity, "数据格式错误");

					p2rv.setRefreshComplete();

					return;
				}
				Gson gson = new Gson();

				JsonResult<ListData<Msg>> jResult = gson.fromJson(result.baseJson, new TypeToken<JsonResult<ListData<Msg>>>() {
				}.getType());

				if (null == jResult || jResult.code != 2000000) {
					ToastUtil.showToastShort(activity, jResult.msg + "");
				} else {
					// Only the first page clears the list; later pages add to what is already
					// shown.
					if (nPage == 1) {
						msgs.clear();
					}
					if (jResult.data != null && jResult.data.list!=null) {
						msgs.addAll(jResult.data.list);
					}
					// The whole merged list is re-sorted, so an entry from a later page can land
					// above earlier ones when its addtime is larger.
					Collections.sort(msgs, new MyCompartor());
					nPage++;
					// nPage already points at the next page, so load-more stays enabled while that
					// page exists. With totalPage 3, after page 1 nPage is 2 and 2 <= 3 enables
					// it; after page 3 nPage is 4 and it is disabled.
					p2rv.setEnablePullLoadMoreDataStatus(jResult.data != null && nPage <= jResult.data.totalPage);
				}
				adapter.notifyDataSetChanged();
				p2rv.setRefreshComplete();
			}

			@Override
			public void onFailure(int errorNo, Throwable e) {
				// Failure leaves nPage and msgs unchanged and only ends the refresh state.
				dismissLoading();
				p2rv.setRefreshComplete();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}

		}, 0);
	}

	//使用内部类实现排序
	class MyCompartor implements Comparator<Msg> {

		@Override
		public int compare(Msg lhs, Msg rhs) {
			// The arguments are swapped, giving descending order: the larger addtime sorts first.
			return rhs.addtime.compareTo(lhs.addtime);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		{
			// arg2 is the tapped row position, used directly as an index into msgs.
			String h5Url=msgs.get(arg2).url;
			// Task-reward links are not opened as given. The page URL is rebuilt from taskreward
			// plus the stored userid, then passed through addOrign and addAuth before loading.
			if(h5Url.contains("huodi://taskreward")){  //如果是积分奖励H5
				LogUtil.d(TAG,"h5Url=="+h5Url);
				h5Url = taskreward + sp.getStringData("userid", "");
				h5Url = ApiParamsHelper.addOrign(h5Url);
				h5Url = ApiParamsHelper.addAuth(h5Url);
				Intent intent2 = new Intent(this, WebViewActivity.class);
				intent2.putExtra("title","任务奖励");
				intent2.putExtra("url", h5Url);
				startActivity(intent2);

			}else{
				// Ordinary messages open their own URL, with the message title as the page title.
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("title", msgs.get(arg2).title);
				intent.putExtra("url", msgs.get(arg2).url);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}


		}
	}
}
