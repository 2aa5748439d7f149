/*
 * Shows the review result of a submitted vehicle-sticker draft. initData takes the draft id from
 * the extras, and getCarPasteInfo loads the upload time, the three photos, a pass or fail badge
 * per photo, the overall status, the reason and whether re-upload is allowed. Tapping a photo
 * opens it full size from the stored URL. The re-upload button starts ConfirmReceiptActivity with
 * request code 6. When that screen returns a result, onActivityResult reloads using the draft id
 * it hands back.
 */
package com.belredor.deliverydriver.ui.mine.carSticker.carStuckerApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.MineAPI;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.common.Init;
import com.belredor.deliverydriver.utils.GlideLoadImage;
import com.belredor.deliverydriver.utils.LinanUtil;
import com.belredor.deliverydriver.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车贴状态
 */
public class ConfirmStatusActivity extends BaseActivity implements Init ,View.OnClickListener{

    private TextView tvLoadTime,tvStatus,tvReason;
    private ImageView ivLeft,ivRight,ivBehind,ivLeftStatus,ivRightStatus,ivBehindStatus;
    private Button loadBtn;
    private LinanUtil linanUtil;
    /**
     * Photo URLs kept for the full-size viewer. They stay empty until getCarPasteInfo succeeds.
     */
    private String leftImg="",rightImg="",backImg="";
    private GlideLoadImage glideLoadImage;
    private RelativeLayout rlBehind;
    /**
     * id is the draft requested from the server. detailsId is the id the server returns, and it is
     * passed on for re-upload.
     */
    private int id;
    private int detailsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_confirm_status);
        initViews();
        setListener();
        initData();

    }

    @Override
    public void initViews() {
        tvTitle.setText("确认签收");
        tvLoadTime=(TextView)findViewById(R.id.tvLoadTime);
        tvStatus=(TextView)findViewById(R.id.tvStatus);
        ivLeft=(ImageView)findViewById(R.id.ivLeft);
        ivRight=(ImageView)findViewById(R.id.ivRight);
        ivBehind=(ImageView)findViewById(R.id.ivBehind);
        ivLeftStatus=(ImageView)findViewById(R.id.ivLeftStatus);
        ivRightStatus=(ImageView)findViewById(R.id.ivRightStatus);
        ivBehindStatus=(ImageView)findViewById(R.id.ivBehindStatus);
        tvReason=(TextView)findViewById(R.id.tvReason);
        loadBtn=(Button)findViewById(R.id.loadBtn);
        linanUtil=LinanUtil.getInstance(this);

        rlBehind=(RelativeLayout)findViewById(R.id.rlBehind);


        String carName=spHelper.getStringData("carName","");
        boolean isGoods = carName.contains("小型货车") || carName.contains("中型货车") || carName.contains("大型货车");

        // Hides the rear photo for goods vehicles, using the same substring test as
        // ConfirmReceiptActivity.
        rlBehind.setVisibility(isGoods?View.GONE:View.VISIBLE);
        glideLoadImage=GlideLoadImage.getInstance(this);
    }

    @Override
    public void setListener() {
        loadBtn.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        ivBehind.setOnClickListener(this);
    }

    @Override
    public void initData() {

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){

            id = bundle.getInt("id",0);
        }

        // Runs even without extras, in which case it requests id 0.
        getCarPasteInfo();
    }

    private void getCarPasteInfo(){
        showLoading();
        // Only the id is used for the lookup: the account and task time are empty, and uploadType
        // is fixed at 1.
        MineAPI.getInstance().getCarPasteInfo(id, "", 1,"",new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                dismissLoading();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(httpResult.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (jsonObject.optInt("code") == 2000000) {

                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");

                    detailsId = jsonObject1.optInt("id");

                    tvLoadTime.setText(jsonObject1.optString("uploadTime"));
                    leftImg = jsonObject1.optString("leftImg");
                    rightImg = jsonObject1.optString("rightImg");
                    backImg = jsonObject1.optString("backImg");

                    glideLoadImage.getGlideDefault(ivLeft, jsonObject1.optString("leftImg"));
                    glideLoadImage.getGlideDefault(ivRight, jsonObject1.optString("rightImg"));
                    glideLoadImage.getGlideDefault(ivBehind, jsonObject1.optString("backImg"));

                    // The badge is visible only for flag 1, shown with the error icon, or flag 2,
                    // shown with the tick icon. Any other value, including 0 from a missing key,
                    // hides it. Example: a leftCheckFlag of 2 makes the badge visible with
                    // yes_icon. The right and rear badges below follow the same rule.
                    ivLeftStatus.setVisibility(jsonObject1.optInt("leftCheckFlag")==1?View.VISIBLE:jsonObject1.optInt("leftCheckFlag")==2?View.VISIBLE:View.GONE);
                    if(jsonObject1.optInt("leftCheckFlag")==1){ //不合格

                        ivLeftStatus.setImageResource(R.drawable.error_icon);

                    }else if(jsonObject1.optInt("leftCheckFlag")==2){//合格

                        ivLeftStatus.setImageResource(R.drawable.yes_icon);

                    }


                    ivRightStatus.setVisibility(jsonObject1.optInt("rightCheckFlag")==1?View.VISIBLE:jsonObject1.optInt("rightCheckFlag")==2?View.VISIBLE:View.GONE);
                    if(jsonObject1.optInt("rightCheckFlag")==1){ //不合格

                        ivRightStatus.setImageResource(R.drawable.error_icon);

                    }else if(jsonObject1.optInt("rightCheckFlag")==2){//合格

                        ivRightStatus.setImageResource(R.drawable.yes_icon);

                    }


                    ivBehindStatus.setVisibility(jsonObject1.optInt("backCheckFlag")==1?View.VISIBLE:jsonObject1.optInt("backCheckFlag")==2?View.VISIBLE:View.GONE);
                    if(jsonObject1.optInt("backCheckFlag")==1){ //不合格

                        ivBehindStatus.setImageResource(R.drawable.error_icon);

                    }else if(jsonObject1.optInt("backCheckFlag")==2){//合格

                        ivBehindStatus.setImageResource(R.drawable.yes_icon);

                    }

                    // Values 1 to 4 map to rejected, approved, under review and draft not
                    // submitted. Any other value leaves the text as it was.
                    int checkFlag=jsonObject1.optInt("checkFlag");

                    if(checkFlag==1){

                        tvStatus.setText("审核不通过");

                    }else if(checkFlag==2){

                        tvStatus.setText("审核通过");

                    }else if(checkFlag==3){

                        tvStatus.setText("审核中");

                    }else if(checkFlag==4){

                        tvStatus.setText("存稿未提交");

                    }

                    // The reason line is hidden when checkDesc is empty, although its text is
                    // still set.
                    tvReason.setVisibility(StringUtil.isEmpty(jsonObject1.optString("checkDesc"))?View.GONE:View.VISIBLE);
                    tvReason.setText("原因："+jsonObject1.optString("checkDesc"));

                    // Re-upload is offered only when the draft is rejected.
                    loadBtn.setVisibility(checkFlag==1?View.VISIBLE:View.GONE);



                }else{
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


    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        // A return without result data is ignored, so no reload happens.
        if(arg2==null){
            return;
        }
        // Request code 6 matches startForResult below. The id returned by ConfirmReceiptActivity
        // replaces the current one before the reload.
        if(arg0==6){//上传车贴

            id =arg2.getIntExtra("id",0);
            getCarPasteInfo();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_view_iv_left:
                doFinish();
                break;
            case R.id.ivLeft:

                // Before the data loads this passes an empty URL.
                linanUtil.openDisplayPhotoActivity(this,leftImg);
                break;
            case R.id.ivRight:

                linanUtil.openDisplayPhotoActivity(this,rightImg);
                break;
            case R.id.ivBehind:

                linanUtil.openDisplayPhotoActivity(this,backImg);

                break;

            case R.id.loadBtn:

                Bundle bundle = new Bundle();
                // Passes the server's draft id with flag 2, so ConfirmReceiptActivity works in
                // confirm-receipt mode with uploadType 1 and returns its result here instead of
                // opening another status screen.
                bundle.putInt("id",detailsId);
                bundle.putInt("flag",2);
                startForResult(bundle,6,ConfirmReceiptActivity.class);
                break;


        }
    }
}
