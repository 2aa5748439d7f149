/*
 * Lets a driver photograph a delivery and confirm unloading by uploading that photo together with
 * the current position. The camera is opened through TakePictureUtil, and its result in
 * onActivityResult gives the saved path and a preview bitmap. Pressing confirm then starts a
 * location request. The first location callback stops locating and calls sendRequest, which posts
 * the account, order number, coordinates and a scaled photo. isRequest blocks further confirm
 * presses until location and upload finish, and the camera file path survives recreation through
 * the saved instance state.
 */
package com.belredor.deliverydriver.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.LocationClientOption;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.utils.ImageUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.TakePictureUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照签收界面
 */
public class TakePicActivity extends BaseActivity {
    private static final String TAG = "TakePicActivity";
    private TakePictureUtil tpu;
    private Activity activity;
    private SPHelper sp;

    private TextView tvRe;

    private ImageView ivImg;
    private Button shutterBtn;// 快门
    private String cameraPath;// 拍照的路径
    private boolean isRequest;// 是否正在网络请求
    private File file;// 拍照产生的文件
    /**
     * Endpoint for the unload confirmation, built from the configured base namespace.
     */
    private String sureUrl = Config.namesPaceNew + "/v222/order/unload";
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor = "bd09ll";
    private boolean isLoc;
    public AMapLocationClient mLocationClient;
    private MyLocationListener mMyLocationListener;
    private int count;



    private String latitude = null;
    private String longitude = null;


    /**************************************************************************************************/
    /******************************* 生命周期 **********************************************************/
    /**************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        sp = SPHelper.make(getApplicationContext());

        tpu = new TakePictureUtil();
        // Restores the file the camera was writing to, so onActivityResult can still read the
        // photo if the activity was recreated while the camera was open; onSaveInstanceState
        // stores this key.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            file = new File(savedInstanceState.getString("cameraFile"));
        }
        addContentView(R.layout.home_take_pic_activity);
        initUI();
        initBmap();
    }


    /**
     * @Description 初始化高德定位
     */
    private void initBmap() {
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        // The listener is registered here, but locating only starts from the confirm button in
        // onClick.
        mLocationClient.setLocationListener(mMyLocationListener);
        initLocation();
    }

    private void initLocation(){
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为高精度
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //不优先使用gps
        option.setGpsFirst(false);
        //网络请求超时时间30秒
        option.setHttpTimeOut(30000);
        //定位间隔1秒
        option.setInterval(1000);
        //返回逆地理地址信息
        option.setNeedAddress(true);
        //持续定位
        option.setOnceLocation(false);
        //不等待wifi刷新
        option.setOnceLocationLatest(false);
        //网络请求使用HTTPS协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        //不使用传感器
        option.setSensorEnable(false);
        //开启wifi扫描
        option.setWifiScan(true);
        //使用缓存定位
        option.setLocationCacheEnable(true);
        // Although these options ask for continuous updates every second, the listener stops the
        // client on its first callback, so each confirm press yields one fix.
        mLocationClient.setLocationOption(option);
    }

    /**
     * 定位回调，记录经纬度后提交卸货确认
     */
    public class MyLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation location){
            LogUtil.d(TAG,"onReceiveLocation.....");
            // Clears the busy flag and the loading dialog raised by the button press; sendRequest
            // sets both again right after.
            isRequest = false;
            dismissLoading();
            mLocationClient.stopLocation();
            // An error code of 0 marks a usable fix. Any other result, or a null location, sends
            // null coordinates, so the upload still goes ahead without a position.
            if (location != null && location.getErrorCode() == 0) {
                latitude = location.getLatitude() + "";
                longitude = location.getLongitude() + "";
            } else {
                latitude = null;
                longitude = null;
            }

            sendRequest(0);

        }

    }


    @Override
    protected void onDestroy() {
        mLocationClient.stopLocation();//关闭定位
        mLocationClient.unRegisterLocationListener(mMyLocationListener);//注销监听
        mLocationClient.onDestroy();//销毁定位客户端
        super.onDestroy();
    }

    /**************************************************************************************************/
    /******************************* 控件 **********************************************************/
    /**************************************************************************************************/
    /**
     * @Description 初始化控件
     */
    private void initUI() {
        tvTitle.setText("拍照签收");
        tvRe = (TextView) findViewById(R.id.sure_tv_giveup);
        ivImg = (ImageView) findViewById(R.id.sure_iv_img);
        shutterBtn = (Button) findViewById(R.id.btn_sure);
        // The scan image and the confirm button both route into onClick. The retake text only gets
        // its listener once a photo exists, in onActivityResult.
        findViewById(R.id.sure_iv_scan).setOnClickListener(this);
        shutterBtn.setOnClickListener(this);
    }

    /**************************************************************************************************/
    /******************************* 点击事件 **********************************************************/
    /**************************************************************************************************/
    /**
     * 提交状態
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sure_iv_scan:// 拍照
                // While a photo is held, tapping the image does nothing; a retake goes through the
                // give-up text instead.
                if (cameraPath == null)
                    file = tpu.startCamera(this);
                break;
            case R.id.btn_sure:
                // Ignores presses while a location request or upload is in progress.
                if (isRequest)
                    return;
                // With a photo held, this shows loading and starts location; the fix sends the upload.
                // Without a photo, the same button opens the camera.
                if (cameraPath != null) {
                    LogUtil.d(TAG,"onClick.....");
                    isRequest = true;
                    showLoading();
                    mLocationClient.startLocation();//开始定位
                } else
                    file = tpu.startCamera(this);
                break;
            case R.id.sure_tv_giveup:
                // Removing the listener disables further retakes until onActivityResult re-enables
                // it with a new photo. Clearing cameraPath makes confirm open the camera again.
                tvRe.setOnClickListener(null);
                shutterBtn.setText("拍照");
                cameraPath = null;
                ivImg.setVisibility(View.INVISIBLE);
                file = tpu.startCamera(this);
                break;

        }
    }


    /**************************************************************************************************/
    /******************************* 网络请求 **********************************************************/
    /**************************************************************************************************/
    /**
     * 0: 卸货确认
     */
    private void sendRequest(final int which) {
        AjaxParams params = new AjaxParams();
        String Url = "";
        // The loading text changes to an upload message. isRequest is set again because the
        // location callback cleared it.
        showLoading("上传中,请稍候...");
        isRequest = true;
        if (which == 0) {
            params.put("account", sp.getStringData("userid", ""));
            // The order number comes from the "id" extra of the launching intent.
            params.put("orderNum", getIntent().getStringExtra("id"));
            params.put("lng", longitude);
            params.put("lat", latitude);
            Url = sureUrl;
            try {
                // This local file only supplies the upload's file name. The bytes sent come from
                // the bitmap decoded from cameraPath within 750 by 750 and turned into a stream.
                File file = new File(cameraPath);
                params.put("file",
                        ImageUtil.Bitmap2InputStream(ImageUtil.loadBitmap(750, 750, cameraPath, false)),
                        file.getName());
            } catch (Exception e) {
                // A failed read resets the busy flag and the dialog and returns before any network
                // request, so confirm can be pressed again.
                e.printStackTrace();
                isRequest = false;
                dismissLoading();
                Toast.makeText(activity, "读取照片失败", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The which value goes along with the post as its last argument, and onSuccess only acts
        // when ht.which is 0.
        FinalHttp.fp.post(Url, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult ht) {
                LogUtil.d(TAG, "result->" + ht.baseJson);
                isRequest = false;
                dismissLoading();
                JSONObject jo = null;
                try {
                    // An unparsable reply shows a message. The loading dialog is already
                    // dismissed.
                    jo = new JSONObject(ht.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "服务器返回数据有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Success needs both code 2000000 and a true status in data. Any other code shows
                // the server's msg, while a matching code with a false status shows the photo
                // failure message.
                if (jo.optInt("code") == 2000000) {
                    if (ht.which == 0) {
                        JSONObject resultJ = jo.optJSONObject("data");
                        if (resultJ.optBoolean("status")) {
                            Toast.makeText(activity, "订单确认成功", Toast.LENGTH_SHORT).show();
                            // Raises the two shared Config refresh flags, then returns RESULT_OK
                            // to the caller and closes the screen.
                            Config.sendRefresh = true;
                            Config.finishRefresh = true;
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else
                            Toast.makeText(activity, "拍照失败", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(activity, jo.optString("msg"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorNo, Throwable e) {
                // A network failure only resets state and shows a message; the photo stays, so
                // confirm can be retried.
                isRequest = false;
                dismissLoading();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, which);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is handled as the camera result. TakePictureUtil builds the map from the
        // camera file at up to 750 by 750, and a null map leaves the screen unchanged.
        if (requestCode == 1) {
            HashMap<String, Object> hp = tpu.onStartCammeraResult(this, file, 750, 750);
            LogUtil.d(TAG, "onStartCammeraResult hp->" + (hp == null));
            if (hp == null)
                return;
            // Setting cameraPath is what switches the confirm button from opening the camera to
            // uploading.
            cameraPath = (String) hp.get("path");
            Bitmap bitmap = (Bitmap) hp.get("bitmap");
            ivImg.setImageBitmap(bitmap);
            ivImg.setVisibility(View.VISIBLE);
            shutterBtn.setText("上传");
            tvRe.setOnClickListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when a camera file exists; onCreate reads the same "cameraFile" key.
        if (file != null) {
            outState.putString("cameraFile", file.getAbsolutePath());
        }
    }
}
