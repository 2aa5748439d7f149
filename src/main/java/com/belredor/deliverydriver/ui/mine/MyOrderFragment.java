/*
 * Shows one category of the driver's orders in a paged ListView and opens the order detail on tap.
 * The category code passed as type is saved in the arguments, restored in onCreate and sent with
 * each list request. sendRequest(0, page) fetches pages of 10: page 1 replaces the list, later
 * pages append, and isLast stops further loading. Reaching the bottom while scrolling requests the
 * next page. On return from the detail screen, static refresh flags on Config decide whether this
 * category reloads from page 1.
 */
package com.belredor.deliverydriver.ui.mine;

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
import com.belredor.deliverydriver.model.OrderModel;
import com.belredor.deliverydriver.ui.home.OrderDetailActivity;
import com.belredor.deliverydriver.utils.SPHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>类名：MyOrderFragment
 * <br>功能：各种类型订单
 */
@SuppressLint("ValidFragment") public class MyOrderFragment extends
		BaseFragment implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener {
	private MyOrderAdapter adapter;
	private ListView lv;
	private Activity activity;
	private SPHelper sp;
	private String userid;
	private String orderUrl=Config.namesPace+"orderList.action";
	private List<OrderModel> list=new ArrayList<>();
	private String type;
	
	/**
	 * isRequest prevents overlapping requests. page is the last page requested by scrolling, and
	 * isLast is set once the server reports no more pages.
	 */
	private boolean isRequest;
	private int page;
	private boolean isLast;
	/**
	 * Updated on every scroll callback and read when the scroll state changes.
	 */
	boolean isBottom;
	private int status;
	
	/**
	 * Fixed mapping of the type codes G, T and P to B, C and D, filled in onCreate.
	 */
	private HashMap<String, String> hm=new HashMap<String, String>();;
	public MyOrderFragment(){}

	public MyOrderFragment(String type){
		this.type=type;
		// The system recreates the fragment with the no-argument constructor and these arguments.
		Bundle args=new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity=getActivity();
		// Arguments take precedence over the field, so a fragment recreated through the
		// no-argument constructor still knows its type.
		if(getArguments()!=null) type=getArguments().getString("type");
		sp = SPHelper.make(activity.getApplicationContext());
		userid=sp.getStringData("userid","");
		hm.put("G", "B");
		hm.put("T", "C");
		hm.put("P", "D");
		// The adapter shares this list instance, so request results only need
		// notifyDataSetChanged.
		adapter = new MyOrderAdapter(activity, list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onContentCreate(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		addContentView(R.layout.my_order_fragment);
		lv=(ListView) vgContainer.findViewById(R.id.common_lv);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);
		lv.setOnItemClickListener(this);
		// Loads page 1 only when nothing is cached and no request is running, so rebuilding the
		// view keeps the existing rows.
		if(list.size()==0&&!isRequest) sendRequest(0,1);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("订单详情");
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单详情");
	}
	/**
	 * which selects the request kind and comes back as t.which. page_num is a page number for kind
	 * 0 and a list index for kinds 1 to 3.
	 */
	public void sendRequest(int which,int page_num){
		AjaxParams params=new AjaxParams();
		String url = null;
		isRequest=true;
		switch (which) {
		case 0:
			params.put("phone", userid);
			params.put("type", type);
			params.put("pageNo", page_num+"");//页码
			params.put("pageNum", "10");
			url=orderUrl;
			break;
		case 1:
			params.put("phone", userid);
			params.put("orderid", list.get(page_num).id);
			params.put("imei", sp.getStringData("imei", null));
			String t=System.currentTimeMillis()+"";
			params.put("t",t);
			// The key joins a fixed prefix, the action name and the same phone, orderid, imei and
			// t values in that order.
			params.put("key", "SIGN_KEY_PLACEHOLDER"+"deletOrder?phone="+userid+"&orderid="+list.get(page_num).id+"&imei="+sp.getStringData("imei", null)+"&t="+t);
			url=Config.namesPace+"deletOrder.action";
			break;
		case 2:
			params.put("phone", userid);
			params.put("orderid", list.get(page_num).id);
			params.put("status", status+"");
			params.put("remark", "");
			url=orderUrl;
			break;
		case 3:
			params.put("uid", sp.getStringData("membid",""));
			params.put("phone", userid);
			params.put("orderid", list.get(page_num).id);
			url=orderUrl;
			break;
		default:
			break;
		}showLoading();
		FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				System.out.println(type+"-HttpResult->"+t.baseJson);
				isRequest = false;
				dismissLoading();
				JSONObject obj;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					// A failed fetch of any page after page 1 rolls page back, so the next bottom
					// scroll asks for that page again. Example: scrolling raises page to 3, the
					// request fails, page returns to 2, and the next scroll requests page 3 again.
					if(t.which==0) if(page_num>1&&page>1) page--;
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
						// A page-1 result resets paging and replaces the list. Any later page is
						// appended.
						if (page_num == 1) {
							page = 1;
							isLast = false;
							list.clear();
						}
						if (lst.size() != 0) {
							list.addAll(lst);
							// Example: with totalPage 3, receiving page 3 sets isLast. An empty
							// page also sets it.
							if (page_num >= ob.optInt("totalPage")) isLast = true;
						} else isLast = true;
						adapter.notifyDataSetChanged();
						break;
					case 1:
						// For a delete, page_num is the row index, so the same position is removed
						// locally on success.
						list.remove(page_num);
						adapter.notifyDataSetChanged();
						Toast.makeText(activity, "删除订单成功", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				} else {
					if(t.which==0) if(page_num>1&&page>1) page--;
					Toast.makeText(activity, obj.optString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				if(which==0) if(page_num>1&&page>1) page--;
				dismissLoading();
				isRequest = false;
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last item is visible. With an empty list both sides are 0, so it is also
		// true.
		isBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on every scroll state change, including the return to idle, and increments page
		// before sending the request.
		if(isBottom&&!isLast&&!isRequest){
			page++;
			sendRequest(0,page);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity, OrderDetailActivity.class);
		// The detail screen receives the order's orderNum under the "id" extra.
		intent.putExtra("id", list.get(position).orderNum);
		startActivityForResult(intent,0);
		activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each flag is cleared only by the fragment whose type matches, so the G, T and P lists
		// reload independently. A flag found while this list is busy stays set for a later return.
		if(requestCode==0){
			if(Config.getRefresh&&"G".equals(type)&&!isRequest){
				Config.getRefresh=false;
				sendRequest(0,1);
			}
			if(Config.sendRefresh&&"T".equals(type)&&!isRequest){
				Config.sendRefresh=false;
				sendRequest(0,1);
			}
			if(Config.finishRefresh&&"P".equals(type)&&!isRequest){
				Config.finishRefresh=false;
				sendRequest(0,1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
