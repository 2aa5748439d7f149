/*
 * Withdrawal screen: the driver enters an amount, a card number and a bank, and onClick checks
 * them against the locally cached balance and a per-withdrawal cap. tx then posts a signed
 * withdrawal request. On success tx lowers the cached "amount" balance, calls addBankCard to
 * record the card, and finishes the screen. The bank name and a saved card come back from
 * BankListActivity and BankHistoryListActivity through onActivityResult. isNetRequestsFlag is
 * shared by onClick and tx's callbacks so that only one withdrawal is pending at a time, and
 * getWithdraw runs once at creation to fill the description text.
 */
package com.belredor.deliverydriver.ui.mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.MineAPI;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.BankCardModel;
import com.belredor.deliverydriver.data.DefaultData;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.MD5Utils;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.ToastUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CashActivity extends BaseActivity {
    private static final String TAG = "CashActivity";

    // 提现
    private static final String URL_TX = Config.namesPaceNew
            + "/v301/user/withdraw";

    // 添加银行卡
    private static final String URL_ADD_BANK_CARD = Config.namesPaceNew
            + "/v301/user/creditCardOpt";

    private Button btConfirm, btHistory;

    private TextView tvBankType, tvDesc;
    private EditText etMoney;
    /**
     * Holds the account holder name. It is prefilled from the cached realName, can be replaced by
     * a card picked from history, and its text is sent as the name without any check.
     */
    private TextView etAccount;
    private EditText etCardNum;

    /**
     * Set true just before tx is called and reset only on tx's failure paths; on success it stays
     * true because the screen finishes.
     */
    private boolean isNetRequestsFlag = false;// 必须的一个变量，定义在类里面，防止重复请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.crash_activity);
        initViews();
        initData();
        // getWithdraw writes into tvDesc, so it must run after initViews has looked the view up.
        getWithdraw();
    }

    private void initViews() {
        btConfirm = (Button) findViewById(R.id.bt_confirm);
        btHistory = (Button) findViewById(R.id.bt_history);
        tvBankType = (TextView) findViewById(R.id.tv_bank);
        etMoney = (EditText) findViewById(R.id.et_money);
        etAccount = (TextView) findViewById(R.id.et_account_name);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        // The cached realName is only applied when non-empty, so otherwise the layout's own text
        // stays.
        if (!TextUtils.isEmpty(spHelper.getStringData("realName", ""))) {
            etAccount.setText(spHelper.getStringData("realName", ""));
        }
        etCardNum = (EditText) findViewById(R.id.et_card_num);

        setListener();
    }

    private void setListener() {
        tvBankType.setOnClickListener(this);
        btConfirm.setOnClickListener(this);
        btHistory.setOnClickListener(this);
    }

    private void initData() {
        tvTitle.setText("提现");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:

                String strMoney = etMoney.getText().toString().trim();
                if (TextUtils.isEmpty(strMoney)) {
                    ToastUtil.showToastShort(activity, "请输入提现金额");
                    return;
                }

                // If parsing fails the toast is shown but execution continues with money still 0,
                // so the zero check below then returns.
                float money = 0;
                try {
                    money = Float.valueOf(strMoney);
                } catch (Exception e) {
                    ToastUtil.showToastShort(activity, "提现金额输入不正确");
                }

                if (money <= 0) {
                    ToastUtil.showToastShort(activity, "提现金额不能为0");
                    return;
                }

                // The balance is the locally cached "amount", which tx lowers after a successful
                // withdrawal. Example: with 1500 cached and 1800 entered, this check rejects the
                // input before the 2000 cap is reached.
                float amount = spHelper.getFloatData("amount", 0);

                if (amount < money) {
                    ToastUtil.showToastShort(activity, "提现金额不能大于账户余额");
                    return;
                }

                // 单笔提现上限
                if (2000 < money) {
                    ToastUtil.showToastShort(activity, "单笔提现金额不能大于2000元");
                    return;
                }

                // The name is read but not validated, so an empty name is sent as is.
                String strAccountName = etAccount.getText().toString().trim();

                String strNum = etCardNum.getText().toString().trim();
                if (TextUtils.isEmpty(strNum)) {
                    ToastUtil.showToastShort(activity, "请输入银行卡号");
                    return;
                }
                if (!PatternUtil.checkBankCard(strNum)) {
                    ToastUtil.showToastShort(activity, "银行卡号不正确");
                    return;
                }

                String strType = tvBankType.getText().toString().trim();
                if (TextUtils.isEmpty(strType)) {
                    ToastUtil.showToastShort(activity, "请选择银行名");
                    return;
                }
                LogUtil.i(TAG, "----isNetRequestsFlag---" + isNetRequestsFlag);
                // The flag is raised before the request, so a second tap while the request is
                // pending only shows a toast.
                if (!isNetRequestsFlag) {
                    isNetRequestsFlag = true;
                    // The trimmed input string is sent rather than the parsed float, so the server
                    // receives the amount exactly as typed.
                    tx(strMoney, strNum, strAccountName, strType);
                } else {
                    ToastUtil.showToastShort(activity, "请求已发送，请稍后再试");
                }
                break;
            case R.id.tv_bank:
                Intent i1 = new Intent(activity, BankListActivity.class);
                // Request codes 10043 and 10042 are matched in onActivityResult, so changing one
                // here requires changing it there too.
                startActivityForResult(i1, 10043);
                break;
            case R.id.bt_history: // 账户纪录
                Intent i2 = new Intent(activity, BankHistoryListActivity.class);
                startActivityForResult(i2, 10042);
                break;
        }
        // Validation failures return early and skip this call; only branches that reach their
        // break pass the click on to BaseActivity.
        super.onClick(v);
    }

    /**
     * Sends the withdrawal with the cached account, token and idCard plus the entered fields,
     * always as a debit card. The sign is the MD5 of the Base64 of token:time, where time is the
     * current millis.
     */
    private void tx(final String strMoney, final String strNum, final String name,
                    final String strBankName) {

        AjaxParams params = new AjaxParams();
        params.put("account", spHelper.getStringData("account", ""));
        params.put("token", spHelper.getStringData("token", ""));
        params.put("idCard", spHelper.getStringData("idCard", ""));
        params.put("amount", strMoney);
        params.put("cardNo", strNum);
        params.put("name", name);
        params.put("cardType", "借记卡");
        params.put("bankName", strBankName);

        // Config.time is static and shared, so every signed call overwrites it; it must be set
        // before the sign below is built from it.
        Config.time = "" + System.currentTimeMillis();
        String sign = null;
        try {
            // Base64.DEFAULT ends its output with a line break, which the trim below removes
            // before hashing.
            sign = Base64.encodeToString(
                    (spHelper.getStringData("token", "") + ":" + Config.time)
                            .getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String md5Sign = MD5Utils.getMD5(sign.trim());

        params.put("sign", md5Sign);

        // Both callbacks dismiss this loading indicator.
        showLoading();
        FinalHttp.fp.post(URL_TX, params,
                new AjaxCallBack<HttpResult>() {
                    @Override
                    public void onSuccess(HttpResult t) {
                        dismissLoading();
                        LogUtil.i(TAG, "result:" + t.baseJson);
                        if (PatternUtil.isJson(t.baseJson)) {

                            Gson gson = new Gson();
                            JsonResult<DefaultData> result = gson
                                    .fromJson(
                                            t.baseJson,
                                            new TypeToken<JsonResult<DefaultData>>() {
                                            }.getType());

                            // 2000000 is the success code checked by every request in these
                            // screens.
                            if (result != null && result.code == 2000000) {

                                ToastUtil.showToastShort(activity,
                                        "提现请求已提交，提现金额1~2个工作日内到账。");

                                // Any exception in this block is only printed, so doFinish below
                                // still runs.
                                try {
                                    // 修改余额
                                    float amount = spHelper.getFloatData(
                                            "amount", 0);
                                    float cash = Float.valueOf(strMoney);
                                    spHelper.setFloatData("amount",
                                            (amount - cash));

                                    // 银行卡纪录异步添加
                                    addBankCard(strMoney, strNum, name, strBankName,
                                            "借记卡");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The request flag is not reset on this path because the screen
                                // closes.
                                doFinish();

                            } else {
                                // Resetting the flag lets the user retry after the server rejects
                                // the request.
                                isNetRequestsFlag = false;
                                ToastUtil.showToastShort(activity, ""
                                        + result.msg);
                            }

                        } else {
                            isNetRequestsFlag = false;
                            ToastUtil.showToastShort(activity, "数据格式错误");
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, Throwable strMsg) {
                        dismissLoading();
                        Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
                        isNetRequestsFlag = false;
                    }
                }, 0);

    }

    /**
     * Posts the card used for the withdrawal to the card-record endpoint with type "A", using the
     * cached account as both phone and tel; the money argument is not sent. On network failure it
     * shows the same submitted message as tx's success path and calls doFinish.
     */
    private void addBankCard(String money, String num, String charge,
                             String bankType, String cardType) {

        String de = "A";

        AjaxParams params = new AjaxParams();
        params.put("phone", spHelper.getStringData("account", ""));

        params.put("type", de);
        params.put("name", charge);
        params.put("tel", spHelper.getStringData("account", ""));
        params.put("cardNo", num);
        params.put("bankName", bankType);
        params.put("cardType", cardType);


        FinalHttp.fp.post(URL_ADD_BANK_CARD, params,
                new AjaxCallBack<HttpResult>() {
                    @Override
                    public void onSuccess(HttpResult t) {
                        if (Config.DEBUG) {
                            Log.i("DEBUG", "result:" + t.baseJson);
                        }

                        // A JSON reply is ignored whatever its code; only a non-JSON reply is
                        // reported.
                        if (!PatternUtil.isJson(t.baseJson)) {
                            Log.i("kiran", "---t.baseJson11111111---" + t.baseJson);

                            ToastUtil.showToastShort(activity, "数据格式错误");
                            dismissLoading();

                        }
                    }

                    @Override
                    public void onFailure(int errorNo, Throwable strMsg) {
                        dismissLoading();
                        ToastUtil.showToastShort(activity,
                                "提现请求已提交，提现金额1~2个工作日内到账。");
                        dismissLoading();
                        doFinish();
                    }
                }, 0);

    }

    /**
     * 获取提现说明
     */
    private void getWithdraw() {
        showLoading();
        // A reply that is not valid JSON only prints the exception and leaves tvDesc unchanged. A
        // success code puts data.desc into tvDesc; any other code toasts the server's msg.
        MineAPI.getInstance().getWithdraw(new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
                dismissLoading();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (obj.optInt("code") == 2000000) {
                    JSONObject data = obj.optJSONObject("data");
                    tvDesc.setText(data.optString("desc"));
                } else {
                    showToast(obj.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                showToast("网络有误");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // RESULT_OK is required, so backing out of the picker leaves the fields unchanged.
        if (requestCode == 10043 && resultCode == RESULT_OK) { // 银行名称
            tvBankType.setText(data.getStringExtra("RESULT_BANK_NAME"));
        }

        if (requestCode == 10042 && resultCode == RESULT_OK) { // 账户记录
            // A saved card fills the card number, bank name and holder name together.
            BankCardModel bcm = (BankCardModel) data.getSerializableExtra("bankcard");
            etCardNum.setText(bcm.cardNo);
            tvBankType.setText(bcm.bankName);
            etAccount.setText(bcm.name);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
