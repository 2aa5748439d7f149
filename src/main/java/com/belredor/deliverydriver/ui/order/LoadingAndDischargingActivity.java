/*
 * Lets a driver photograph a loaded order and upload the photo with the current coordinates.
 * onCreate reads the order number from the "id" extra, binds the photo, retake and save views, and
 * starts a location client whose listener stores latitude and longitude in SPHelper and then stops
 * updating. Tapping the photo launches the camera through TakePictureUtil, and onActivityResult
 * with request code 1 records cameraPath and shows the bitmap. Save works only once cameraPath is
 * set: sendRequest posts the account, order number, stored coordinates and a downscaled image, and
 * on success returns RESULT_OK and finishes.
 */
package com.belredor.deliverydriver.ui.order;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.utils.DialogUtil;
import com.belredor.deliverydriver.utils.ImageUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.StringUtil;
import com.belredor.deliverydriver.utils.TakePictureUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingAndDischargingActivity extends BaseActivity {
    private static final String TAG_SAVE = "确认要提交装货照片吗？提交后不可修改。";

    private static final String TAG = "LoadingAndDischargingActivity";
    private TextView mLabel;
    private TextView mAgain;
    private ImageView mPhotograph;
    private Button mSave;
    /**
     * Endpoint that sendRequest posts to, built on Config.namesPaceNew.
     */
    private String scanUrl = Config.namesPaceNew + "/v222/order/load";

    private SPHelper sp;
    private boolean isRequest;
    private String orderNum;
    /**
     * Stays null until a camera result is processed; both the save and retake handlers check it.
     */
    private String cameraPath = null;//拍照图片路径
    private TakePictureUtil tpu;
    /**
     * Target file returned by startCamera, which onActivityResult passes back to TakePictureUtil
     * to read the picture.
     */
    private File file;
    private Dialog dialog = null;

    public AMapLocationClient mLocationClient;
    private MyLocationListener mMyLocationListener;
    private boolean isLoc;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_load_and_discharging);
        sp = SPHelper.make(getApplicationContext());
        tpu = new TakePictureUtil();
        // The camera app can run long enough for this activity to be recreated, so the target file
        // path saved under "cameraFile" is restored here.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            file = new File(savedInstanceState.getString("cameraFile"));
        }
        orderNum = getIntent().getStringExtra("id");
        initializationView();
        // Location starts as soon as the screen opens, so a fix is likely stored before the user
        // uploads. Until then, sendRequest sends whatever is already stored under the coordinate
        // keys.
        initBmap();
    }

    private void initializationView() {
        tvTitle.setText("拍照装货");
        mLabel = (TextView) findViewById(R.id.mLabel);
        // The label resource is parsed as HTML, so markup in that string is rendered rather than
        // shown.
        mLabel.setText(Html.fromHtml(getResources().getString(R.string.loadAndDischargLabel)));
        mPhotograph = (ImageView) findViewById(R.id.mPhotograph);
        mSave = (Button) findViewById(R.id.mSave);
        mAgain = (TextView) findViewById(R.id.mAgain);

        mAgain.setOnClickListener(this);
        mPhotograph.setOnClickListener(this);
        mSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mPhotograph:
                // Only starts the camera; the picture arrives later through onActivityResult.
                file = tpu.startCamera(this);
                break;
            case R.id.mSave:
                if (cameraPath != null) {
                    sendRequest();
                } else {
                    Toast.makeText(this, "请先拍照，在上传。", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.mAgain:
                // Retaking is possible only after a first photo exists. Before that, the tap does
                // nothing.
                if (cameraPath != null) {
                    file = tpu.startCamera(this);
                }
                break;
        }


    }

    private void saveDialog() {
        dialog = new DialogUtil().setCarryTitleDialog(this, TAG_SAVE,
                "提示", "取消", "确定", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_Btn_sure:
                                dialog.dismiss();
                                break;
                            case R.id.dialog_Btn_cancle:
                                sendRequest();
                                dialog.dismiss();
                                break;
                        }
                    }
                });
        dialog.show();
    }

    protected void sendRequest() {
        AjaxParams ap = new AjaxParams();
        ap.put("account", sp.getStringData("userid", ""));
        ap.put("orderNum", orderNum);
        ap.put("lat", sp.getStringData("latitude", ""));
        ap.put("lng", sp.getStringData("longitude", ""));
        try {
            // The image is decoded again from cameraPath within 600 by 600 bounds and sent as a
            // stream under the original file name. Any failure shows a toast and returns before
            // showLoading, so no request is made.
            File file = new File(cameraPath);
            ap.put("file", ImageUtil.Bitmap2InputStream(ImageUtil.loadBitmap(600, 600, cameraPath, false)), file.getName());
        } catch (Exception e1) {
            e1.printStackTrace();
            Toast.makeText(activity, "读取照片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both callbacks below call dismissLoading, so the indicator closes on success, server
        // error and network failure alike.
        showLoading();
        FinalHttp.fp.post(scanUrl, ap, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, "result->" + result.baseJson);
                isRequest = false;
                dismissLoading();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Success needs both code 2000000 and data.status true. Any other code shows the
                // server's msg. A response that does not parse shows a toast, with loading
                // already dismissed.
                if (jsonObject.optInt("code") == 2000000) {
                    if (jsonObject.optJSONObject("data").optBoolean("status")) {
                        // Sets the shared Config flag and RESULT_OK before doFinish, so the
                        // caller's onActivityResult sees success.
                        Config.getOrder = true;
                        Toast.makeText(activity, "装货成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        doFinish();
                    } else {
                        Toast.makeText(activity, "拍照失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable e) {
                isRequest = false;
                dismissLoading();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null map leaves cameraPath and the shown photo unchanged. A retake that returns
        // nothing therefore keeps the earlier picture uploadable. The map's "path" and "bitmap"
        // come from the util, which scales to 750 by 750 here.
        if (requestCode == 1) {//拍照返回
            HashMap<String, Object> hp = tpu.onStartCammeraResult(this, file, 750, 750);
            if (hp == null) return;
            cameraPath = (String) hp.get("path");
            Bitmap bt = (Bitmap) hp.get("bitmap");
            mPhotograph.setImageBitmap(bt);
        }
    }

    /**
     * Options are applied before the listener is registered and startLocation is called, so the
     * first request already uses them.
     */
    private void initBmap() {
        // 声明定位客户端
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        initLocation();//location初始化
        //注册监听函数
        mLocationClient.setLocationListener(mMyLocationListener);
        mLocationClient.startLocation();
    }

    /**
     * Requests continuous high-accuracy fixes every 10 s with a 30 s network timeout, addresses
     * and cached results allowed. Because single-shot mode is off, updates continue until the
     * listener stops them after a good fix. setLocationProtocol is static and applies
     * process-wide.
     */
    private void initLocation() {
        AMapLocationClientOption opt = new AMapLocationClientOption();
        opt.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);  //设置精度最高
        opt.setGpsFirst(false);
        opt.setHttpTimeOut(30000L);
        opt.setInterval(10000L);     //设置10s刷新
        opt.setNeedAddress(true);   //设置需要地址
        opt.setOnceLocation(false);
        opt.setOnceLocationLatest(false);
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        opt.setSensorEnable(false);
        opt.setWifiScan(true);
        opt.setLocationCacheEnable(true);
        mLocationClient.setLocationOption(opt);
    }

    /**
     * For a non-null fix, stores latitude, longitude, city and an address as strings. The address
     * falls back to the description with "在" removed. It then stops updates; the upload (mSave)
     * sends these coordinates. A null fix only increments count and shows a toast.
     */
    public class MyLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Every callback, good or bad, hides the loading indicator.
            isRequest = false;
            dismissLoading();
            // An error code of 0 is the SDK's success value. Any other code, or a null location,
            // takes the else branch.
            if (location != null && location.getErrorCode() == 0) {

                // Coordinates are stored as decimal strings, for example 31.23 becomes "31.23",
                // and sendRequest reads them back unchanged.
                sp.setStringData("latitude", "" + location.getLatitude());
                sp.setStringData("longitude", "" + location.getLongitude());
                if (!StringUtil.isEmpty(location.getAddress())) {
                    sp.setStringData("addrStr", "" + location.getAddress());
                } else if (!StringUtil.isEmpty(location.getDescription())) {
                    sp.setStringData("addrStr", "" + location.getDescription().replaceAll("在", ""));
                }

                sp.setStringData("bmp_city", "" + location.getCity());
                // Stops after the first good fix. While fixes keep failing, updates continue every
                // 10 s and each failure shows the toast again.
                mLocationClient.stopLocation();

                isLoc = true;
            } else {
                count++;
                Toast.makeText(activity, "定位有误，请等待定位完成", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 退出时停止定位
        mLocationClient.stopLocation();
        mLocationClient.unRegisterLocationListener(mMyLocationListener);
        mLocationClient.onDestroy();

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only after the camera has been launched, which matches the null check in
        // onCreate.
        if (file != null) {
            outState.putString("cameraFile", file.getAbsolutePath());
        }
    }
}
