/*
 * Shows a paged list of the driver's orders of one type in a ListView and loads each page from the
 * order list endpoint. Creation reads the type and the stored user id and builds the adapter over
 * the shared list, and building the content view requests page 1 if nothing is loaded yet.
 * Scrolling to the bottom requests the next page, and each response is parsed with Gson and
 * appended to the list, or replaces it on page 1. isRequest blocks overlapping loads and isLast
 * stops paging. Tapping a row opens the order detail screen, and returning from it reloads page 1
 * when the Config refresh flag for this type is set.
 */
package com.belredor.deliverydriver.ui.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseFragment;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.data.OrderModel;
import com.belredor.deliverydriver.ui.order.adapter.MyOrderAdapter;
import com.belredor.deliverydriver.utils.SPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MyOrderFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private Activity activity;
	private MyOrderAdapter adapter;
	private ListView lv;
	private SPHelper sp;
	private String userid;
	/**
	 * Set once a page comes back empty or reaches totalPage, and cleared again by a page-1 reload.
	 */
	private boolean isLast;
	/**
	 * Last page number requested; a scroll load increments it first, and a failed load decrements
	 * it again.
	 */
	private int page;
	private int status;
	private String orderUrl = Config.namesPace + "orderList.action";
	/**
	 * Shared with the adapter, so changes here appear after notifyDataSetChanged.
	 */
	private List<OrderModel> list = new ArrayList<OrderModel>();
	private HashMap<String, String> hm = new HashMap<String, String>();
	boolean isBottom;
	private String type;
	/**
	 * True from sendRequest until its callback runs; it stops the initial load, scroll paging and
	 * refresh reloads from overlapping.
	 */
	private boolean isRequest;

	public MyOrderFragment() {

	}

	public MyOrderFragment(String type) {
		super();
		this.type = type;
		// The system recreates the fragment with the no-argument constructor and these arguments.
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initViews runs before super.onCreate and calls getApplicationContext on getActivity, so
		// the fragment must already be attached.
		initViews();
		super.onCreate(savedInstanceState);
	}

	private void initViews() {
		activity = this.getActivity();
		if (getArguments() != null) {
			type = getArguments().getString("type");
		}
		sp = SPHelper.make(activity.getApplicationContext());
		userid = sp.getStringData("userid", "");
		hm.put("G", "B");
		hm.put("T", "C");
		hm.put("P", "D");
		adapter = new MyOrderAdapter(activity, list, type);
	}

	@Override
	protected void onContentCreate(LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
		addContentView(R.layout.my_order_fragment);
		lv = (ListView) vgContainer.findViewById(R.id.common_lv);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);
		lv.setOnItemClickListener(this);

		// Skips the load when the view is recreated while rows are already present or a load is
		// still running.
		if (list.size() == 0 && !isRequest) {
			sendRequest(0, 1);
		}
	}

	/**
	 * which picks the request: 0 loads page page_num of this type with 10 rows, while 1 to 3 treat
	 * page_num as an index into list and send that order's id; any other value leaves url null.
	 */
	public void sendRequest(int which, int page_num) {
		AjaxParams params = new AjaxParams();
		String url = null;
		isRequest = true;
		switch (which) {
		case 0:
			params.put("phone", userid);
			params.put("type", type);
			params.put("pageNo", "" + page_num);
			params.put("pageNum", "10");

			url = orderUrl;
			break;
		case 1:
			params.put("phone", userid);
			params.put("orderid", list.get(page_num).id);
			params.put("imei",
					sp.getStringData("imei", null));
			// One timestamp goes into both t and the key string, so the two always match.
			String t = System.currentTimeMillis() + "";
			params.put("t", t);
			params.put("key", "KEY_PREFIXdeletOrder?phone=" + userid
					+ "&orderid=" + list.get(page_num).id + "&imei="
					+ sp.getStringData("imei", null) + "&t=" + t);

			url = Config.namesPace + "deletOrder.action";
			break;
		case 2:
			params.put("phone", userid);
			params.put("orderid", list.get(page_num).id);
			params.put("status", status + "");
			params.put("remark", "");
			url = orderUrl;
			break;
		case 3:
			params.put("uid", sp.getStringData("membid", ""));
			params.put("phone", userid);
			params.put("orderid", list.get(page_num).id);
			url = orderUrl;
			break;
		default:
			break;
		}

		this.showLoading();
		// which is passed through and comes back as t.which in onSuccess or as the which argument
		// of onFailure.
		FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				System.out.println(type + "-HttpResult->" + t.baseJson);
				isRequest = false;
				MyOrderFragment.this.dismissLoading();
				JSONObject obj = null;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					// 获取意外的错误数据
					e.printStackTrace();
					// If a load of page 3 fails, page drops back to 2, so the next scroll asks for
					// page 3 again; page 1 is never rolled back.
					if (t.which == 0) {
						if (page_num > 1 && page > 1) {
							page -= 1;
						}
					}

					return;
				}
				if (obj.optInt("code") == 2000000) {
					switch (t.which) {
					case 0:
						JSONObject ob = obj.optJSONObject("data");
						Gson gson = new Gson();
						List<OrderModel> lst = gson.fromJson(
								ob.optString("list"),
								new TypeToken<List<OrderModel>>() {
								}.getType());

						// A page-1 load replaces the list and restarts paging; a refresh after
						// three pages sets page to 1 and drops the old rows.
						if (page_num == 1) {
							page = 1;
							isLast = false;
							list.clear();
						}

						if (lst.size() != 0) {
							list.addAll(lst);
							// With totalPage 3, loading page 3 sets isLast, so later scrolls send
							// no request.
							if (page_num >= ob.optInt("totalPage")) {
								isLast = true;
							}
						} else {
							isLast = true;
						}

						adapter.notifyDataSetChanged();
						break;
					case 1:
						// For a delete, page_num is the row index, so that row is removed locally
						// without a reload.
						list.remove(page_num);
						adapter.notifyDataSetChanged();
						Toast.makeText(activity, "删除订单成功", Toast.LENGTH_SHORT)
								.show();
						break;
					default:
						break;
					}
				} else {
					if (t.which == 0) {
						if (page_num > 1 && page > 1) {
							page -= 1;
						}
					}

					Toast.makeText(activity, obj.optString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int which, Throwable strMsg) {
				if (which == 0) {
					if (page_num > 1 && page > 1) {
						page -= 1;
					}
				}
				MyOrderFragment.this.dismissLoading();
				isRequest = false;
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last row is visible; for example, first item 15 plus 5 visible items
		// reaches a total of 20.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			isBottom = true;
		} else {
			isBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging runs on any scroll state change while at the bottom, so isRequest keeps repeated
		// state changes from sending the same page twice.
		if (isBottom && !isLast && !isRequest) {
			page++;
			sendRequest(0, page);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent in = new Intent(activity, OrderDetailActivity.class);
		in.putExtra("id", list.get(position).orderNum);
		this.startActivityForResult(in, 0);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each list type reloads only for its own flag, and clears that flag before reloading.
		if (requestCode == 0) {
			if (Config.getRefresh && "G".equals(type) && !isRequest) {
				Config.getRefresh = false;
				sendRequest(0, 1);
			}

			if (Config.sendRefresh && "T".equals(type) && !isRequest) {
				Config.sendRefresh = false;
				sendRequest(0, 1);
			}

			if (Config.finishRefresh && "P".equals(type) && !isRequest) {
				Config.finishRefresh = false;
				sendRequest(0, 1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
