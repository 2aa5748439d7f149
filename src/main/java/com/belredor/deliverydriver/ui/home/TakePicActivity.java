/*
 * Lets a driver photograph a delivery and upload it to confirm an order. The first tap on the
 * shutter button or scan icon opens the camera through TakePictureUtil, and onActivityResult
 * stores the photo path and turns the button into an upload button. A later tap starts the
 * location client. Its listener saves the coordinates in SPHelper and calls sendRequest, which
 * posts the phone, order number, stored coordinates and the photo scaled to fit 750 by 750.
 * isRequest blocks repeated taps while locating or uploading, and a successful upload sets refresh
 * flags on Config and finishes with RESULT_OK.
 */
package com.belredor.deliverydriver.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.utils.ImageUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.TakePictureUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TakePicActivity extends BaseActivity{
	private Activity activity;
	private Button shutterBtn;
	/**
	 * Counts location callbacks that delivered a null fix. Once it exceeds 2, a tap uploads at
	 * once with whatever coordinates SPHelper already holds.
	 */
	private int count;
	private ImageView ivImg;
	private TextView tvRe;
	private SPHelper sp;
	public LocationClient mLocationClient;
	private  LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	/**
	 * Applied in initLocation. gcj02 is the coordinate type requested for the latitude and
	 * longitude the listener stores.
	 */
	private  String tempcoor="gcj02";
	private MyLocationListener mMyLocationListener;
	
	private String sureUrl=  Config.namesPace+"uploadExp.action?";
	private File file;
	private TakePictureUtil tpu;
	/**
	 * Photo path set by onActivityResult. Null means no photo yet, so a tap opens the camera
	 * instead of uploading.
	 */
	private String cameraPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		sp = SPHelper.make(getApplicationContext());
		tpu = new TakePictureUtil();

		addContentView(R.layout.home_take_pic_activity);
		initUI();
		
		
		initBmap();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Creates the client and registers the listener but does not start it. onClick starts it only
	 * when an upload needs a position.
	 */
	private void initBmap() {
		// 定位初始化
		mLocationClient = new LocationClient(
				getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		initLocation();
	}
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setOpenGps(true);
		option.setCoorType(tempcoor);
		// A 10000 ms scan span asks for a fix every 10 seconds, so the listener stops the client
		// after the first usable one.
		int span=10000;
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}
	/**
	 * Stops the client and unregisters the listener before the base teardown, so no fix is
	 * delivered to this activity afterwards.
	 */
	protected void onDestroy() {
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		super.onDestroy();
	}
	
	/**
	 * isRequest is true while locating or uploading and makes onClick ignore taps. isLoc records
	 * that a fix was already received, so later taps upload without locating again.
	 */
	private boolean isRequest;
	private boolean isLoc;

	
	private void initUI() {
		tvTitle.setText("拍照签收");
		
		tvRe=(TextView) findViewById(R.id.sure_tv_giveup);
		ivImg=(ImageView) findViewById(R.id.sure_iv_img);
		shutterBtn=(Button) findViewById(R.id.btn_sure);
		
		findViewById(R.id.sure_iv_scan).setOnClickListener(this);
		shutterBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.btn_sure:
		case R.id.sure_iv_scan:
			//拍照或上传
			if(isRequest) return;
			if(cameraPath!=null){
				System.out.println("onClick.....");
				
				// Example: after three null fixes, count is 3, so this tap uploads immediately
				// using the previously stored coordinates.
				if(count>2||isLoc){
					sendRequest(0);
					return;
				}
				// Set before the client starts. The listener clears it and hides the loading view
				// when a fix arrives.
				isRequest=true;
				showLoading();
				mLocationClient.start();
			}else file = tpu.startCamera(this);
			
			break;
		case R.id.sure_tv_giveup:
			//放弃照片
			tvRe.setOnClickListener(null);
			shutterBtn.setText("拍照");
			cameraPath=null;
			ivImg.setVisibility(View.INVISIBLE);
			file = tpu.startCamera(this);
			break;
		}
	}
	/**
	 * Builds parameters for the given request kind, of which only 0 is handled here. which is
	 * passed to FinalHttp and comes back as t.which in onSuccess.
	 */
	private void sendRequest(int which){
		AjaxParams params=new AjaxParams();
		String url="";
		showLoading();
		isRequest=true;
		switch(which){
		case 0:
			params.put("phone", sp.getStringData("userid", ""));
			params.put("orderNum", getIntent().getStringExtra("id"));
			params.put("lng", sp.getStringData("longitude", ""));
			params.put("lat", sp.getStringData("latitude", ""));
			// If the photo cannot be loaded or converted to a stream, the busy flag and loading
			// view are reset and nothing is posted.
			try{
			File f = new File(cameraPath);
			params.put("expImg",ImageUtil.Bitmap2InputStream(ImageUtil.loadBitmap(750,750,cameraPath,false)),f.getName());
			}catch(Exception e){e.printStackTrace();
			isRequest=false;
			dismissLoading();
			Toast.makeText(activity, "读取照片失败", Toast.LENGTH_SHORT).show();
				return;
			}
			url=sureUrl;
			break;
		}
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {
				System.out.println("result->"+t.baseJson);
				isRequest=false;
				dismissLoading();
				
				JSONObject obj;
				try {
					obj=new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Code 2000000 means success, and any other code shows the server's msg text.
				// Unparseable JSON returns quietly after the busy state was already cleared.
				if(obj.optInt("code")==2000000){
					switch(t.which){
					case 0:
						Toast.makeText(activity, "订单确认成功", Toast.LENGTH_SHORT).show();
						// MyOrderFragment.onActivityResult reads these flags to reload its T and P
						// lists.
						Config.sendRefresh=true;
						Config.finishRefresh=true;
						setResult(RESULT_OK);
						finish();
						break;
					}
				}else Toast.makeText(activity, obj.optString("msg"),
						Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFailure(int which, Throwable throwable) {
				isRequest=false;
				dismissLoading();
				
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the camera result. A null map from the utility leaves the screen
		// unchanged, so the button still opens the camera.
		if (requestCode == 1) {
			HashMap<String, Object> hp = tpu.onStartCammeraResult(this, file, 750, 750);
			System.out.println("onStartCammeraResult hp->"+(hp==null));
			if (hp != null) {
				cameraPath = (String) hp.get("path");
				Bitmap bitmap = (Bitmap) hp.get("bitmap");
				ivImg.setImageBitmap(bitmap);
				ivImg.setVisibility(View.VISIBLE);
				shutterBtn.setText("上传");
				tvRe.setOnClickListener(this);
			}
		}
	}	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			System.out.println("onReceiveLocation.....");
			isRequest = false;
			dismissLoading();
			if (location != null) {
				sp.setStringData("latitude", location.getLatitude() + "");
				sp.setStringData("longitude", location.getLongitude() + "");
				sp.setStringData("bmp_addr", location.getAddrStr() + "");
				sp.setStringData("bmp_city", location.getCity() + "");
				mLocationClient.stop();
				isLoc = true;
				sendRequest(0);
			} else {
				count++;
				Toast.makeText(activity, "定位有误，请等待定位完成",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
