/*
 * Shows the order-completed screen: the sender's name, an unpaid notice, and a button that either
 * views or uploads the return receipt, all driven by intent extras read in onCreate. After setting
 * up the views it asks the servicescompleted endpoint for reward info and may show a one-button
 * notice. Title-bar and button clicks route through onClick, while the public methods taking a
 * View have the signature Android uses for layout onClick attributes. The exits post EventBus
 * events so other screens can react before this one finishes.
 */
package com.belredor.deliverydriver.ui.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.FirstEvent;
import com.belredor.deliverydriver.model.ServerFinishEvent;
import com.belredor.deliverydriver.ui.mine.share.ShareWebView;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.widgets.dialog.Alert2Dialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView senderName_tv, mPayMoney, payStatus;
    private Button orderBtn;
    private Button loadReturnImg;
    private SPHelper sp;
    private String servicescompleted = Config.namesPaceNew + "/v232/order/servicescompleted";
    private String senderName = null, orderNum = null, senderTel = null, imgUrl = null;
    private boolean isPay, isLoadReturnImg;
    private int payType;
    private Alert2Dialog alertDialog2;
    private String TAG = "ServerSuccessActivity";

    /**
     * The share page address depends on Config.isReleaseMode; onClick appends the account and auth
     * parameters before opening it.
     */
    private String shareUrl = Config.isReleaseMode ? "https://driver.example/share/driverIndex.html" : "https://driver.example/test/h5/share/driverIndex.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.server_success_activity);
        sp = SPHelper.make(getApplicationContext());
        orderNum = getIntent().getStringExtra("orderNum");
        payType = getIntent().getIntExtra("payType", 0);
        senderName = getIntent().getStringExtra("senderName");
        senderTel = getIntent().getStringExtra("senderTel");
        imgUrl = getIntent().getStringExtra("imgUrl");
        isLoadReturnImg = getIntent().getBooleanExtra("isLoadReturnImg", false);
        isPay = getIntent().getBooleanExtra("isPay", false);

        init();
        servicescompleted();
    }

    private void init() {
        // The share action is hidden when isOpenReward is stored as 0 or was never stored, since 0
        // is the default; its text and listener are still set below.
        if (sp.getIntData("isOpenReward", 0) == 0) {
            tvRight.setVisibility(View.GONE);
        }
        tvTitle.setText("服务完成");
        tvRight.setText("分享有礼");
        tvRight.setTextColor(getResources().getColor(R.color.color_base));
        tvRight.setOnClickListener(this);

        payStatus = (TextView) findViewById(R.id.payStatus);
        senderName_tv = (TextView) findViewById(R.id.senderName_tv);
        loadReturnImg = (Button) findViewById(R.id.loadReturnImg);
        orderBtn = (Button) findViewById(R.id.orderBtn);
        orderBtn.setOnClickListener(this);

        senderName_tv.setText("货主姓名:" + senderName);

        // payStatus is shown only for unpaid orders, and a missing isPay extra counts as unpaid.
        if (!isPay) {
            payStatus.setVisibility(View.VISIBLE);
        } else {
            payStatus.setVisibility(View.GONE);
        }
        // The receipt button label follows isLoadReturnImg, the same flag that picks the branch in
        // checkReturn.
        if (isLoadReturnImg) {
            loadReturnImg.setText("查看回单");
        } else {
            loadReturnImg.setText("上传回单");
        }
    }

    /**
     * Only closes this screen, returning to whatever lies beneath it in the back stack.
     */
    public void toOrderDetail(View view) {
        finish();
    }

    /**
     * 服务完成后查询奖励提示
     */
    private void servicescompleted() {
        AjaxParams params = new AjaxParams();
        // Sends the stored account value, which is empty when none was saved.
        params.put("account", sp.getStringData("account", ""));
        showLoading();
        FinalHttp.fp.get(servicescompleted, params, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult result) {
                dismissLoading();
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jb = null;
                try {
                    jb = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (jb.optInt("code") == 2000000) {
                    JSONObject b = jb.optJSONObject("data");
                    int taskRewardType = b.optInt("taskRewardType");
                    String winInfo = b.optString("winInfo");
                    // The reward notice needs all three conditions: a nonzero taskRewardType, a
                    // paid order, and a payType other than 1. For example, taskRewardType 2 with
                    // isPay true shows winInfo when payType is 0 but not when it is 1.
                    if (taskRewardType != 0 && isPay && payType != 1) {
                        showAlertDialog2("尊敬的司机", winInfo);
                    }
                } else {
                    Toast.makeText(activity, jb.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);

    }

    /**
     * All three callbacks are empty and the left button is hidden, so the dialog only informs the
     * driver.
     */
    public void showAlertDialog2(String title, String content) {

        alertDialog2 = new Alert2Dialog(ServerSuccessActivity.this, title, content);
        alertDialog2.setRightBtnText("我知道了");
        alertDialog2.setLeftBtnGone();
        alertDialog2.setCallBack(new Alert2Dialog.CallBack() {
            @Override
            public void call() {
            }

            @Override
            public void cancel() {
            }

            @Override
            public void callBack() {

            }
        });

        alertDialog2.show();
    }

    /**
     * Opens either the stored receipt image by imgUrl or the upload screen for this order, and
     * finishes this screen in both cases.
     */
    public void checkReturn(View view) {
        if (isLoadReturnImg) {
            Intent intent = new Intent(this, ShowImageActivity.class);
            intent.putExtra("imgUrl", imgUrl);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, LoadReturnActivity.class);
            intent.putExtra("orderNum", orderNum);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_view_tv_right: {
                Intent detail = new Intent(this, ShareWebView.class);
                detail.putExtra("title", "邀请好友");
                // The account is appended as a query parameter, then the URL goes through addAuth
                // and that result through addOrign.
                detail.putExtra("url", ApiParamsHelper.addOrign(ApiParamsHelper.addAuth(shareUrl + "?account=" + spHelper.getStringData("account", ""))));
                startActivity(detail);
            }
            break;
            case R.id.orderBtn: {
                // Posts the same two events as toMainActivity before closing.
                EventBus.getDefault().post(new ServerFinishEvent());
                EventBus.getDefault().post(new FirstEvent(""));
                finish();
                break;
            }
            case R.id.title_view_iv_left:
                // The back arrow posts ClickEvent(0) instead of FirstEvent and closes through
                // doFinish rather than finish.
                EventBus.getDefault().post(new ServerFinishEvent());
                EventBus.getDefault().post(new ClickEvent(0));
                doFinish();
                break;
        }
    }

    public void call(View view) {
        // ACTION_DIAL opens the dialer with the sender's number filled in; the user still has to
        // place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + senderTel));
        startActivity(intent);
    }

    public void toMainActivity(View view) {
        EventBus.getDefault().post(new ServerFinishEvent());
        EventBus.getDefault().post(new FirstEvent(""));
        finish();
    }
}
