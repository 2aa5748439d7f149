/*
 * Paged list of wallet records of one type (order income "I", recharge "C" or withdrawal "T"),
 * read from the arguments that getInstance attaches. The pull-to-refresh header resets nPage to 1,
 * clears datas and calls wallethistory; the footer calls wallethistory for the next page.
 * wallethistory appends each page to datas, advances nPage, and enables load-more while nPage does
 * not exceed the reply's total. getList does the same paging by POST against URL_LIST and reads
 * totalPage instead.
 */
package com.belredor.deliverydriver.ui.mine.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseFragment;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.IE;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.data.ListData;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.common.Init;
import com.belredor.deliverydriver.ui.mine.wallet.adapter.IEAdapter;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.ToastUtil;
import com.belredor.deliverydriver.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 收支记录列表Fragment */
public class IEListFragment extends BaseFragment implements Init {

	/**
	 * Argument key holding one of the three type codes below; the code is sent as the type
	 * parameter and is also passed to IEAdapter.
	 */
	public static final String EXTRA_TYPE = "TYPE";

	public static final String EXTRA_TYPE_ORDER = "I";
	public static final String EXTRA_TYPE_CZ = "C";
	public static final String EXTRA_TYPE_TX = "T";

	private static final String URL_LIST = Config.namesPace + "walletHistory.action";

	private String wallethistory = Config.namesPaceNew + "/v232/user/wallethistory";

	private String strType;// 充值记录、收入记录、提现记录类型
	/**
	 * Next page to request. Each successful load increments it and a header refresh resets it to
	 * 1.
	 */
	private int nPage = 1;// 起始页

	private ListView lv;
	private IEAdapter adapter;
	private List<IE> datas;

	private PullToRefreshView p2rv;

	private SPHelper spHelper;

	private String TAG = "IEListFragment";

	/**
	 * The Bundle must contain EXTRA_TYPE, because initData reads it without a default.
	 */
	public static IEListFragment getInstance(Bundle arg) {
		IEListFragment fragment = new IEListFragment();
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	protected void onContentCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		addContentView(R.layout.ie_list_fragment);
		// initViews must run first, since initData uses lv and p2rv.
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		p2rv = (PullToRefreshView) vgContainer.findViewById(R.id.p2rv);
		lv = (ListView) vgContainer.findViewById(R.id.lv);
		setListener();
	}

	@Override
	public void setListener() {
		p2rv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				nPage = 1;
				// Clearing here matters because wallethistory only appends and never clears the
				// first page itself.
				datas.clear();
				adapter.notifyDataSetChanged();
				wallethistory();
			}
		});
		p2rv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				wallethistory();
			}
		});
	}

	@Override
	public void initData() {
		// spHelper must be set before any load, since both loaders read the account from it.
		spHelper = SPHelper.make(activity);

		Bundle bundle = getArguments();

		// getArguments is null when the fragment was not built through getInstance or
		// setArguments, and this call would then throw.
		strType = bundle.getString(EXTRA_TYPE);

		datas = new ArrayList<IE>();
		adapter = new IEAdapter(activity, datas, strType);
		lv.setAdapter(adapter);
		// datas and the adapter are created above this call because the header refresh listener
		// clears and notifies them.
		p2rv.headerRefreshing();
	}

	private void getList() {
		AjaxParams params = new AjaxParams();
		params.put("phone", spHelper.getStringData("account", ""));
		params.put("pageNo", String.valueOf(nPage));
		params.put("pageNum", String.valueOf(10));
		params.put("type", strType);

		FinalHttp.fp.post(URL_LIST, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {

				LogUtil.i("DEBUG", "result:" + t.baseJson);

				if (PatternUtil.isJson(t.baseJson)) {

					Gson gson = new Gson();
					JsonResult<ListData<IE>> result = gson.fromJson(t.baseJson,
							new TypeToken<JsonResult<ListData<IE>>>() {
							}.getType());

					if (result != null && result.code == 2000000) {
						if (result.data != null && result.data.list != null) {

							// Unlike wallethistory, this path clears the list itself when fetching
							// the first page.
							if (nPage == 1) {
								datas.clear();
							}

							datas.addAll(result.data.list);

							++nPage;
							// Load-more stays enabled while the next page number is within
							// totalPage. With totalPage 3, after page 3 nPage is 4 and load-more
							// turns off.
							p2rv.setEnablePullLoadMoreDataStatus(nPage <= result.data.totalPage);
							adapter.notifyDataSetChanged();
						}

					} else {
						ToastUtil.showToastShort(activity, "" + result.msg);

					}

				} else {
					ToastUtil.showToastShort(activity, "数据格式错误");
				}
				// Reached for both JSON and non-JSON replies, so the pull indicator stops either
				// way.
				p2rv.setRefreshComplete();
			}

			@Override
			public void onFailure(int errorNo, Throwable strMsg) {
				p2rv.setRefreshComplete();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, 0);

	}

    /**
     * Fetches page nPage, 10 items per page, for strType by GET, with the user type added by
     * ApiParamsHelper.
     */
    private void wallethistory() {
        AjaxParams params = new AjaxParams();
		params.put("account", spHelper.getStringData("account", ""));
		params.put("pageNum", String.valueOf(nPage));
		params.put("pageSize", String.valueOf(10));
		params.put("type", strType);
		ApiParamsHelper.addUserType(params);

        FinalHttp.fp.get(wallethistory, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
            	LogUtil.d(TAG, "result->" + t.baseJson);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToastShort(activity, "数据格式错误");
                    p2rv.setRefreshComplete();
                    return;
                }
                if (obj.optInt("code") == 2000000) {
                    JSONObject data = obj.optJSONObject("data");
                    List<IE> ieList = new Gson().fromJson(data.optString("list"), new TypeToken<List<IE>>() {
                    }.getType());
                    // New items are appended, so a first page relies on the header listener having
                    // cleared datas.
                    datas.addAll(ieList);
                    nPage++;
                    // The reply's total is compared with the next page number. For example, total
                    // 2 with nPage now 3 disables load-more.
                    p2rv.setEnablePullLoadMoreDataStatus(nPage <= data.optInt("total"));
                    adapter.notifyDataSetChanged();
                    p2rv.setRefreshComplete();
                } else {
                    Toast.makeText(activity, obj.optString("msg"), Toast.LENGTH_SHORT).show();
                    p2rv.setRefreshComplete();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                // A network failure stops the indicator but leaves nPage and the loaded items as
                // they were, so the same page is requested again on the next pull.
                p2rv.setRefreshComplete();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }
}
