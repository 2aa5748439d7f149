/*
 * Loads the account's bank cards from the mybankcard endpoint into a pull-to-refresh list and
 * returns the card the user taps. Each header refresh re-requests the whole list. A success code
 * replaces the adapter's backing list in place. Tapping a row finishes with RESULT_OK and that
 * card under the "bankcard" extra.
 */
package com.belredor.deliverydriver.ui.mine.wallet;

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
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.BankCardModel;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.ToastUtil;
import com.belredor.deliverydriver.view.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BankHistoryListActivity extends BaseActivity {
    private static final String TAG = "BankHistoryListActivity";
    private PullToRefreshView p2rv;
    private ListView lv;
    private List<BankCardModel> datas;
    private BankHistoryAdapter adapter;

    private static final String URL_CREDIT_CARD = Config.namesPaceNew + "/v301/user/mybankcard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.bank_history_list_activity);
        // initViews must come first, since initData sets the adapter on lv and drives p2rv.
        initViews();
        initData();
    }

    private void initViews() {
        p2rv = (PullToRefreshView) findViewById(R.id.p2rv);
        lv = (ListView) findViewById(R.id.lv);

        setListener();
    }

    private void setListener() {
        p2rv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                mybankcard();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The model is put as Serializable, so BankCardModel must implement Serializable
                // or this cast throws ClassCastException.
                intent.putExtra("bankcard", (Serializable) datas.get(position));
                setResult(RESULT_OK, intent);
                doFinish();
            }
        });


    }

    private void initData() {
        tvTitle.setText("提现记录");
        datas = new ArrayList<>();
        adapter = new BankHistoryAdapter(activity, datas);
        lv.setAdapter(adapter);
        // Load-more is off because one request asks for up to 1000 cards on a single page.
        p2rv.setEnablePullLoadMoreDataStatus(false);
        // Puts the list into its header-refresh state as soon as the screen opens.
        p2rv.headerRefreshing();
    }

    private void mybankcard() {
        AjaxParams params = new AjaxParams();
        params.put("pageNum", "1");
        params.put("pageSize", "1000");
        // The account is read from stored preferences, and an empty string is sent if none is
        // stored.
        params.put("account", spHelper.getStringData("account", ""));

        FinalHttp.fp.get(URL_CREDIT_CARD, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.i(TAG, "result:" + result.baseJson);

                // Every exit from this callback, including this early one and onFailure, calls
                // setRefreshComplete so the header does not stay in its refreshing state.
                if (!PatternUtil.isJson(result.baseJson)) {
                    ToastUtil.showToastShort(activity, "数据格式错误");
                    p2rv.setRefreshComplete();
                    return;
                }

                JSONObject ob = null;
                try {
                    ob = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject ob2 = ob.optJSONObject("data");
                LogUtil.i(TAG, "ob----" + ob2);
                // A missing "data" object passes null to Gson, which leaves list null; this is
                // handled below by keeping datas empty.
                List<BankCardModel> list = new Gson().fromJson(ob2 == null ? null : ob2.optString("list"), new TypeToken<List<BankCardModel>>() {
                }.getType());

                int code = ob.optInt("code");
                // Only code 2000000 updates the list; any other code shows the server's msg and
                // leaves the old rows in place.
                if (code == 2000000) {
                    // Clears and refills datas instead of assigning a new list, because the
                    // adapter holds this same list object.
                    datas.clear();
                    if (list != null) {
                        datas.addAll(list);
                    }

                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToastShort(activity, "" + ob.optString("msg"));
                }

                p2rv.setRefreshComplete();
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
                p2rv.setRefreshComplete();
            }
        }, 0);
    }
}
