/*
 * Offers a list of bank names and returns the tapped name to the caller under RESULT_BANK_NAME.
 * The list starts from the banklist string array bundled as a resource. Both pull-to-refresh
 * directions are turned off in initViews. A header refresh, if one fires, calls request, which
 * replaces the names with those parsed from the bank_json string resource.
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
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.mine.wallet.adapter.BankAdapter;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.ToastUtil;
import com.belredor.deliverydriver.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BankListActivity extends BaseActivity {
    /**
     * Public so that the calling activity can read the chosen bank name from the result Intent
     * under this key.
     */
    public static final String RESULT_BANK_NAME = "RESULT_BANK_NAME";
    private static final String TAG = "BankListActivity";
    private PullToRefreshView p2rv;
    private ListView lv;
    private List<String> listBank;
    private BankAdapter adapter;

    private static final String URL_BANK_LIST = Config.namesPaceNew + "/v301/user/banklist";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.bank_list_activity);
        initViews();
        initData();
    }

    private void initViews() {
        p2rv = (PullToRefreshView) findViewById(R.id.p2rv);
        lv = (ListView) findViewById(R.id.lv);
        p2rv.setEnablePullLoadMoreDataStatus(false);
        // With pull-to-refresh off, the list normally shows only the names loaded in initData.
        p2rv.setEnablePullTorefresh(false);

        setListener();
    }

    private void setListener() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Returns the displayed string at the tapped position, which is the same list the
                // adapter shows.
                intent.putExtra(RESULT_BANK_NAME, listBank.get(position));
                setResult(RESULT_OK, intent);
                doFinish();
            }
        });

        p2rv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                request();
            }
        });
    }

    private void initData() {
        tvTitle.setText("银行列表");

        listBank = new ArrayList<>();
        // Copies the bundled banklist array into the mutable listBank, so request can later clear
        // and refill it.
        String str[] = getResources().getStringArray(R.array.banklist);
        for (String s : str) {
            listBank.add(s);
        }
        adapter = new BankAdapter(activity, listBank);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends an empty GET to the banklist endpoint. Only the success callback's timing matters,
     * because its body is logged and then discarded.
     */
    private void request() {
        AjaxParams params = new AjaxParams();
        FinalHttp.fp.get(URL_BANK_LIST, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.i(TAG, "result:" + result.baseJson);

                // the bank list is always taken from the bundled resource
                result.baseJson = getResources().getString(R.string.bank_json);
                // Checks the replacement JSON before parsing and ends the refresh with a toast if
                // it is not JSON.
                if (!PatternUtil.isJson(result.baseJson)) {
                    ToastUtil.showToastShort(activity, "数据格式错误");
                    p2rv.setRefreshComplete();
                    return;
                }
                JsonResult jo = new Gson().fromJson(result.baseJson, new TypeToken<JsonResult<String>>() {
                }.getType());

                listBank.clear();
                // jo.data is cast to a raw Collection and copied into listBank in place, so the
                // adapter, which holds listBank, sees the new names.
                listBank.addAll((Collection) jo.data);
                adapter.notifyDataSetChanged();
                p2rv.setRefreshComplete();
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                // On network failure the bundled names already shown stay as they are, and only
                // the refresh state is ended.
                p2rv.setRefreshComplete();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }


}
