/*
 * Shows the driver's coupon list with paged pull-to-refresh loading and lets a code be exchanged
 * for a new coupon. onCreate wires the views and listeners in initViews, then initData reads the
 * stored account, binds the shared list to CouponAdapter and starts a header refresh. Both refresh
 * listeners call getList, which fetches the page held in nPage, replaces or appends rows and
 * advances the page. exchangeCoupon posts the entered code and, on success, starts another header
 * refresh so the list is loaded again. When the screen is opened with EXTRA_FROM_DD, tapping a
 * usable coupon hands it back to the caller as the activity result.
 */
package com.belredor.deliverydriver.ui.mine.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.Coupon;
import com.belredor.deliverydriver.data.DefaultData;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.data.ListData;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.common.Init;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.ToastUtil;
import com.belredor.deliverydriver.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城
 */

public class CouponActivity extends BaseActivity implements Init {
    private static final String URL_CODE_EXCHANGE_COUPON = Config.namesPaceNew + "/v301/user/useShareCode"; // 兑换券
    private static final String URL_GET_COUPON_LIST = Config.namesPaceNew + "/v232/order/mycoupon"; // 优惠券列表
    /**
     * Intent extra key read in initData. Only EXTRA_FROM_DD adds the item click listener, so
     * EXTRA_FROM_MINE, any other value or a missing extra all give a view-only list.
     */
    public static final String EXTRA_FROM = "FROM";
    /**
     * Key under which the chosen Coupon is put into the result Intent.
     */
    public static final String RESULT_COUPON = "COUPON";
    public static final int EXTRA_FROM_MINE = 1; // 只可查看
    public static final int EXTRA_FROM_DD = 2; // 可点击条目返回优惠券
    private EditText etCode;
    private Button btDH;
    private PullToRefreshView p2rv;
    private CouponAdapter adapter;
    private ListView lv;
    /**
     * Same list instance the adapter draws; getList changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<Coupon> list;
    private SPHelper sp;
    private String strPhone; // 账号
    /**
     * Next page to request. The header listener resets it to 1 and each successful page increments
     * it, so a failed request leaves it unchanged and the next pull asks for the same page again.
     */
    private int nPage = 1; // 页码 初始为1
    private int nFrom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.coupon_activity);
        // initViews runs first so the pull view's listeners exist before initData starts the first
        // refresh.
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        etCode = (EditText) findViewById(R.id.et);
        btDH = (Button) findViewById(R.id.bt_dh);
        p2rv = (PullToRefreshView) findViewById(R.id.p2rv);
        lv = (ListView) findViewById(R.id.lv);
        setListener();

    }

    @Override
    public void setListener() {
        btDH.setOnClickListener(this);
        // 设置刷新监听
        p2rv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Going back to page 1 makes getList clear the list before adding rows, so a
                // pull-down replaces rows instead of appending duplicates.
                nPage = 1;
                getList(0, strPhone);
            }
        });
        // 设置加载监听
        p2rv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // A footer load keeps nPage as the last success left it, so it fetches the
                // following page.
                getList(0, strPhone);
            }
        });
    }

    @Override
    public void initData() {
        tvTitle.setText("积分商城");
        // Falls back to EXTRA_FROM_MINE when the extra is absent.
        nFrom = getIntent().getIntExtra(EXTRA_FROM, EXTRA_FROM_MINE);
        if (nFrom == EXTRA_FROM_DD) { // 点击条目时把选中的优惠券作为结果返回
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes straight into list, which is the same list the adapter
                    // draws.
                    Coupon coupon = list.get(position);
                    // Only a coupon whose status is "N" is returned. A null entry or any other
                    // status just shows a toast and keeps the screen open.
                    if (coupon != null && "N".equals(coupon.status)) { // 优惠券可用
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_COUPON, coupon);
                        setResult(Activity.RESULT_OK, intent);
                        doFinish();
                    } else {
                        ToastUtil.showToastShort(activity, "优惠卷已使用或者已过期");
                    }
                }
            });
        }
        sp = SPHelper.make(activity);
        // Stored account, or an empty string if none; it is sent as the account parameter of every
        // list request.
        strPhone = sp.getStringData("account", "");
        list = new ArrayList<Coupon>();
        adapter = new CouponAdapter(activity, list);
        lv.setAdapter(adapter);
        // The first load is started through the pull view rather than by calling getList directly.
        p2rv.headerRefreshing();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_dh) {
            String code = etCode.getText().toString().trim();
            // Because of trim, a code made only of spaces counts as empty, and the early return
            // also skips super.onClick for that click.
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showToastShort(activity, "请输入兑换码");
                return;
            }
            exchangeCoupon(code);
        }
        // Runs for every other clicked view as well, so clicks the base class handles keep
        // working.
        super.onClick(v);
    }

    /**
     * 优惠券列表
     *
     * @param method
     *            请求标识
     * @param strPhone
     *            司机手机号
     */
    private void getList(int method, String strPhone) {
        AjaxParams params = new AjaxParams();
        params.put("account", strPhone);
        // pageNo is the 1-based nPage, and pageNum asks for 10 rows per page.
        params.put("pageNo", String.valueOf(nPage));
        params.put("pageNum", String.valueOf(10));

        // The method argument is handed to FinalHttp as its last parameter; both listeners pass 0.
        FinalHttp.fp.get(URL_GET_COUPON_LIST, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
                LogUtil.i("DEBUG", "result:" + t.baseJson);
                // A body that is not JSON stops here, but setRefreshComplete still runs so the
                // refresh indicator is closed.
                if (!PatternUtil.isJson(t.baseJson)) { // 数据验证
                    ToastUtil.showToastShort(activity, "数据格式错误");
                    p2rv.setRefreshComplete();
                    return;
                }
                Gson gson = new Gson();
                JsonResult<ListData<Coupon>> jsonResult = gson.fromJson(t.baseJson, new TypeToken<JsonResult<ListData<Coupon>>>() {
                }.getType());
                if (jsonResult != null && jsonResult.code == 2000000L) {
                    // Page 1 replaces the list and later pages append to it. A null data or list
                    // still counts as success: nothing is added, but nPage still advances.
                    if (nPage == 1) { // 如果为第一页，则清除
                        list.clear();
                    }
                    if (jsonResult.data != null && jsonResult.data.list != null) {
                        list.addAll(jsonResult.data.list);
                    }
                    adapter.notifyDataSetChanged();
                    nPage++;
                    // More pages stay enabled while the new nPage is not above totalPage. Example:
                    // with totalPage 3, loading page 3 moves nPage to 4, 4 > 3, so loading more is
                    // turned off. A null data also turns it off.
                    p2rv.setEnablePullLoadMoreDataStatus(jsonResult.data != null && !(nPage > jsonResult.data.totalPage)); // 设置是否有下一页
                } else {
                    // On any other code the list and nPage are left as they were.
                    ToastUtil.showToastShort(activity, jsonResult.msg + "");
                }
                p2rv.setRefreshComplete();
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                p2rv.setRefreshComplete();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, method);
    }

    /**
     * 兑换优惠券
     *
     * @param code
     */
    private void exchangeCoupon(String code) {
        AjaxParams params = new AjaxParams();
        params.put("sharecode", code);
        // The phone parameter comes from the base class's spHelper and reads the same "account"
        // key as strPhone.
        params.put("phone", spHelper.getStringData("account", ""));

        // Each exit path of both callbacks calls dismissLoading to close this loading indicator.
        showLoading();
        FinalHttp.fp.post(URL_CODE_EXCHANGE_COUPON, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
                LogUtil.i("DEBUG", "result:" + t.baseJson);
                if (!PatternUtil.isJson(t.baseJson)) { // 数据验证
                    ToastUtil.showToastShort(activity, "数据格式错误");
                    dismissLoading();
                    return;
                }
                Gson gson = new Gson();
                JsonResult<DefaultData> jsonResult = gson.fromJson(t.baseJson, new TypeToken<JsonResult<DefaultData>>() {
                }.getType());
                if (jsonResult != null && jsonResult.code == 2000000L) {
                    ToastUtil.showToastShort(activity, "兑换成功!");
                    // A successful exchange starts a header refresh so the list can be reloaded
                    // from page 1 and show the new coupon.
                    p2rv.headerRefreshing();
                } else {
                    ToastUtil.showToastShort(activity, jsonResult.msg + "");
                }
                dismissLoading();
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }
}
