/*
 * Lets a driver enter an amount, pick WeChat or bank card, and start an account top-up. onCreate
 * loads the layout, binds views, sets the title and attaches the click listener in that order,
 * since setListener relies on btTop bound by initViews. On click the amount must be non-empty.
 * WeChat opens an H5 payment page in WebViewActivity. Bank card asks MineAPI for a payment URL and
 * opens it with an external VIEW intent.
 */
package com.belredor.deliverydriver.ui.mine.wallet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.MineAPI;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.common.Init;
import com.belredor.deliverydriver.utils.StringUtil;
import com.belredor.deliverydriver.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopActivity extends BaseActivity implements Init, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = TopActivity.class.getSimpleName();
    private EditText etMoney;
    private TextView tv_recharge_account;
    private Button btTop;
    private RadioGroup mRadioGroup;//是否微信
    private RadioButton mWeixinCheck, mIDCardCheck;
    /**
     * User id read once from preferences under "userid" and sent as the account for both payment
     * paths; it is an empty string when nothing is stored.
     */
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, or its findViewById lookups would find no views.
        addContentView(R.layout.top_activity);
        initViews();
        initData();//加载初始化数据
        setListener();
    }

    @Override
    public void initViews() {
        etMoney = (EditText) findViewById(R.id.et_amount);
        tv_recharge_account = (TextView) findViewById(R.id.tv_recharge_account);
        // The label shows the same stored user id that is later sent as the account.
        tv_recharge_account.setText(spHelper.getStringData("userid", ""));
        // 初始化控件
        mRadioGroup = (RadioGroup) findViewById(R.id.mRadioGroup);
        mRadioGroup.setOnCheckedChangeListener(this);
        mWeixinCheck = (RadioButton) findViewById(R.id.mWeixinCheck);//判断微信选中
        mIDCardCheck = (RadioButton) findViewById(R.id.mIDCardCheck);//判断银行卡选中
        btTop = (Button) findViewById(R.id.bt_top);
        account = spHelper.getStringData("userid", "");
    }

    @Override
    public void setListener() {
        // Clicks go to this activity's onClick, which also forwards every click to the base class.
        btTop.setOnClickListener(this);
    }

    @Override
    public void initData() {
        tvTitle.setText("充值");
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.bt_top) {
            // Only emptiness is checked, not numeric format; " 50 " becomes "50".
            String money = etMoney.getText().toString().trim();
            if (StringUtil.isEmpty(money)) {
                ToastUtil.showToastShort(activity, "请输入充值金额");
                return;
            }
            if (mWeixinCheck.isChecked()) {
                // With account "u1" and money "50" the query is
                // ?account=u1&amount=50&userType=D&tag=1, with values appended unencoded; finish()
                // keeps Back from returning here.
                WebViewActivity.actionActivity(this, "微信充值", Config.H5Url + "comWXH5pay/index.html?account=" + account + "&amount=" + money + "&userType=D&tag=1", false);
                finish();
            } else if (mIDCardCheck.isChecked()) {
                // Passes the untrimmed field text, not the trimmed money used for the WeChat URL.
                getBankCardRecharge(etMoney.getText().toString());
            }
        }
        super.onClick(v);
    }

    /**
     * 获取银行卡充值
     */
    private void getBankCardRecharge(String money) {
        MineAPI.getInstance().getRecharge(money, account, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
                // Both outcomes call dismissLoading before handling the response.
                dismissLoading();
                JSONObject jsonObject;
                try {
                    // If the body is not valid JSON, the trace is printed and the screen stays
                    // open with no toast.
                    jsonObject = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Only code 2000000 counts as success; any other code shows the server's msg
                // field.
                if (jsonObject.optInt("code") == 2000000) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    Intent intent4 = new Intent();
                    intent4.setAction("android.intent.action.VIEW");
                    // The URL from data.url is handed to whatever app handles ACTION_VIEW, and
                    // this screen then closes.
                    Uri content_url = Uri.parse(dataObject.optString("url"));
                    intent4.setData(content_url);
                    startActivity(intent4);
                    finish();
                } else {
                    showToast(jsonObject.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                // The same toast is shown whatever errorNo or exception arrives.
                showToast("网络有误");
            }
        });
    }

    /*
     * 获取微信的充值
     * */

    private void getWxRecharge(String money) {
        // Re-reads the stored user id instead of using the account field; both come from the same
        // preference key.
        String userid = spHelper.getStringData("userid", "");
        MineAPI.getInstance().getWxRecharge(money, userid, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
                dismissLoading();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (jsonObject.optInt("code") == 2000000) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", Config.url);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // Opens data.mwebUrl, not url, and does not call finish(), so this screen
                    // stays on the back stack.
                    Uri content_url = Uri.parse(dataObject.optString("mwebUrl"));
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    showToast(jsonObject.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                showToast("网络有误");
            }
        });
    }

    /**
     * Registered in initViews, but the payment choice is read through isChecked at click time, so
     * a change needs no handling here.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }
}
