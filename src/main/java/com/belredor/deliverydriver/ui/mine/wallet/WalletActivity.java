/*
 * Wallet screen for a delivery driver, showing the balance, reward total, earned and pending
 * income and deposit, and gating recharge, withdrawal and reward-explanation navigation. Startup
 * and each resume call getsysreduceamount, whose callback stores the reward switch in rewardStatus
 * and then calls myWallet, so the switch is known before the wallet response decides whether the
 * reward row shows. The withdraw button checks the verification status stored in preferences
 * before asking the server whether today allows withdrawal. A separate freeze check can open a
 * blocking dialog whose confirm action signs the driver out, resets preferences and opens the
 * login page. The last balance is kept in preferences under "amount" so it can be shown before the
 * network answers.
 */
package com.belredor.deliverydriver.ui.mine.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.AuthAPI;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.DefaultData;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.data.WalletData;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.ClearQueueEvent;
import com.belredor.deliverydriver.model.ExitEvent;
import com.belredor.deliverydriver.service.DialogService;
import com.belredor.deliverydriver.ui.common.Init;
import com.belredor.deliverydriver.ui.mine.AuthenticateActivity;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.DialogUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.MD5Utils;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.PreciseCompute;
import com.belredor.deliverydriver.utils.ToastUtil;
import com.belredor.deliverydriver.view.DialogNormal;
import com.belredor.deliverydriver.widgets.dialog.Alert2Dialog;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  我的钱包
 */
public class WalletActivity extends BaseActivity implements Init {



    private Button btCZ;//充值
    private Button btTX;//提现
    /**
     * Hint dialog for a refused withdrawal, built from the server message and dismissed through
     * dialog_Btn_sure in onClick.
     */
    private Dialog hitDialog;
    /**
     * Verification prompt created only for status "N"; bt_no and bt_go dismiss it.
     */
    private DialogNormal dialog;
    /**
     * Frozen-account dialog built in showAlertDialog.
     */
    private Alert2Dialog alertDialog;
    private static final String TAG = "WalletActivity";
    private TextView tvOver;//钱包余额显示
    /**
     * Three user endpoints under Config.namesPaceNew: wallet figures, the reward switch and
     * whether today allows withdrawal.
     */
    private static final String URL_WALLET = Config.namesPaceNew + "/v301/user/myWallet";
    private static final String URL_REWARD_STATUS = Config.namesPaceNew + "/v301/user/getsysreduceamount";
    private static final String URL_IS_WITHDRAWDAY = Config.namesPaceNew + "/v301/user/iswithdrawday";

    private TextView tvRight;
    private LinearLayout ll_order_reward;//送餐奖励
    private TextView tv_order_reward;//送餐奖励的金额
    private TextView tv_reward_expalin;//送餐奖励说明跳转到H5界面
    private TextView tv_receipt_money;//累计收入
    private TextView tv_waitReceipt_money;//待收入
    /**
     * Deposit row, shown only when the wallet reports a positive guaranty amount.
     */
    private RelativeLayout rlDeposit;
    private TextView tvDepositAll;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.my_wallet_activity);

        // initViews must run first, because initData writes to tvOver, which is only looked up
        // there.
        initViews();
        initData();
    }
    @Override
    public void initViews() {
        btCZ = (Button) findViewById(R.id.bt_top);
        btTX = (Button) findViewById(R.id.bt_withdraw);
        ll_order_reward = (LinearLayout) findViewById(R.id.ll_order_reward);
        tvOver = (TextView) findViewById(R.id.tv_over);
        tvRight = (TextView) findViewById(R.id.title_view_tv_right);
        tv_order_reward = (TextView) findViewById(R.id.tv_order_reward);
        tv_reward_expalin = (TextView) findViewById(R.id.tv_reward_expalin);
        tv_receipt_money = (TextView) findViewById(R.id.tv_receipt_money);
        tv_waitReceipt_money = (TextView) findViewById(R.id.tv_waitReceipt_money);
        rlDeposit = (RelativeLayout)findViewById(R.id.rl_deposit);
        tvDepositAll = (TextView)findViewById(R.id.tv_deposit_all);



        // The title bar's right text becomes the link to the income and expense detail screen.
        tvRight.setText("收支明细");
        tvRight.setTextSize(13);
        tvRight.setTextColor(getResources().getColor(R.color.text_light_black));
        tvRight.setClickable(true);
        setListener();
        // Starts the reward-switch request, which then loads the wallet, so rewardStatus is set
        // before the wallet figures are drawn.
        getsysreduceamount();
        // The freeze check runs on its own, with no loading indicator, alongside the wallet
        // requests.
        preventrefreshorder();





    }

    @Override
    public void setListener() {
        // All four views send clicks to this activity's onClick, which switches on the view id.
        tvRight.setOnClickListener(this);
        btCZ.setOnClickListener(this);
        btTX.setOnClickListener(this);
        tv_reward_expalin.setOnClickListener(this);
    }

    @Override
    public void  initData() {
        tvTitle.setText("我的钱包");
        // Shows the cached float as it is, for example 12.5 gives "￥12.5"; onResume and the wallet
        // response later replace it with formatted text.
        tvOver.setText("￥"+spHelper.getFloatData("amount", 0f));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top://充值
                startActivity(new Intent(activity, TopActivity.class));
                doOverridePendingTransition();
                break;
            case R.id.bt_withdraw://提现
                // Only status "Y" may withdraw. "N" (not yet submitted) is offered the way to
                // verification; any other value, including a missing one, shows the
                // pending-verification toast and returns, which also skips super.onClick below.
                if("Y".equals(spHelper.getStringData("status", ""))){
                    // A locally verified driver still needs the server to approve today before the
                    // cash screen opens.
                    iswithdrawday();
                }else if("N".equals(spHelper.getStringData("status", ""))){
                    // 尚未提交认证：提示去认证（bt_go / bt_no）
                    dialog = new DialogNormal(activity, "您尚未认证，认证通过后即可使用提现功能", this);
                    dialog.show();
                }else{
                    ToastUtil.showToastShort(activity,"您的帐号正在认证中，认证通过后即可使用提现功能");
                    return;
                }
                break;
            case R.id.bt_no:
                // Only reached from the dialog built in the "N" branch, which is the one that sets
                // this field.
                dialog.dismiss();
                break;
            case R.id.bt_go:
                dialog.dismiss();
                startActivity(new Intent(activity, AuthenticateActivity.class));
                doOverridePendingTransition();
                break;
            case R.id.dialog_Btn_sure:
                // Closes the hint dialog shown when the server refuses a withdrawal day.
                hitDialog.dismiss();
                break;
            case R.id.title_view_tv_right:
                startActivity(new Intent(activity, IEDetailActivity.class));
                doOverridePendingTransition();
                break;
            case R.id.tv_reward_expalin:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "奖励说明");
                // The driver id from preferences is appended as a userId query parameter, so the
                // page is tied to this account.
                intent.putExtra("url", Config.rewardIntroction + "?userId=" + spHelper.getStringData("id", ""));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
        // Runs for every handled id except the pending-verification case, which returns early.
        super.onClick(v);
    }


    /**
     * Loads the wallet figures with the stored phone and token plus the user type, then fills the
     * four money labels and the deposit row.
     */
    private void myWallet() {
        AjaxParams params = new AjaxParams();
        params.put("phone", spHelper.getStringData("account", ""));
        params.put("token", spHelper.getStringData("token", ""));
        ApiParamsHelper.addUserType(params);
        showLoading();
        FinalHttp.fp.get(URL_WALLET,params,new AjaxCallBack<HttpResult>(){
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.i(TAG,"result:"+result.baseJson);
                // A body that is not JSON stops here with a format toast, and no label is changed.
                if(!PatternUtil.isJson(result.baseJson)){
                    ToastUtil.showToastShort(activity,"数据格式错误");
                    dismissLoading();
                    return;
                }
                JsonResult<WalletData> jsonResult = new Gson().
                        fromJson(result.baseJson, new TypeToken<JsonResult<WalletData>>() {}.getType());
                // 2000000 is the success code; any other code only shows the server message.
                if(jsonResult != null && jsonResult.code == 2000000){
                    tvOver.setText("￥"+ PreciseCompute.formatMoney(""+jsonResult.data.amount));
                    // Caches the new balance so that initData and onResume can show it before the
                    // next response.
                    spHelper.setFloatData("amount", jsonResult.data.amount);
                    tv_order_reward.setText("￥"+ PreciseCompute.formatMoney(""+jsonResult.data.totalRewardAmount));
                    tv_receipt_money.setText("￥"+ PreciseCompute.formatMoney(""+jsonResult.data.income));
                    tv_waitReceipt_money.setText("￥"+ PreciseCompute.formatMoney(""+jsonResult.data.waitIncome));
                    // The reward row needs both the server switch and a verified status "Y"; for
                    // example, switch on but status "N" hides it.
                    if(rewardStatus && "Y".equals(spHelper.getStringData("status",""))){
                        ll_order_reward.setVisibility(View.VISIBLE);
                    }else{
                        ll_order_reward.setVisibility(View.GONE);
                    }
                    // Parsed as WalletData here, so the guaranty amount comes from the same
                    // response.
                    showDepositDriver(jsonResult.data);

                }else{
                    ToastUtil.showToastShort(activity,""+jsonResult.msg);
                }
                dismissLoading();
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                dismissLoading();
                Toast.makeText(activity,"网络有误",Toast.LENGTH_SHORT).show();
            }
        },0);
    }

    /**
     * A null payload leaves the deposit row as it was; a guaranty of 0 or less hides it, and a
     * positive value shows it formatted.
     */
    private void showDepositDriver(WalletData walletData){
        if(walletData == null){
            return;
        }
        if(walletData.guarantyAmount > 0){
            rlDeposit.setVisibility(View.VISIBLE);
            tvDepositAll.setText("￥" + PreciseCompute.formatMoney(""+walletData.guarantyAmount));
        }else{
            rlDeposit.setVisibility(View.GONE);
        }
    }

    /**
     * Reward switch shared by both response handlers; it starts false, so the reward row stays
     * hidden until a response turns it on.
     */
    private boolean rewardStatus = false;

    /**
     * Fetches the reward switch for the stored account, then chains into myWallet on both the
     * success and the error-code paths.
     */
    private void getsysreduceamount() {
        AjaxParams params = new AjaxParams();
        params.put("account", spHelper.getStringData("account", ""));
        ApiParamsHelper.addUserType(params);
        showLoading();
        FinalHttp.fp.get(URL_REWARD_STATUS, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.i(TAG, "result:" + result.baseJson);
                if (!PatternUtil.isJson(result.baseJson)) {
                    ToastUtil.showToastShort(activity, "数据格式错误");
                    dismissLoading();
                    return;
                }
                JsonResult<DefaultData> jsonResult = new Gson().
                        fromJson(result.baseJson, new TypeToken<JsonResult<DefaultData>>() {
                        }.getType());
                if (jsonResult != null && jsonResult.code == 2000000) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(result.baseJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The switch is read from the nested data object, not from the top level.
                    JSONObject js = jsonObj.optJSONObject("data");
                    //奖励开关，为true时显示送餐奖励
                    rewardStatus = js.optBoolean("status");
                    // The wallet is loaded only after rewardStatus is assigned, because its
                    // callback reads the flag.
                    myWallet();
                } else {
                    // On an error code the wallet still loads, using whatever rewardStatus held
                    // before.
                    myWallet();
                    ToastUtil.showToastShort(activity, "" + jsonResult.msg);
                }
                dismissLoading();
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                // A network failure never reaches myWallet, so the screen keeps showing the cached
                // balance.
                dismissLoading();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    /**
     * Endpoint for the freeze check; the field shares its name with the method below, which Java
     * allows.
     */
    private String preventrefreshorder = Config.namesPaceNew + "/v301/user/preventrefreshorder";

    /**
     * 查询当前账户是否被冻结，被冻结时弹出提示.
     */
    public void preventrefreshorder() {
        // Failures are ignored, and a body that is not JSON returns quietly, so the dialog opens
        // only on an explicit freeze.
        AjaxParams params = new AjaxParams();
        params.put("account", spHelper.getStringData("account", ""));
        FinalHttp fp = FinalHttp.fp;
        //false 不冻结,true 冻结
        fp.get(preventrefreshorder, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onFailure(int errorNo, Throwable t) {

            }

            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, "-HttpResult->" + result.baseJson);
                JSONObject resultObj = null;
                try {
                    resultObj = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    return;
                }
                // The data object must carry isFreeze; if it is absent, getBoolean throws and the
                // catch below skips the dialog.
                if ((resultObj.optInt("code")) == 2000000) {
                    JSONObject jsonObject = resultObj.optJSONObject("data");
                    try {
                        if ((jsonObject.getBoolean("isFreeze"))==true) {

                            showAlertDialog();


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0);

    }

    /**
     * Sign-out endpoint, used only from the frozen-account dialog.
     */
    private String logout = Config.namesPaceNew + "/v222/user/logout";

    /**
     * Signs the driver out, sending the "userid" preference as the account together with the token
     * and a signature.
     */
    private void logout() {

        AjaxParams params = new AjaxParams();
        params.put("account", spHelper.getStringData("userid", ""));
        String base64;
        String token = spHelper.getStringData("token", "");
        // Written into the shared Config.time field in milliseconds, and combined with the token
        // just below.
        Config.time = System.currentTimeMillis() + "";//此处时间要求为毫秒
        try {
            // For example, token "abc" and time "123" encode the text "abc:123".
            base64 = Base64.encodeToString((token + ":" + Config.time).getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            base64 = null;
        }
        // Android's Base64.DEFAULT ends its output with a newline, and trim removes it before the
        // MD5 hash.
        String sign = MD5Utils.getMD5(base64.trim());
        params.put("token", token);
        params.put("sign", sign);
        FinalHttp fp = FinalHttp.fp;
        fp.post(logout, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                JSONObject resultObj = null;
                try {
                    resultObj = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if ((resultObj.optInt("code")) == 2000000) {
                    JSONObject jsonObject = resultObj.optJSONObject("data");
                    // Success is the data.status flag inside a 2000000 response; any other code
                    // shows the server's msg text.
                    if ((jsonObject.optBoolean("status")) == true) {
                        Toast.makeText(WalletActivity.this, "成功退出", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(WalletActivity.this, "退出失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(WalletActivity.this, resultObj.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                Toast.makeText(WalletActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);


    }

    /**
     * Shows the frozen-account dialog with only the right button, and posts ClearQueueEvent before
     * the dialog is created.
     */
    public void showAlertDialog() {
        EventBus.getDefault().post(new ClearQueueEvent());
        alertDialog = new Alert2Dialog(WalletActivity.this,
                "您的账号已被冻结", "如有疑问，请联系客服：400-0000-000");
        alertDialog.setRightBtnText("我知道了");
        // With the left button hidden, the single remaining button is the one the driver can act
        // on.
        alertDialog.setLeftBtnGone();
        alertDialog.setCallBack(new Alert2Dialog.CallBack() {

            @Override
            public void call() {
            }

            @Override
            public void callBack() {
                // logout reads the token and userid synchronously while building its request, so
                // clearing preferences right after does not change what is sent.
                logout();

                // These three values are saved before clearData and written back after it, so they
                // survive the reset while the rest of the session data is erased.
                String clientid = spHelper.getStringData("clientid", "");
                String userid = spHelper.getStringData("userid", "");
                boolean dontUpdate = spHelper.getBooleanData("dontUpdate", false);
                //清除数据
                spHelper.clearData();
                spHelper.setStringData("clientid", clientid);
                spHelper.setStringData("userid", userid);
                // "first" is set to false after the reset instead of being left absent.
                spHelper.setBooleanData("first", false);
                spHelper.setBooleanData("dontUpdate", dontUpdate);
                LogUtil.d(TAG, "loginStatus==" + spHelper.getBooleanData("login", false));
                // After the reset the dialog service is stopped, an ExitEvent is posted and the
                // push service is stopped, before the login page opens.
                Intent intent = new Intent(WalletActivity.this, DialogService.class);
                stopService(intent);
                EventBus.getDefault().post(new ExitEvent("ExitEvent btn clicked"));
                PushManager.getInstance().stopService(getApplicationContext());
                // The login page opens in WebViewActivity, with the URL taken from AuthAPI for
                // this context.
                String loginUrl = AuthAPI.getInstance().getLoginUrl(WalletActivity.this);
                WebViewActivity.actionActivity(WalletActivity.this, "登录", loginUrl, false);
                // Closes the wallet so it is not left behind the login page.
                finish();
            }

            @Override
            public void cancel() {

            }
        });
        alertDialog.show();

    }
    /**
     * Asks the server, with no parameters, whether withdrawal is allowed today; success opens
     * CashActivity, and otherwise the server message is shown in the hint dialog.
     */
    private void iswithdrawday() {
        AjaxParams params = new AjaxParams();
        showLoading();
        FinalHttp.fp.get(URL_IS_WITHDRAWDAY,params,new AjaxCallBack<HttpResult>(){
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.i(TAG,"result:"+result.baseJson);
                if(!PatternUtil.isJson(result.baseJson)){
                    ToastUtil.showToastShort(activity,"数据格式错误");
                    dismissLoading();
                    return;
                }
                JsonResult<DefaultData> jsonResult = new Gson().
                        fromJson(result.baseJson, new TypeToken<JsonResult<DefaultData>>() {}.getType());
                if(jsonResult != null && jsonResult.code == 2000000){

                    Intent intent = new Intent(activity, CashActivity.class);
                    startActivity(intent);
                    doOverridePendingTransition();

                }else{
                    // A dialog that is already visible is reused; otherwise a new one is built so
                    // that it carries the latest message.
                    if(hitDialog == null || !hitDialog.isShowing()){
                        hitDialog = new DialogUtil().setCarryTitleDialog(WalletActivity.this, jsonResult.msg, "温馨提示", "我知道了", "", false, WalletActivity.this);
                    }
                    hitDialog.show();
                }
                dismissLoading();
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                dismissLoading();
                Toast.makeText(activity,"网络有误",Toast.LENGTH_SHORT).show();
            }
        },0);
    }

    /**
     * Builds one request keyed by which: 0 is the wallet with phone, token and user type, 1 is the
     * withdrawal-day check with no parameters, and 2 is the reward switch with the stored userId.
     */
    private void myWallet(int which) {
        showLoading();
        AjaxParams params = new AjaxParams();
        // Any other value of which leaves URL null and still calls sendRequest.
        String URL = null;

        switch (which) {
            case 0:
                URL = URL_WALLET;
                params.put("phone", spHelper.getStringData("account", ""));
                params.put("token", spHelper.getStringData("token", ""));
                ApiParamsHelper.addUserType(params);
                break;
            case 1:
                URL = URL_IS_WITHDRAWDAY;
                break;
            case 2:
                URL = URL_REWARD_STATUS;
                params.put("userId", spHelper.getStringData("id", ""));
                break;
            default:
                break;
        }
        sendRequest(URL, which,  params);
    }
    /**
     * Posts to url with which passed as the last argument, and the response handler branches on
     * result.which.
     */
    private void sendRequest(String url, int which, AjaxParams params) {
        FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.i(TAG, "result:" + result.baseJson);
                if (!PatternUtil.isJson(result.baseJson)) {
                    ToastUtil.showToastShort(activity, "数据格式错误");
                    dismissLoading();
                    return;
                }
                Gson gsonUtil = new Gson();
                JsonResult<DefaultData> jsonResult = gsonUtil.
                        fromJson(result.baseJson, new TypeToken<JsonResult<DefaultData>>() {
                        }.getType());
                if (jsonResult != null && jsonResult.code == 2000000) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(result.baseJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Wallet figures are read from the DefaultData parse; a second parse as
                    // WalletData supplies the deposit row.
                    if (result.which == 0) {
                        tvOver.setText("￥" + PreciseCompute.formatMoney("" + jsonResult.data.amount));
                        spHelper.setFloatData("amount", jsonResult.data.amount);
                        tv_order_reward.setText("￥" + PreciseCompute.formatMoney("" + jsonResult.data.totalRewardAmount));
                        tv_receipt_money.setText("￥" + PreciseCompute.formatMoney("" + jsonResult.data.income));
                        tv_waitReceipt_money.setText("￥" + PreciseCompute.formatMoney("" + jsonResult.data.waitIncome));
                        if (rewardStatus && "Y".equals(spHelper.getStringData("status", ""))) {
                            ll_order_reward.setVisibility(View.VISIBLE);
                        } else {
                            ll_order_reward.setVisibility(View.GONE);
                        }
                        // A failed WalletData parse is swallowed, leaving the deposit row
                        // unchanged.
                        JsonResult<WalletData> walletData = null;
                        try {
                            walletData = gsonUtil.
                                    fromJson(result.baseJson, new TypeToken<JsonResult<WalletData>>() {
                                    }.getType());
                            showDepositDriver(walletData.data);
                        }catch (Exception e){

                        }
                    } else if (result.which == 1) {
                        Intent intent = new Intent(activity, CashActivity.class);
                        startActivity(intent);
                        doOverridePendingTransition();

                    } else if (result.which == 2) {
                        // Sets the switch from the status field of the response object, then loads
                        // the wallet through branch 0.
                        rewardStatus = jsonObj.optBoolean("status");
                        myWallet(0);
                    }
                } else {
                    // On an error code the reward branch still loads the wallet, and both branches
                    // show the server message.
                    if (result.which == 0 || result.which == 2) {
                        if(result.which == 2 ) {
                            myWallet(0);
                        }
                        ToastUtil.showToastShort(activity, "" + jsonResult.msg);
                    } else if (result.which == 1) {
                        // Unlike iswithdrawday, an existing dialog is reused even when hidden, so
                        // it keeps the message it was first built with.
                        if (hitDialog == null) {
                            hitDialog = new DialogUtil().setCarryTitleDialog(WalletActivity.this, jsonResult.msg, "温馨提示", "我知道了", "", false, WalletActivity.this);
                        }
                        hitDialog.show();
                    }
                }
                dismissLoading();
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                dismissLoading();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, which);
    }

    /**
     * 每次回到界面时重新查询奖励开关和钱包数据
     */
    @Override
    public void onResume() {
        super.onResume();
        getsysreduceamount();
        // Shows the cached balance formatted until the chained wallet request returns.
        tvOver.setText("￥" + PreciseCompute.formatMoney("" + spHelper.getFloatData("amount", 0f)));
    }
}
