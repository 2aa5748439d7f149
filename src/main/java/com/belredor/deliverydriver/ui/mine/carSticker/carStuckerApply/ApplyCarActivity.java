/*
 * Collects a car-sticker application: it fills in the recipient name, phone, car type and car
 * number from stored preferences, lets the user pick a province, city and district and a delivery
 * method, and submits everything through MineAPI. The optional "id" extra is read in initData,
 * sent with the request, and decides where the user goes after success. The sendType field is
 * shared state: the radio listener writes it and the submit check reads it.
 */
package com.belredor.deliverydriver.ui.mine.carSticker.carStuckerApply;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lljjcoder.city_20170724.CityPickerView;
import com.lljjcoder.city_20170724.bean.CityBean;
import com.lljjcoder.city_20170724.bean.DistrictBean;
import com.lljjcoder.city_20170724.bean.ProvinceBean;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.MineAPI;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.common.Init;
import com.belredor.deliverydriver.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请车贴
 */
public class ApplyCarActivity extends BaseActivity implements Init, View.OnClickListener {
    private EditText edName, edPhone, edDetailsAddr, edRemark;
    private ImageView ivDelete, ivDel;
    private TextView tvCarNumber, tvCarType, tvAddress, tvSelectHint;
    private RadioGroup rgStorageMode;
    private Button sumbitBtn;
    private RelativeLayout rl_address, rlRemark;
    /**
     * Application id from the launching intent's "id" extra. ApplyCarRecordActivity passes it when
     * reapplying; it stays 0 when no extra is given.
     */
    private int id;
    /**
     * 0 means no method has been chosen yet, and submission is blocked until the radio listener
     * sets 1 or 2.
     */
    private int sendType = 0;//1是邮寄自己贴，2让业务员帮忙贴

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before listeners attach to them, and data is read last.
        this.addContentView(R.layout.activity_apply_car);
        initViews();
        setListener();
        initData();
    }

    @Override
    public void initViews() {
        tvTitle.setText("申请车贴");
        tvRight.setText("申请须知");
        tvRight.setTextColor(getResources().getColor(R.color.color_base));
        edName = findViewById(R.id.edName);
        ivDelete = findViewById(R.id.ivDelete);
        edPhone = findViewById(R.id.edPhone);
        ivDel = findViewById(R.id.ivDel);
        tvCarNumber = findViewById(R.id.tvCarNumber);
        tvCarType = findViewById(R.id.tvCarType);
        rl_address = findViewById(R.id.rl_address);
        tvAddress = findViewById(R.id.tvAddress);
        edDetailsAddr = findViewById(R.id.edDetailsAddr);
        edRemark = findViewById(R.id.edRemark);
        rgStorageMode = findViewById(R.id.rgStorageMode);
        sumbitBtn = findViewById(R.id.sumbitBtn);
        rlRemark = findViewById(R.id.rlRemark);
        tvSelectHint = findViewById(R.id.tvSelectHint);

        // The stored "account" doubles as the default recipient phone, and it is also sent as the
        // account on submit, whatever the phone field says.
        edName.setText(spHelper.getStringData("realName", ""));
        edPhone.setText(spHelper.getStringData("account", ""));
        tvCarType.setText(spHelper.getStringData("carName", ""));
        tvCarNumber.setText(spHelper.getStringData("carNum", ""));
    }

    @Override
    public void setListener() {
        ivDelete.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        sumbitBtn.setOnClickListener(this);
        rgStorageMode.setOnCheckedChangeListener(listener);
        tvRight.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, id keeps its default of 0.
        if (bundle != null) {
            id = bundle.getInt("id", 0);
        }
    }

    @Override
    public void onClick(View v) {
        // All inputs are read on every click, so the submit branch always works with the current
        // text.
        String name = edName.getText().toString().trim();
        String phone = edPhone.getText().toString().trim();
        String address = tvAddress.getText().toString().trim();
        String details = edDetailsAddr.getText().toString().trim();
        String remark = edRemark.getText().toString().trim();
        switch (v.getId()) {
            case R.id.ivDelete:
                edName.setText("");
                break;
            case R.id.ivDel:
                edPhone.setText("");
                break;
            case R.id.title_view_tv_right://申请须知
                String url = Config.url + "/chetie/carSticker/shenqKnow.html";
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "申请须知");
                intent.putExtra("url", url);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_address://地址
                selectCity();
                break;
            case R.id.sumbitBtn://提交申请
                // Checks run in order: name, then phone, then send method. The first failure shows
                // a toast and returns without any request. An empty address is not rejected.
                if (StringUtil.isEmpty(name)) {
                    showToast("请输入收件人姓名");
                    return;
                }
                if (StringUtil.isEmpty(phone)) {
                    showToast("请输入收件人手机号码");
                    return;
                }
                if (sendType == 0) {
                    showToast("请选择寄送方式");
                    return;
                }
                // Details are appended straight after the picked region with no separator. For
                // example, a region of province+city+district followed by a street gives one
                // combined string.
                if (!StringUtil.isEmpty(details)) {
                    address = address + details;
                }
                if (StringUtil.isEmpty(remark)) {
                    remark = "";
                }
                // The account comes from preferences, not from the edited phone field.
                getCarpasteApply(spHelper.getStringData("account", ""), name, phone, address, remark);
                break;
            case R.id.title_view_iv_left://返回上一页
                doFinish();
                break;
        }
    }

    //申请车贴提交
    private void getCarpasteApply(String account, String receiverName, String receiverTel, String address, String remark) {
        // The loading dialog is shown before the request, and each callback dismisses it before
        // doing anything else.
        showLoading();
        MineAPI.getInstance().getCarpasteApply(id, account, receiverName, receiverTel, address, sendType, remark, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
                dismissLoading();
                JSONObject jsonObject;
                try {
                    // If the body is not valid JSON, the call ends with the network error message
                    // after the loading dialog is closed.
                    jsonObject = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("网络有误");
                    return;
                }
                // Only code 2000000 counts as success. Any other code shows the server's "msg".
                if (jsonObject.optInt("code") == 2000000) {//请求成功
                    showToast("申请成功");
                    // A positive id means this screen was opened from the record screen to
                    // reapply, so it just finishes back to that screen. Otherwise the record
                    // screen is opened.
                    if (id > 0) {
                        doFinish();
                    } else {
                        openActivity(ApplyCarRecordActivity.class, null);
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
     * 选择城市弹框
     */
    private void selectCity() {
        // The picker opens on a preset province, city and district. Only the province wheel loops,
        // and 7 rows are visible.
        CityPickerView pickerView = new CityPickerView.Builder(this)
                .textSize(20)
                .titleTextColor("#000000")     //标题字体颜色设置
                .backgroundPop(0xa0000000) //半透明度
                .province("广东省")
                .city("广州市")
                .district("白云区").textColor(Color.parseColor("#000000"))   //省市区字体颜色设置
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(10)
                .build();
        pickerView.show();
        // The selection writes the three names, joined with no separators, into tvAddress, which
        // the submit branch later reads.
        pickerView.setOnCityItemClickListener(new CityPickerView.OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                tvAddress.setText(province.getName() + city.getName() + district.getName());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    //RadioGroup监听事件
    private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the checked button to sendType. Mail hides the remark row, and salesman shows
            // it. Text typed before hiding is not cleared, so it is still submitted.
            switch (checkedId) {
                case R.id.rbMail:
                    sendType = 1;
                    tvSelectHint.setText("选择邮寄自己贴方式，需要自己支付邮费");
                    rlRemark.setVisibility(View.GONE);
                    break;
                case R.id.rbSalesman:
                    sendType = 2;
                    tvSelectHint.setText("可在备注中填写业务员名字，由业务员帮线下帮忙贴");
                    rlRemark.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };

}
