/*
 * Shows the user's message list, loaded page by page from the server and refreshed by pulling
 * down, extended by pulling up, or reloaded when a matching ClickEvent arrives. setUpData relies
 * on the views and helpers assigned in setUpView, then wires the refresh listeners and the adapter
 * over the shared msgs list. getMsgList sends the current nPage with the stored token; on success
 * it replaces or extends msgs, sorts them, advances nPage and decides whether more pages can load.
 * Tapping a row opens its page in WebViewActivity and records the message id in the
 * SignMessageImpl store, posting MessageChangeStatus so other screens can update.
 */
package com.belredor.deliverydriver.ui.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BFragment;
import com.belredor.deliverydriver.common.BListFragment;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.data.ListData;
import com.belredor.deliverydriver.data.Msg;
import com.belredor.deliverydriver.db.SignMessageImpl;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.MessageChangeStatus;
import com.belredor.deliverydriver.model.SignMessageMode;
import com.belredor.deliverydriver.ui.home.ITabFragment;
import com.belredor.deliverydriver.ui.mine.msg.MsgAdapter;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageListFragment extends BListFragment implements
        AdapterView.OnItemClickListener, ITabFragment {
    private static final String TAG = "MessageListFragment";
    private static final String URL_MSGLIST = Config.namesPaceNew
            + "/v301/user/myinformation";
    private PullToRefreshView p2rv;
    private ListView lv;
    private MsgAdapter adapter;
    private List<Msg> msgs;
    protected SPHelper spHelper;
    private SharedPreferences fistSharedPre;
    private SignMessageImpl mSignMessage;
    /**
     * Next page to request. It is reset to 1 on header refresh or ClickEvent and incremented after
     * each successful response, so a footer refresh asks for the page after the last one loaded.
     */
    private int nPage = 1;
    /**
     * Prefix for the reward page; onItemClick appends the stored userid and passes the result
     * through ApiParamsHelper before opening it.
     */
    private String taskreward = Config.namesPaceNew
            + "/v232/user/taskreward?account=";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflating without the container means the root view's layout params are not resolved
        // against a parent.
        return inflater.inflate(R.layout.activity_message, null, false);
    }

    /**
     * Subscribed through the registration in setUpView; only an event with index 3 triggers a
     * reload, and it starts again from page 1.
     */
    @Subscribe
    public void onEventMainThread(ClickEvent e) {
        if (e.getIndex() == 3) {
            nPage = 1;
            getMsgList();
        }
    }

    @Override
    public void setUpView(View view) {
        // Paired with the unregister in onDestroy so the bus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().register(this);
        spHelper = SPHelper.make(getActivity());
        // After each successful load, the "first" preferences file receives a count marker and the
        // size of the page just received.
        fistSharedPre = getActivity().getSharedPreferences("first", Context.MODE_PRIVATE);
        mSignMessage = new SignMessageImpl();
        p2rv = (PullToRefreshView) view.findViewById(R.id.p2rv);
        lv = (ListView) view.findViewById(R.id.lv);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setUpData() {
        p2rv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Resetting to page 1 makes the success handler clear msgs, so the refreshed list
                // replaces the old one.
                nPage = 1;
                getMsgList();

            }
        });
        p2rv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // nPage is left as is here, so the request continues from the next unloaded page.
                getMsgList();
            }
        });
        // getMsgList mutates this same list instance and then calls notifyDataSetChanged on the
        // adapter built over it.
        msgs = new ArrayList<Msg>();
        adapter = new MsgAdapter(getActivity(), msgs);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        p2rv.headerRefreshing();
    }

    private void getMsgList() {
        AjaxParams params = new AjaxParams();
        params.put("type", "D");
        params.put("pageNum", String.valueOf(nPage));
        // Fixed page size of 15 items per request.
        params.put("pageSize", String.valueOf(15));
        params.put("token", spHelper.getStringData("token", ""));
        showLoading();
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(
                SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.get(URL_MSGLIST, params, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult result) {
                dismissLoading();
                LogUtil.i(TAG, "result:" + result.baseJson);
                if (PatternUtil.isJson(result.baseJson)) {
                    JsonResult<ListData<Msg>> json = new Gson().fromJson(
                            result.baseJson,
                            new TypeToken<JsonResult<ListData<Msg>>>() {
                            }.getType());
                    // Only a response code of exactly 2000000 is handled as success; any other
                    // code shows the server's message.
                    if (json != null && json.code == 2000000L) {
                        if (nPage == 1) {
                            msgs.clear();
                        }
                        boolean hasList = json.data != null && json.data.list != null;
                        if (hasList) {
                            msgs.addAll(json.data.list);
                        }
                        fistSharedPre.edit()
                                .putString("count", "Show little red dot sign")
                                .commit();
                        // Stores the size of this page only, not of the accumulated list, and 0
                        // when the response has no list.
                        fistSharedPre.edit()
                                .putInt("listSize", hasList ? json.data.list.size() : 0)
                                .commit();
                        EventBus.getDefault()
                                .post(new MessageChangeStatus());
                        // The whole accumulated list is re-sorted, so items from later pages can
                        // land between earlier ones by addtime.
                        Collections.sort(msgs, new MyCompartor());
                        // Example: with totalPage 3, loading page 3 moves nPage to 4, and 4 <= 3
                        // is false, so pull-up loading is disabled; it is also disabled when data
                        // is null.
                        nPage++;
                        p2rv.setEnablePullLoadMoreDataStatus(json.data != null
                                && nPage <= json.data.totalPage);
                    } else {
                        showToast(json.msg);
                    }
                    // Runs for both a success code and an error code, so the list redraws either
                    // way.
                    adapter.notifyDataSetChanged();
                    p2rv.setRefreshComplete();
                } else {
                    showToast("数据格式错误");
                    p2rv.setRefreshComplete();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                p2rv.setRefreshComplete();
                showToast("网络有误");
            }
        }, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The row position indexes msgs directly, matching the adapter's order.
        String h5Url = msgs.get(position).url;
        // Reward links open a fixed reward page built from the user's id instead of the message's
        // own url.
        if (h5Url.contains("huodi://taskreward")) {
            LogUtil.d(TAG, "h5Url==" + h5Url);
            String url = ApiParamsHelper.addOrign(ApiParamsHelper
                    .addAuth(taskreward
                            + spHelper.getStringData("userid", "")));
            Intent i = new Intent(getActivity(), WebViewActivity.class);
            i.putExtra("title", "任务奖励");
            i.putExtra("url", url);
            i.putExtra("hasShare", true);
            startActivity(i);
        } else {
            Intent i = new Intent(getActivity(), WebViewActivity.class);
            i.putExtra("title", msgs.get(position).title);
            i.putExtra("url", msgs.get(position).url);
            i.putExtra("hasShare", true);
            startActivity(i);
        }
        ImageView iv_redDot = (ImageView) view.findViewById(R.id.iv_redDot);
        // The id is recorded once, with a count of 1; later taps on the same message only open the
        // page again.
        if (!mSignMessage.isExist(String.valueOf(msgs.get(position).id))) {
            SignMessageMode smm = new SignMessageMode(msgs.get(position).id, 1);
            mSignMessage.insertPushNum(smm);
            // Hides the tapped row's dot immediately, then notifyDataSetChanged rebinds all rows.
            iv_redDot.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new MessageChangeStatus());
        }
    }

    // Sorts messages newest first
    class MyCompartor implements Comparator<Msg> {
        @Override
        public int compare(Msg lhs, Msg rhs) {
            // Swapping the arguments turns addtime's natural order into descending order.
            return rhs.addtime.compareTo(lhs.addtime);
        }
    }

    @Override
    public BFragment getFragment() {
        // Satisfies ITabFragment by handing back this fragment itself.
        return this;
    }
}
