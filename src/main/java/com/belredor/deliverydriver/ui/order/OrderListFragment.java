/*
 * Shows the driver's orders for one of four query types, picked from OrderFragment.flag, as a
 * paged list fetched from orderUrl with the type appended. sendRequest is the single loader: a
 * header pull, a footer pull, scrolling to the bottom, two EventBus events and, for the
 * gradorderlog type, a repeating 30-second timer all call it. Page 1 replaces the list and later
 * pages append to it, while page, isRequest and isLast are shared across calls to block
 * overlapping loads and loads past the end. Tapping a row opens a screen chosen from the row's
 * status, payer, isPay and payType; rows whose result is 3 first fetch those values from the
 * server. The callbacks use the views and timer built in setUpView and the userid read in
 * setUpData, so both must have run before any load.
 */
package com.belredor.deliverydriver.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BListFragment;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.OrderListModel;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.RefreshFragmentEvent;
import com.belredor.deliverydriver.ui.order.adapter.OrderListFrafmentAdapter;
import com.belredor.deliverydriver.utils.CountDownTimerUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself on the ListView in setUpView as both the scroll listener, which drives
 * next-page loading, and the item-click listener, which drives screen routing.
 */
public class OrderListFragment extends BListFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private static final String TAG = "OrderListFragment";
    private ListView lv;
    private OrderListFrafmentAdapter adapter;
    private SPHelper sp;
    private String userid;
    /**
     * 订单列表
     */
    private String orderUrl = Config.namesPaceNew + "/v230/order/driver/list";
    /**
     * Queried with an orderNum when a row whose result is 3 is tapped, to get that order's current
     * state before routing.
     */
    private String graborderstatus = Config.namesPaceNew + "/v230/order/graborderstatus";
    /**
     * The same instance is handed to the adapter, so changes here only appear after
     * notifyDataSetChanged; page-1 loads clear it and later pages append.
     */
    private List<OrderListModel> list = new ArrayList<>();
    private TextView mNoData;
    /**
     * Written by onScroll and read by onScrollStateChanged to decide whether to load the next
     * page.
     */
    boolean isBottom;
    //标示 查询 状态
    private String type = "ongoing";
    /**
     * Becomes true when a page comes back empty or page_num reaches the server's pages count;
     * reset only by a page-1 load, and while true it blocks footer and scroll loads.
     */
    private boolean isLast = false;
    private View tips;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    /**
     * Only reloads when the stored currentType equals this fragment's type, so among registered
     * instances only the matching one refetches page 1; sp is only set in setUpData.
     */
    @Subscribe
    public void onEventMainThread(RefreshFragmentEvent event) {
        LogUtil.d(TAG, "收到bus" + type);
        String currentType = sp.getStringData("currentType", "ongoing");
        if (type.equals(currentType)) {
            sendRequest(0, 1);
            LogUtil.d(TAG, "收到bus，请求正在进行列表");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_list, container, false);

    }

    @Override
    public void onPause() {
        // Only the gradorderlog type runs the timer, and it is stopped here so no auto-reload
        // fires while paused; onResume restarts it.
        if (type.equals("gradorderlog")) {
            downTimer.cancel();
        }
        super.onPause();
    }

    private CountDownTimerUtil downTimer;

    private int flag;

    @Override
    public void setUpView(View view) {
        // Counts 30,000 ms with 1,000 ms ticks that do nothing; each finish reloads page 1 and
        // restarts the countdown, giving one reload about every 30 seconds while it runs.
        downTimer = new CountDownTimerUtil(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                sendRequest(0, 1);
                downTimer.cancel();
                downTimer.start();
            }
        };

        // Reads the static OrderFragment.flag once, at view setup; 0 to 3 map to the four types,
        // and any other value keeps the "ongoing" default.
        flag = OrderFragment.flag;
        if (flag == 0) {
            type = "ongoing";
        } else if (flag == 1) {
            type = "finish";
        } else if (flag == 2) {
            type = "cancel";
        } else if (flag == 3) {
            type = "gradorderlog";
        }
        LogUtil.i("suye", "index" + OrderFragment.flag);
        mNoData = (TextView) view.findViewById(R.id.mNoData);
        tips = view.findViewById(R.id.tips);
        p2rv = (PullToRefreshView) view.findViewById(R.id.p2rv);
        lv = (ListView) view.findViewById(R.id.common_lv);
        // The tips view starts visible only for flag 3; a later empty load hides it.
        if (flag == 3) {
            tips.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.GONE);
        }
        adapter = new OrderListFrafmentAdapter(getActivity(), list, type);
        lv.setAdapter(adapter);
        lv.setOnScrollListener(this);
        lv.setOnItemClickListener(this);
        p2rv.setOnHeaderRefreshListener(onHeaderRefreshListener);
        p2rv.setOnFooterRefreshListener(onFooterRefreshListener);
    }

    /**
     * The last page number requested; footer and scroll loads increment it before requesting, and
     * a failed later-page load steps it back so the same page is requested again next time.
     */
    private int page;

    @Override
    public void setUpData() {
        EventBus.getDefault().register(this);
        sp = SPHelper.make(getActivity());
        userid = sp.getStringData("userid", "");
        sendRequest(0, 1);
    }

    /**
     * True from the start of sendRequest until its success or failure callback; header, footer and
     * scroll loads check it, while the event and timer paths call sendRequest directly.
     */
    private boolean isRequest;

    /**
     * The page_num argument decides merging: 1 resets state and replaces the rows, and a higher
     * number appends its rows to those already loaded.
     */
    public void sendRequest(int which, int page_num) {
        isRequest = true;
        AjaxParams params = new AjaxParams();
        params.put("account", userid);
        params.put("pageNum", page_num + "");
        // gradorderlog asks for 100 rows per page, and the other types ask for 10.
        params.put("pageSize", type.equals("gradorderlog") ? "100" : "10");
        showLoading("订单列表加载中...");
        String url = orderUrl + "/" + type;
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, type + "-HttpResult->" + result.baseJson);
                isRequest = false;
                dismissLoading();
                JSONObject json = null;
                try {
                    json = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable body: undoes the page increment only for a later page, e.g. a
                    // failed page 3 sets page back to 2 so the next footer pull retries 3.
                    if (result.which == 0 && page_num > 1 && page > 1) {
                        page--;
                    }
                    p2rv.setRefreshComplete();
                    showToast("网络有误");
                    return;
                }
                int code = json.optInt("code");
                // Rows and paging data are read only when code equals 2000000; any other code goes
                // to the message branch below.
                if (code == 2000000) {
                    // Restarting here means the next automatic reload comes 30 s after this
                    // response rather than after the previous countdown.
                    if (type.equals("gradorderlog")) {
                        downTimer.cancel();
                        downTimer.start();
                    }
                    JSONObject data = json.optJSONObject("data");
                    // The "list" field of data is read as a JSON string and parsed by Gson into
                    // model objects.
                    List<OrderListModel> models = new Gson().fromJson(data.optString("list"), new TypeToken<List<OrderListModel>>() {
                    }.getType());
                    // On page 1, paging state is reset and the empty view is shown until the block
                    // below finds at least one row.
                    if (page_num == 1) {
                        page = 1;
                        isLast = false;
                        list.clear();
                        mNoData.setVisibility(View.VISIBLE);
                        lv.setVisibility(View.GONE);
                        p2rv.setVisibility(View.GONE);
                    }
                    // Rows present: the list is shown and the batch is appended; e.g. pages = 3
                    // with page_num 3 sets isLast, and if "pages" is absent optInt gives 0, so any
                    // page counts as last.
                    if (models.size() != 0) {
                        mNoData.setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);
                        p2rv.setVisibility(View.VISIBLE);
                        list.addAll(models);
                        if (page_num >= data.optInt("pages")) {

                            isLast = true;
                        }
                    } else {
                        // An empty page hides the tips view and marks the end, so no further
                        // next-page loads run.
                        tips.setVisibility(View.GONE);
                        isLast = true;
                    }
                    adapter.notifyDataSetChanged();
                    // Footer loading stays enabled only while more pages remain.
                    p2rv.setEnablePullLoadMoreDataStatus(!isLast);

                } else {
                    // Non-success code: the same page rollback applies, the server's msg is shown,
                    // and the current rows are left as they were.
                    if (result.which == 0 && page_num > 1 && page > 1) {
                        page--;
                    }
                    showToast(json.optString("msg"));
                }
                p2rv.setRefreshComplete();
                dismissLoading();
            }

            @Override
            public void onFailure(int which, Throwable t) {
                // Network failure applies the same rollback rule, then clears the busy flag so
                // later pulls can retry.
                if (which == 0 && page_num > 1 && page > 1) {
                    page--;
                }
                p2rv.setRefreshComplete();
                dismissLoading();
                isRequest = false;
                showToast("网络有误");
            }
        }, 0);
    }

    private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {

            // A header pull always reloads page 1, but only when no other load is in flight.
            if (!isRequest) {
                sendRequest(0, 1);
            }
        }
    };

    private PullToRefreshView p2rv;

    private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {

        @Override
        public void onFooterRefresh(PullToRefreshView view) {


            // Increments page before requesting it; the response callbacks undo the increment if
            // that page fails.
            if (!isLast && !isRequest) {
                ++page;
                sendRequest(0, page);
            }
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible row is the last row; an empty list gives 0 + 0 >= 0, so it
        // also counts as bottom.
        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll-state change while at the bottom requests the next page, subject to the
        // isLast and isRequest guards.
        if (isBottom) {
            if (!isLast && !isRequest) {
                ++page;
                sendRequest(0, page);
            }

        }
    }

    /**
     * Gets status, payer, payType and isPay from the server for one order, then routes with the
     * same rules as onItemClick but using server values; the account parameter comes from the
     * stored "account" value, not userid.
     */
    private void graborderstatus(String ordernum, int position) {
        AjaxParams params = new AjaxParams();
        params.put("account", sp.getStringData("account", ""));
        params.put("orderNum", ordernum);
        showLoading();
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        FinalHttp.fp.get(graborderstatus, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                dismissLoading();
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                int code = jsonObject.optInt("code");
                if (code == 2000000) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    int status = data.optInt("status");
                    int payer = data.optInt("payer");
                    // payType becomes 0 when the key is absent, so the payType == 3 branch cannot
                    // match for such responses.
                    int payType = data.has("payType") ? data.optInt("payType") : 0;
                    //是否付款
                    boolean isPay = data.optBoolean("isPay");
                    // Status 1 shows the cancelled toast and asks the gradorderlog list to
                    // refresh, then still opens the detail screen through the next branch.
                    if (status == 1) {
                        Toast.makeText(getActivity(), "抱歉，货主已取消该订单，您可抢其他订单", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new RefreshFragmentEvent("gradorderlog"));
                    }
                    // The routing conditions below do not overlap, so at most one screen opens,
                    // and a status matching none of them opens nothing.
                    if (status == 1 || status == 5 || status == 17 || (status == 13 && payer == 1) || (status == 13 && payer == 2 && (isPay == true))) {
                        Intent intent2 = new Intent(getActivity(), OrderDetailActivity.class);
                        intent2.putExtra("id", ordernum);
                        intent2.putExtra("type", flag);
                        intent2.putExtra("status", status);
                        // The detail screen is started for a result with request code 0, unlike
                        // the other targets.
                        startActivityForResult(intent2, 0);
                    }
                    if (status == 6 || status == 10 || (status == 9 && payer == 2)) {
                        Intent intent2 = new Intent(getActivity(), TransportActivity.class);
                        intent2.putExtra("id", ordernum);
                        startActivity(intent2);
                    }


                    if (status == 7 || status == 11) {
                        //待装货、异常货物
                        Intent intent7 = new Intent(getActivity(), LoadingActivity.class);
                        intent7.putExtra("id", ordernum);
                        startActivity(intent7);
                    }

                    if ((status == 13 && payer == 2 && isPay == false && payType != 3) || (status == 9 && payer == 1)) {
                        //待支付
                        Intent intent = new Intent(getActivity(), PayViewActivity2.class);
                        intent.putExtra("id", ordernum);
                        intent.putExtra("tempNotPay", true);
                        intent.putExtra("status", status);
                        intent.putExtra("payType", payType);
                        intent.putExtra("payer", payer);
                        startActivity(intent);
                    }
                    if (status == 13 && payer == 2 && isPay == false && payType == 3) {
                        //交易未支付 进入已支付界面
                        Intent intent = new Intent(getActivity(), OrderPayedActivity.class);
                        intent.putExtra("id", ordernum);//订单编号
                        startActivity(intent);
                    }

                } else {
                    // Non-success codes show the server's msg and open no screen.
                    Toast.makeText(getActivity(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int which, Throwable t) {
                dismissLoading();
                Toast.makeText(getActivity(), "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }


    /**
     * Reads the tapped row's fields from list at the same position the adapter shows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.i("suye", "type: " + type);
        int status = list.get(position).getStatus();
        int payer = list.get(position).getPayer();
        int payType = list.get(position).getPayType();
        int isPay = list.get(position).getIsPay();
        int result = list.get(position).getResult();
        String order = list.get(position).getOrderNum();

        // Result 3 starts the remote status lookup, and results 1 and 2 only show their toast.
        // The local status routing below runs for any other result.
        if (result == 3) {
            graborderstatus(order, position);
            return;
        } else if (result == 1 || result == 2) {
            Toast.makeText(getActivity(), "只有恭喜中单的记录才能查看订单", Toast.LENGTH_SHORT).show();
            return;
        }

        // isPay is an int here: 1 counts as paid and 0 as unpaid, so any other value matches
        // neither the detail branch nor the payment branches.
        if (status == 1 || status == 5 || status == 17 || (status == 13 && payer == 1) || (status == 13 && payer == 2 && (isPay == 1))) {
            Intent intent2 = new Intent(getActivity(), OrderDetailActivity.class);
            intent2.putExtra("id", order);
            intent2.putExtra("type", flag);
            intent2.putExtra("status", status);
            startActivityForResult(intent2, 0);
        }
        if (status == 6 || status == 10 || (status == 9 && payer == 2)) {
            Intent intent2 = new Intent(getActivity(), TransportActivity.class);
            intent2.putExtra("id", order);
            startActivity(intent2);
        }

        if (status == 7 || status == 11) {
            //待装货、异常货物
            Intent intent7 = new Intent(getActivity(), LoadingActivity.class);
            intent7.putExtra("id", order);
            startActivity(intent7);
        }

        if ((status == 13 && payer == 2 && isPay == 0 && payType != 3) || (status == 9 && payer == 1)) {
            //待支付
            Intent intent = new Intent(getActivity(), PayViewActivity2.class);
            intent.putExtra("id", order);
            intent.putExtra("tempNotPay", true);
            intent.putExtra("status", status);
            intent.putExtra("payType", payType);
            intent.putExtra("payer", payer);
            startActivity(intent);
        }

        if (status == 13 && payer == 2 && isPay == 0 && payType == 3) {
            //交易未支付 进入已支付界面
            Intent intent = new Intent(getActivity(), OrderPayedActivity.class);
            intent.putExtra("id", order);//订单编号
            startActivity(intent);
        }
    }

    /**
     * Only index 1 reloads page 1, and any other index is ignored.
     */
    @Subscribe
    public void onEventMainThread(ClickEvent mEventModel) {//普通收发事件
        if (mEventModel.getIndex() == 1) {
            LogUtil.d(TAG, "onEventMainThread收到了消息：" + mEventModel.getIndex());
            sendRequest(0, 1);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the auto-reload timer and removes the EventBus registration made in setUpData, so
        // no more events reach this fragment.
        if (type.equals("gradorderlog")) {
            downTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // Each resume restarts the countdown from 30 s for gradorderlog, pairing with the cancel
        // in onPause.
        if (type.equals("gradorderlog")) {
            downTimer.cancel();
            downTimer.start();
        }
        super.onResume();
    }
}
