/*
 * Lets the driver photograph the left, right and, for vehicles other than the three goods-vehicle
 * types, rear side of the vehicle, upload each photo as part of a draft, and then submit that
 * draft. initData reads the launch extras and calls getCarPasteInfo, which preloads any stored
 * photo URLs and the draft id. Tapping a photo slot records imgType and starts the camera.
 * onActivityResult decodes the photo and hands it to getUploadDraft, whose response decides which
 * URL field and image view are filled. Submitting checks the URL fields, then calls
 * getUploadBySubmit, which either returns a result to the caller or opens ConfirmStatusActivity.
 * The pending camera file survives activity recreation through onSaveInstanceState and onCreate.
 */
package com.belredor.deliverydriver.ui.mine.carSticker.carStuckerApply;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.MineAPI;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.common.Init;
import com.belredor.deliverydriver.utils.GlideLoadImage;
import com.belredor.deliverydriver.utils.ImageUtil;
import com.belredor.deliverydriver.utils.StringUtil;
import com.belredor.deliverydriver.utils.TakePictureUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认签收（上传车贴）
 */
public class ConfirmReceiptActivity extends BaseActivity implements Init ,View.OnClickListener{

    /**
     * Each iv* view is a tappable slot that shows the captured or stored photo, and each iv*Img
     * view shows the sample picture chosen by getImge for the vehicle type.
     */
    private ImageView ivLeft,ivLeftImg,ivRight,ivRightImg,
    ivBehind,ivBehindImg;
    private Button subBtn;

    /**
     * file is where the camera writes the photo. It is saved in onSaveInstanceState and restored
     * in onCreate, so onActivityResult can still find the photo if the activity is recreated while
     * the camera is open.
     */
    private TakePictureUtil  tpu;
    private File file;
    /**
     * Set to "left", "right" or "back" by the slot the user last tapped, and sent with the next
     * upload.
     */
    private String imgType;
    /**
     * Draft record id. 0 means no draft yet; each successful info or upload response replaces it
     * with the server's id.
     */
    private int id=0;
    /**
     * An empty string means that side has no uploaded photo; the submit checks rely on this.
     */
    private String leftUrl="",rightUrl="",behindUrl="";
    private GlideLoadImage glideLoadImage;
    private String taskTime;
    /**
     * flag 1 means upload stickers and flag 2 means confirm receipt, and both set the title and
     * uploadType. Any flag above 0 also makes a successful submit finish with a result instead of
     * opening the status screen.
     */
    private int detailsId=0,flag=0;

    /**
     * Sent to the server as 1 for confirm receipt and 2 for upload stickers; it stays 1 unless
     * flag is 1.
     */
    private int uploadType=1;

    private String carName;
    private LinearLayout ll_behind;
    /**
     * historyTaskId and rewardMonth come only from getCarPasteInfo and are only passed back in the
     * result intent.
     */
    private int historyTaskId;
    private String rewardMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera file path written by onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            file = new File(savedInstanceState.getString("cameraFile"));
        }
        addContentView(R.layout.activity_confirm_receipt);
        initViews();
        setListener();
        initData();

    }

    @Override
    public void initViews() {
        tvTitle.setText("确认签收");
        ivLeft=(ImageView)findViewById(R.id.ivLeft);
        ivLeftImg=(ImageView)findViewById(R.id.ivLeftImg);
        ivRight=(ImageView)findViewById(R.id.ivRight);
        ivRightImg=(ImageView)findViewById(R.id.ivRightImg);
        ivBehind=(ImageView)findViewById(R.id.ivBehind);
        ivBehindImg=(ImageView)findViewById(R.id.ivBehindImg);
        ll_behind=(LinearLayout)findViewById(R.id.ll_behind);
        subBtn=(Button)findViewById(R.id.subBtn);
        tpu= new TakePictureUtil();
        glideLoadImage=GlideLoadImage.getInstance(this);

        // Must run after the views are found, because it sets ll_behind's visibility and the
        // sample images.
        getImge();
    }

    @Override
    public void setListener() {
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        ivBehind.setOnClickListener(this);
        subBtn.setOnClickListener(this);
    }


    @Override
    public void initData() {

        Bundle bundle= getIntent().getExtras();
        if(bundle!=null){
            id=bundle.getInt("id",0);
            // Both id and detailsId take the same "id" extra. id can later change with server
            // responses, while detailsId keeps the launch value for the info request.
            detailsId = bundle.getInt("id",0);
            taskTime = bundle.getString("taskTime");
            flag=bundle.getInt("flag",0);

            if(flag==1) {
                tvTitle.setText("上传车贴");
                uploadType = 2;
            }else if(flag == 2){
                tvTitle.setText("确认签收");
                uploadType = 1;
            }

            // Only runs when extras exist; otherwise no stored draft is loaded and id stays 0.
            getCarPasteInfo();
        }
    }

    private void getImge() {

        carName = spHelper.getStringData("carName", "");

        // For goods vehicles the rear section is hidden, so only the left and right photos apply.
        boolean isGoods =  carName.contains("小型货车") || carName.contains("中型货车") || carName.contains("大型货车");

        ll_behind.setVisibility( isGoods ? View.GONE: View.VISIBLE );

        // The first matching substring wins. A name that matches none of them keeps the layout's
        // default sample images.
        if(carName.contains("微面")){
            ivLeftImg.setImageResource(R.drawable.left);
            ivRightImg.setImageResource(R.drawable.right);
            ivBehindImg.setImageResource(R.drawable.behind);
        }else if(carName.contains("中面")){

            ivLeftImg.setImageResource(R.drawable.middle_left);
            ivRightImg.setImageResource(R.drawable.middle_right);
            ivBehindImg.setImageResource(R.drawable.middle_behind);

        }else if(carName.contains("小型货车")){

            ivLeftImg.setImageResource(R.drawable.small_car_goods_letf);
            ivRightImg.setImageResource(R.drawable.small_car_goods_right);

        }else if(carName.contains("中型货车")){

            ivLeftImg.setImageResource(R.drawable.middle_car_goods_left);
            ivRightImg.setImageResource(R.drawable.middle_car_godds_rigth);

        }else if(carName.contains("大型货车")){
            ivLeftImg.setImageResource(R.drawable.big_car_goods_left);
            ivRightImg.setImageResource(R.drawable.big_car_goods_right);
        }


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The title bar's back button.
            case R.id.title_view_iv_left:
                doFinish();
                break;
            case R.id.ivLeft:

                imgType="left";
                // Each tap replaces file, so only the most recent capture is handled when the
                // camera returns.
                file= tpu.startCamera(this);
                break;
            case R.id.ivRight:

                imgType="right";
                file= tpu.startCamera(this);
                break;
            case R.id.ivBehind:

                imgType="back";
                file= tpu.startCamera(this);
                break;

            case R.id.subBtn:

                // Checks run in order left, right, rear and stop at the first missing photo. The
                // rear photo is only required when the name contains one of the two van types that
                // getImge matches first.
                if (StringUtil.isEmpty(leftUrl)){
                    showToast("请上传车身左侧照片");
                    return;
                }
                if (StringUtil.isEmpty(rightUrl)){
                    showToast("请上传车身右侧照片");
                    return;
                }
                if ((carName.contains("微面") || carName.contains("中面")) && StringUtil.isEmpty(behindUrl)){
                    showToast("请上传车身后窗照片");
                    return;
                }

                getUploadBySubmit();

                break;


        }
    }

    private void getUploadDraft(final Bitmap bitmap, final File file){
        String account=spHelper.getStringData("account","");
        AjaxParams params = new AjaxParams();
        // Omitted on the first upload, which lets the server create a draft. Later uploads carry
        // the id returned earlier, so all three photos go into the same draft.
        if(id>0) {
            params.put("id", String.valueOf(id));
        }
        params.put("account",account);
        params.put("uploadType",String.valueOf(uploadType)); // 1-确认签收  2-上传车贴
        params.put("imgType",imgType);
        // The uploaded bytes come from the downscaled bitmap; only the file name is taken from the
        // captured file.
        params.put("file", ImageUtil.Bitmap2InputStream(bitmap),file.getName());

        showLoading();
        MineAPI.getInstance().getUploadDraft(params, new AjaxCallBack<HttpResult>() {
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
                // 2000000 is the success code checked in every callback in this document.
                if (jsonObject.optInt("code") == 2000000) {

                    JSONObject jsonObject1=jsonObject.optJSONObject("data");

                    // Keeps the server's draft id so later uploads and the submit refer to this
                    // draft.
                    id=jsonObject1.optInt("id");
                    String imgUrl=jsonObject1.optString("imgUrl");
                    // The slot is chosen by the imgType the server echoes back, not by the field,
                    // which another tap may have changed while the request was in flight.
                    if (jsonObject1.optString("imgType").equals("left")){
                        leftUrl=imgUrl;
                        ivLeft.setImageBitmap(bitmap);
                    }else if (jsonObject1.optString("imgType").equals("right")){
                        rightUrl=imgUrl;
                        ivRight.setImageBitmap(bitmap);
                    }else if (jsonObject1.optString("imgType").equals("back")){
                        behindUrl=imgUrl;
                        ivBehind.setImageBitmap(bitmap);

                    }
                    showToast("上传成功");

                } else {
                    showToast(jsonObject.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                showToast("上传失败");
            }
        });
    }



    private void getCarPasteInfo(){
        showLoading();
        // Looks up the stored draft by the launch id, the account, uploadType and taskTime.
        MineAPI.getInstance().getCarPasteInfo(detailsId, spHelper.getStringData("account", ""), uploadType,taskTime,new AjaxCallBack<HttpResult>() {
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

                    id = jsonObject1.optInt("id");

                    // Filling these from the server lets previously uploaded photos count toward
                    // the submit checks. optString gives an empty string for a missing key.
                    leftUrl = jsonObject1.optString("leftImg");
                    rightUrl =jsonObject1.optString("rightImg");
                    behindUrl = jsonObject1.optString("backImg");

                    glideLoadImage.getGlide(ivLeft, jsonObject1.optString("leftImg"));
                    glideLoadImage.getGlide(ivRight, jsonObject1.optString("rightImg"));
                    glideLoadImage.getGlide(ivBehind, jsonObject1.optString("backImg"));

                    // Stored only so getUploadBySubmit can return them to the caller.
                    historyTaskId = jsonObject1.optInt("historyTaskId");

                    rewardMonth = jsonObject1.optString("rewardMonth");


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

    private void getUploadBySubmit(){
        showLoading();
        MineAPI.getInstance().getUploadBySubmit(id, spHelper.getStringData("account", ""), new AjaxCallBack<HttpResult>() {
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

                    showToast("提交成功");
                    // When flag is above 0 the screen was started for a result, for example by
                    // ConfirmStatusActivity with flag 2. It returns the draft id plus the stored
                    // fields with result code 6 and closes.
                    if(flag>0){
                        Intent intent = new Intent();
                        intent.putExtra("id",id);
                        intent.putExtra("historyTaskId",historyTaskId);
                        intent.putExtra("rewardMonth",rewardMonth);
                        setResult(6,intent);
                        doFinish();
                    }else{
                        // Without a flag it opens the status screen for this draft, and this
                        // activity stays open.
                        Bundle bundle = new Bundle();
                        bundle.putInt("id",id);
                        openActivity(ConfirmStatusActivity.class,bundle);
                    }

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is handled as a camera result. A null map from onStartCammeraResult ends
        // handling without an upload.
        if (requestCode == 1) {//拍照
            HashMap<String, Object> map = tpu.onStartCammeraResult(this, file, 500, 600);
            if (map == null) {
                return;
            } else {
                String path = (String) map.get("path");
                try {
                    File picFile = new File(path);
                    // A failure while reading or decoding the photo is caught, and a toast is
                    // shown instead of uploading.
                    Bitmap bitmap = ImageUtil.loadBitmap(400, 600, path, true);
                    getUploadDraft(bitmap,picFile);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "读取照片失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // The early returns above skip this call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only saved while a capture target exists, which matches the null check in onCreate.
        if (file != null) {
            outState.putString("cameraFile", file.getAbsolutePath());
        }
    }
}
