/*
 * Shows the current driver's latest sticker application, fetched by stored account every time the
 * screen resumes, and turns its checkFlag into a status label and an action button. The fetch
 * fills the status and id fields, which the button handler then reads. Status 1 reopens
 * ApplyCarActivity with the id so the user can reapply. Statuses 2 and 4 query the paste info and
 * route to a status screen or a receipt screen. Because loading happens in onResume, returning
 * from any of these screens reloads the record.
 */
package com.belredor.deliverydriver.ui.mine.carSticker.carStuckerApply;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.MineAPI;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.common.Init;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请记录
 */
public class ApplyCarRecordActivity extends BaseActivity implements Init, View.OnClickListener {
    private TextView tvApplyTime, tvStatus, tvName, tvTel, tvCarType, tvStorageMode, tvAddress, tvRemark;
    private TextView tvExpressCompany, tvExpressNo;
    private LinearLayout ll_remark, ll_express;
    private Button okBtn;
    /**
     * checkFlag from the last load: 1 rejected, 2 approved, 3 under review, 4 signed for. It stays
     * 0 until a load succeeds, and at 0 the button does nothing.
     */
    private int status;
    /**
     * Id of the loaded record. It is passed to ApplyCarActivity, where a positive id makes that
     * screen finish after submitting.
     */
    private int id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addContentView(R.layout.activity_apply_car_record);
        initViews();
        setListener();
        initData();
    }

    @Override
    public void initViews() {
        tvTitle.setText("申请记录");
        tvApplyTime = findViewById(R.id.tvApplyTime);
        tvStatus = findViewById(R.id.tvStatus);
        tvName = findViewById(R.id.tvName);
        tvTel = findViewById(R.id.tvTel);
        tvCarType = findViewById(R.id.tvCarType);
        tvStorageMode = findViewById(R.id.tvStorageMode);
        tvAddress = findViewById(R.id.tvAddress);
        tvRemark = findViewById(R.id.tvRemark);

        tvExpressCompany = findViewById(R.id.tvExpressCompany);
        tvExpressNo = findViewById(R.id.tvExpressNo);

        ll_remark = findViewById(R.id.ll_remark);
        ll_express = findViewById(R.id.ll_express);
        okBtn = findViewById(R.id.okBtn);
    }

    @Override
    public void setListener() {
        okBtn.setOnClickListener(this);
    }

    /**
     * Nothing is loaded here because onResume fetches the record.
     */
    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        getApplyDerail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_view_iv_left://返回上一页
                doFinish();
                break;
            case R.id.okBtn:
                // Status 3, or 0 before loading, falls through with no action.
                if (status == 1) {//重新申请
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    openActivityNotClose(ApplyCarActivity.class, bundle);

                } else if (status == 2 || status == 4) {//确认签收 已签收
                    getCarPasteInfo();
                }
                break;
        }
    }

    /**
     * 查询我的申请记录
     */
    private void getApplyDerail() {
        showLoading();
        MineAPI.getInstance().getApplyDerail(spHelper.getStringData("account", ""), new AjaxCallBack<HttpResult>() {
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
                if (jsonObject.optInt("code") == 2000000) {//请求成功
                    JSONObject json = jsonObject.optJSONObject("data");
                    // id and status are stored before the views are updated, so the button handler
                    // sees the values that were just loaded.
                    id = json.optInt("id");
                    status = json.optInt("checkFlag");
                    tvApplyTime.setText(json.optString("applyTime"));
                    tvName.setText(json.optString("receiver"));
                    tvTel.setText(json.optString("receiverTel"));
                    tvAddress.setText(json.optString("receiverAddress"));
                    int sendType = json.optInt("sendType");
                    // The express rows appear only for mailed applications (sendType 1) that are
                    // approved (status 2). Any sendType other than 1 is labelled as
                    // salesman-applied.
                    ll_express.setVisibility(sendType == 1 && status == 2 ? View.VISIBLE : View.GONE);
                    tvStorageMode.setText(sendType == 1 ? "邮寄自己贴" : "由业务员贴");
                    tvExpressCompany.setText(json.optString("expressName"));
                    tvExpressNo.setText(json.optString("expressNum"));
                    tvCarType.setText(json.optString("carTypeName"));
                    // The review remark (checkDesc) is shown only for rejected or approved
                    // applications.
                    ll_remark.setVisibility(status == 1 || status == 2 ? View.VISIBLE : View.GONE);
                    tvRemark.setText(json.optString("checkDesc"));

                    // A status outside 1 to 4 leaves the previous label untouched.
                    if (status == 1) {
                        tvStatus.setText("审核不通过");
                    } else if (status == 2) {
                        tvStatus.setText("审核通过");
                    } else if (status == 3) {
                        tvStatus.setText("审核中");
                    } else if (status == 4) {
                        tvStatus.setText("已签收");
                    }
                    // The button stays visible for status 4 as well, and clicking it still runs
                    // the receipt check.
                    okBtn.setVisibility(status == 1 || status == 2 || status == 4 ? View.VISIBLE : View.GONE);
                    if (status == 1) {
                        okBtn.setText("重新申请");
                    } else if (status == 2) {
                        okBtn.setText("确认签收");
                    } else if (status == 4) {
                        okBtn.setText("已签收");
                    }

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
     * 判断签收
     */
    private void getCarPasteInfo() {
        String account = spHelper.getStringData("account", "");
        showLoading();
        // Queries by the stored account with fixed arguments 0, 1 and an empty string.
        MineAPI.getInstance().getCarPasteInfo(0, account, 1, "", new AjaxCallBack<HttpResult>() {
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
                if (jsonObject.optInt("code") == 2000000) {//请求成功
                    JSONObject json = jsonObject.optJSONObject("data");
                    // This local id shadows the field. It only feeds the bundle for
                    // ConfirmStatusActivity and leaves the record id unchanged.
                    int id = json.optInt("id");
                    int checkFlag = json.optInt("checkFlag");
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    // checkFlag 1 to 3 opens ConfirmStatusActivity with the id. Any other value,
                    // including 0 when the key is absent, opens ConfirmReceiptActivity without a
                    // bundle.
                    if (checkFlag == 1 || checkFlag == 2 || checkFlag == 3) {
                        openActivityNotClose(ConfirmStatusActivity.class, bundle);
                    } else {
                        openActivityNotClose(ConfirmReceiptActivity.class, null);
                    }

                } else {
                    showToast(jsonObject.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                // Network failure closes the dialog and shows the generic network error toast.
                dismissLoading();
                showToast("网络有误");
            }
        });
    }

}
