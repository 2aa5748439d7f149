/*
 * Lets a driver give up an assigned order by sending a written reason to the driver-return
 * endpoint. Four checkboxes fill the text field with preset reasons through a HashMap keyed by
 * view id. The confirm button sends whatever the field holds. sendRequest signs the call with the
 * stored token and a fresh timestamp, and isRequest blocks repeat taps while a call is in flight.
 * On a confirmed success the screen posts EventBus notices, opens the order detail screen and
 * finishes.
 */
package com.belredor.deliverydriver.ui.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.FirstEvent;
import com.belredor.deliverydriver.model.GiveupEvent;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.MD5Utils;
import com.belredor.deliverydriver.utils.SPHelper;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GiveupActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Used only when sendRequest gets which 0; any other value leaves the request URL empty.
     */
    private String cancelUrl = Config.namesPaceNew + "/v222/order/driverreturn";//退单接口
    private SPHelper sp;
    private Activity activity;
    private static final String TAG = "GiveupActivity";
    private EditText etInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.home_giveup_activity);
        sp = SPHelper.make(getApplicationContext());
        initViews();
    }

    private final String DIALOG_CONTENT = "确定要提交申请吗？提交后需等待客服取消才能继续抢单哦。客服热线：400-000-0000。";
    private CheckBox cbBox[] = new CheckBox[4];

    private void initViews() {
        activity = this;
        for (int i = 0; i < cbBox.length; i++) {
            // Assumes the four checkbox ids are consecutive integers starting at R.id.cb_reason; a
            // gap in the ids would make findViewById return some other view or null.
            cbBox[i] = (CheckBox) findViewById(R.id.cb_reason + i);
            cbBox[i].setOnCheckedChangeListener(this);
        }
        tvTitle.setText("放弃订单");
        etInput = (EditText) findViewById(R.id.et);
        // The activity is its own click listener; onClick reacts only to this button's id and
        // passes every click to the base class first.
        findViewById(R.id.bt_confirm).setOnClickListener(this);
    }

    private Dialog saveDialog = null;
    /**
     * Set when a request starts and cleared in both callbacks, so confirm taps in between are
     * ignored rather than sending a duplicate return.
     */
    private boolean isRequest;

    private void sendRequest(int which, String cancelReason) {
        AjaxParams params = new AjaxParams();
        String url = "";
        showLoading("提交中...");
        isRequest = true;
        if (which == 0) {
            params.put("account", sp.getStringData("userid",""));
            // The order number comes from the "id" extra; the same value is forwarded to
            // OrderDetailActivity on success.
            params.put("orderNum", getIntent().getStringExtra("id"));
            url = cancelUrl;
            params.put("cancelReason", cancelReason);

            String token = sp.getStringData("token", "");
            // The timestamp is stored in the static Config.time, and the sign below is computed
            // from that same value.
            Config.time = System.currentTimeMillis() + "";
            String mysign = null;
            try {
                mysign = Base64.encodeToString((token + ":" + Config.time).getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The sign is the MD5 of the Base64 of "token:time"; trim strips the line break that
            // Base64.DEFAULT appends to its output.
            String sign = MD5Utils.getMD5(mysign.trim());
            params.put("token", token);
            params.put("sign", sign);
        }
        FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, "result->" + result.baseJson);
                // Cleared before parsing, so a reply that is not valid JSON still re-enables the
                // confirm button.
                isRequest = false;
                dismissLoading();
                JSONObject jb = null;
                try {
                    jb = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Success needs both the envelope code 2000000 and data.status true; a 2000000
                // reply with status false only shows a failure toast and keeps the screen open.
                if (jb.optInt("code") == 2000000) {
                    if (result.which == 0) {
                        JSONObject jbData = jb.optJSONObject("data");
                        if(jbData.optBoolean("status")){
                            EventBus.getDefault().post(new FirstEvent("FirstEvent btn clicked"));// 退单成功消息通知
                            Toast.makeText(activity, "返单成功", Toast.LENGTH_SHORT).show();
                            // -1 is RESULT_OK, reported to whichever screen started this one.
                            setResult(-1);
                            Intent intent = new Intent(GiveupActivity.this, OrderDetailActivity.class);
                            intent.putExtra("id", getIntent().getStringExtra("id"));
                            startActivityForResult(intent, 0);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            EventBus.getDefault().post(new GiveupEvent());
                            doFinish();
                        }else{
                            Toast.makeText(activity, "返单失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    // Any other code shows the server's msg text and closes the screen without
                    // reporting a result.
                    Toast.makeText(activity, jb.optString("msg"), Toast.LENGTH_SHORT).show();
                    doFinish();
                    return;
                }
            }

            @Override
            public void onFailure(final int errorNo, Throwable t) {
                isRequest = false;
                dismissLoading();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, which);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_confirm:
                if (isRequest) return;
                // The trimmed text must be non-empty, so a reason made only of spaces is rejected
                // with a toast and nothing is sent.
                if (!"".equals(etInput.getText().toString().trim()))
                    sendRequest(0, etInput.getText().toString().trim());
                else
                    Toast.makeText(activity, "请填写详细原因吧!", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Maps each checkbox view id to its label; entries are added on check and removed on uncheck,
     * so it holds the boxes currently ticked.
     */
    HashMap<Integer, String> map = new HashMap<Integer, String>();

    @Override
    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            map.put(buttonView.getId(), buttonView.getText().toString());
        } else {
            map.remove(buttonView.getId());
        }

        // Rewrites the whole input field on every toggle, so any text typed by hand is replaced by
        // the checked labels.
        getMapValues(map);
    }

    // Joins the checked reasons into the input field
    private void getMapValues(HashMap<Integer, String> map) {
        Collection<String> ss = map.values();
        // Values come out in HashMap order, not in the order they were ticked; e.g. labels A and B
        // give "[A, B]" from toString and "A, B" once the brackets are removed.
        etInput.setText(ss.toString().replace("[", "").replace("]", "").trim());
    }


}
