/*
 * Runs the driver's loading (status 7) and unloading (status 11) screen for one order. onCreate
 * reads the order number and calls simpledetail, whose reply sets status, payType, payer and the
 * uploaded photo URL, then builds the loading or the unloading layout. A photo goes through pick,
 * then onActivityResult, then uploadimage, which stores the returned URL and, while loading, opens
 * the confirm dialog. Confirming calls loadcomplete, which leads to the payment screen or depart,
 * or unload, which leads to a success, payment or balance-notice screen. The buttons branch on the
 * shared fields status, payType, payer and imageUrl, so they act as intended only after
 * simpledetail has succeeded.
 */
package com.belredor.deliverydriver.ui.order;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.OrderApi;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.LoadingUpModel;
import com.belredor.deliverydriver.data.UploadModel;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.ClickHasOrderEvent;
import com.belredor.deliverydriver.model.GiveupEvent;
import com.belredor.deliverydriver.model.OrderFinishEvent;
import com.belredor.deliverydriver.model.RefreshFragmentEvent;
import com.belredor.deliverydriver.model.setCurrentEvent;
import com.belredor.deliverydriver.utils.ImageUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.SPTipHelper;
import com.belredor.deliverydriver.utils.StringUtil;
import com.belredor.deliverydriver.utils.TakePictureUtil;
import com.belredor.deliverydriver.view.CountdownTextView;
import com.belredor.deliverydriver.widgets.dialog.Alert2Dialog;

import java.io.File;
import java.util.HashMap;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import zhy.com.highlight.HighLight;

/**
 * 装卸货页面
 * status 7：装货中，11：卸货中
 * payer 1：发货方付款，2：收货方付款
 */
public class LoadingActivity extends BaseActivity {

	private SPHelper sp;
	private SPTipHelper spTip;
	/**
	 * Endpoints built on Config.namesPaceNew. simpledetail is fetched with GET and the other four
	 * with POST.
	 */
	private String simpledetail=Config.namesPaceNew+"/v230/order/driver/simpledetail";
	private String loadcomplete = Config.namesPaceNew+"/v230/order/driver/loadcomplete";
	private String unload = Config.namesPaceNew+"/v230/order/unload";
	private String uploadimage = Config.namesPaceNew+"/v230/order/uploadimage";
	private String depart = Config.namesPaceNew+"/v230/order/driver/depart";
	/**
	 * Not requested here; it is opened in WebViewActivity with the order number appended straight
	 * after the query key.
	 */
	private String waitingffeeUrl = Config.namesPaceNew+"/v230/order/waitingffee?orderNum=";
	private String TAG = "LoadingActivity";
	private CountdownTextView countDown;
	private TextView waitRemaid, detail, photoRemaid, waitingFeeIntro, pickPicIntro, upload_tip,pick;
	/** 装货信息 */
	public LoadingUpModel loadingUpModel = null;
	/** 卸货信息，确认卸货时作为入参 */
	public UploadModel uploadModel=null;
	/**
	 * file holds the file that startCamera returned, and onSaveInstanceState keeps its path so the
	 * camera result can still be read after the activity is recreated.
	 */
	private TakePictureUtil tpu;
	private File file;
	private TextView confirm;
 
	private ImageView pickPicView;
	/**
	 * URL of the uploaded photo. Null or empty means no photo yet, which makes comfirm refuse
	 * while loading and makes pick open the camera instead of the dialog.
	 */
	private String imageUrl=null;
	private int num;
	/**
	 * status stays 0 until simpledetail answers with 7 or 11. payType 3 changes the dialog text
	 * and the timer rules. payer is 1 or 2.
	 */
	private int status,payType=0,payer;
	private String orderNum;
	private TextView tvRight;//申请改派
 
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		addContentView(R.layout.loading_activity);
		EventBus.getDefault().register(this);
		initData();
		initView();
		// simpledetail reads sp and orderNum, so both are set before it is called at the end of
		// onCreate.
		sp = SPHelper.make(this.getApplicationContext());
		spTip = SPTipHelper.make(this.getApplicationContext());
		tpu = new TakePictureUtil();
		// Restores the camera target file when the activity is rebuilt, so onActivityResult can
		// hand it to the picture helper.
		if (arg0 != null && arg0.getString("cameraFile") != null) {
			file = new File(arg0.getString("cameraFile"));
		}
		orderNum=getIntent().getStringExtra("id");
		simpledetail();
	}

	private void initData() {
		// Falls back to 1 when the extra is missing; simpledetail later overwrites it from the
		// server data.
		payer=getIntent().getIntExtra("payer", 1);//默认值
	}

	/**
	 * While loading, the camera opens only if no photo is uploaded yet; otherwise the confirm
	 * dialog appears, with wording chosen by payType. Any other status, including 0 before the
	 * detail arrives, opens the camera directly.
	 */
	public void pick(View v) {
		if (status==7) {//装货页面 点击重新拍照时 确认弹框
			if (payType==3) {
				if (imageUrl==null||"".equals(imageUrl)) {
					file = tpu.startCamera(this);
				}else {
					showAlertDialog2("上传成功", "点击否，可重新拍照；\n点击是，马上开始运货。");
				}
			}else{
				if (imageUrl==null||"".equals(imageUrl)) {
					file = tpu.startCamera(this);
				}else {
					showAlertDialog2("上传成功", "点击否，可重新拍照；\n点击是，进入收款页面。");
				}	
			}

		}else {//卸货页面直接进入拍照
			file = tpu.startCamera(this);
		}
	}
	private void initView() {
		
		countDown = (CountdownTextView) findViewById(R.id.countDown);
		waitRemaid = (TextView) findViewById(R.id.waitRemaid);
		confirm = (TextView) findViewById(R.id.confirm);
		pickPicView = (ImageView) findViewById(R.id.pickPicView);
		pickPicIntro = (TextView) findViewById(R.id.pickPicIntro);
		detail = (TextView) findViewById(R.id.detail);
		// Fills the detail string resource with the link label, rendered as HTML.
		detail.setText(Html.fromHtml(getString(R.string.detail, "《查看订单》")));
		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoadingActivity.this, OrderDetailActivity.class);
				intent.putExtra("id", orderNum);
				startActivity(intent);
				LoadingActivity.this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		photoRemaid = (TextView) findViewById(R.id.photoRemaid);
		waitingFeeIntro = (TextView) findViewById(R.id.waitingFeeIntro);
		waitingFeeIntro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoadingActivity.this, WebViewActivity.class);
				intent.putExtra("title", "等候费");
				intent.putExtra("url", waitingffeeUrl+orderNum);
				startActivity(intent);
			}
		});
		pick = (TextView) findViewById(R.id.pick);
		pick.setText(Html.fromHtml(getResources().getString(R.string.pick)));
		upload_tip = (TextView) findViewById(R.id.upload_tip);
		
		tvRight = (TextView) findViewById(R.id.title_view_tv_right);
		tvRight.setText("申请改派");
		tvRight.setTextSize(16);
		// Hidden until simpledetail finds a loading order with no uploaded photo, and hidden again
		// once a loading photo uploads.
		tvRight.setVisibility(View.GONE);
		tvRight.setClickable(true);
		tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹框样式
				showAlertDialog("温馨提示", "\n1、申请改派将会降低您的服务信誉，建议您\n与货主沟通，由货主取消则不会影响你的信誉；\n2、此订单将重新推送给其他司机；\n3、申请改派后您将不用服务此单");
			}
 
		});
	}
	
	/**
	 * Each show method builds a new dialog and replaces the matching field.
	 */
	private Alert2Dialog alertDialog,alertDialog2,alertDialog3;

	/**
	 * The left button's cancel() opens GiveupActivity with request code 3. onActivityResult acts
	 * only on code 1, so that result is not handled here.
	 */
	public void showAlertDialog(String title, String content) {
		alertDialog = new Alert2Dialog(this, title, content);
		alertDialog.setLeftBtnText("确定改派");
		alertDialog.setRightBtnText("不改派了");
		alertDialog.setCallBack(new Alert2Dialog.CallBack() {
			@Override
			public void cancel() {
				// 确定改派
				Intent intent = new Intent(LoadingActivity.this,
						GiveupActivity.class);
				intent.putExtra("id",
						orderNum);
				startActivityForResult(
						intent,
						3);
				overridePendingTransition(
						R.anim.push_left_in,
						R.anim.push_left_out);
			}

			@Override
			public void callBack() {
				// 不改派了
				alertDialog.dismiss();				
			}
 
			@Override
			public void call() {
				
			}
		});
		alertDialog.show();
	}

	/**
	 * Confirm dialog for an uploaded loading photo. "否" reopens the camera and keeps the uploaded
	 * photo until a new upload replaces it. "是" calls loadcomplete.
	 */
	public void showAlertDialog2(String title, String content) {
		alertDialog2 = new Alert2Dialog(this, title, content);
		alertDialog2.setLeftBtnText("否");
		alertDialog2.setRightBtnText("是");
		alertDialog2.setCallBack(new Alert2Dialog.CallBack() {
			@Override
			public void cancel() {
				//点击否，可重新拍照
				file = tpu.startCamera(LoadingActivity.this);
			}

			@Override
			public void callBack() {
				//点击是，装货完成
				loadcomplete();
			}
 
			@Override
			public void call() {
				
			}
		});
		alertDialog2.show();
	}
	@Subscribe
	public void onEventMainThread(GiveupEvent event) {
		finish();
	}
	
	@Subscribe
	public void onEventMainThread(OrderFinishEvent event) {
		/**订单完成*/
		Intent intent = new Intent(LoadingActivity.this,OrderDetailActivity.class);
		intent.putExtra("id", orderNum);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Local path of the last captured photo, taken from the helper's result map and read by
	 * uploadimage.
	 */
	private String cameraPath = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 1 is processed. The helper gets the saved file and a 750 by 750 size
		// and returns either null or a map with a "path" entry.
		if (1 == requestCode) {
			HashMap<String, Object> hashMap = tpu.onStartCammeraResult(this, file, 750, 750);
			if (null == hashMap) {
				// A null map means no photo came back. On the loading page the confirm dialog
				// comes back if a photo is already uploaded. On the unloading page nothing happens.
				if(status==7 && imageUrl!=null && !"".equals(imageUrl)){//装货页面 未取得照片时 确认弹框
					// Example: payer 1 with payType 3 offers to start transport, payer 1 with any
					// other payType offers the payment screen, and payer 2 always offers to start
					// transport.
					if (payer==1) {//如果是发货方支付
						if (payType==3) {
							showAlertDialog2("上传成功", "点击否，可重新拍照；\n点击是，马上开始运货。");
						}else{
							showAlertDialog2("上传成功", "点击否，可重新拍照；\n点击是，进入收款页面。");
						}	
					}else{
						showAlertDialog2("上传成功", "点击否，可重新拍照；\n点击是，马上开始运货。");
					}

				}
				return;
			}else{
				cameraPath = (String) hashMap.get("path");
			}
			// Reached only when the helper returned a map, so cameraPath was just set.
			uploadimage();
		 
		}

	}
	
	/**
	 * Called only from loadcomplete when the payer is 2. On success it opens TransportActivity,
	 * posts an "ongoing" refresh and closes this screen.
	 */
	private void depart(){
		showLoading();
		AjaxParams params = new AjaxParams();
		params.put("account", sp.getStringData("account", ""));
		params.put("orderNum", orderNum);
		params.put("payType", payType+"");
		params.put("lat",sp.getStringData("latitude", ""));
		params.put("lng",sp.getStringData("longitude", ""));
		FinalHttp.fp.post(depart, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				dismissLoading();
				LogUtil.d(TAG,
						"result->" + result.baseJson);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				/** 判断请求成功与否 */
				if (jsonObject.optInt("code") == 2000000) {
					Intent intent = new Intent(LoadingActivity.this, TransportActivity.class);
					intent.putExtra("id", orderNum);
					startActivity(intent);					
					EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
					LoadingActivity.this.finish();

				} else {
					Toast.makeText(activity,  jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int errorNo, Throwable t) {
				dismissLoading();	
				Toast.makeText(activity,  "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, 0);
		
	}
	
	@Override
	protected void doFinish() {
		// Posts four EventBus events before the base class finishes, so subscribers elsewhere can
		// refresh their state.
		EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
		EventBus.getDefault().post(new ClickHasOrderEvent());
		EventBus.getDefault().post(new setCurrentEvent(0));
		EventBus.getDefault().post(new ClickEvent(0));
		super.doFinish();
	}
	
	/**
	 * Loads the order and chooses the layout from data.status. A status other than 7 or 11 leaves
	 * the layout unset and the fields at their defaults.
	 */
	private void simpledetail(){
		showLoading();
		AjaxParams params = new AjaxParams();
		params.put("account", sp.getStringData("account", ""));
		params.put("orderNum", orderNum);
		
		FinalHttp.fp.get(simpledetail, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				dismissLoading();
				LogUtil.d(TAG,
						"result->" + result.baseJson);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				/** 判断请求成功与否 */
				if (jsonObject.optInt("code") == 2000000) {
					JSONObject dataObj=jsonObject.optJSONObject("data");
					status=dataObj.optInt("status");
					Gson gson = new Gson();
					if (status == 7) {
						// The intro text is filled in even though the view is hidden on the
						// loading layout.
						pickPicIntro.setVisibility(View.GONE);
						pickPicIntro.setText(Html.fromHtml(getResources().getString(R.string.loadtips)));
						pickPicView.setImageDrawable(getResources().getDrawable(R.drawable.load_case));
						 // The same "data" object is parsed again into the model. payType, payer
						 // and imageUrl are copied out because the buttons and dialogs read those
						 // fields.
						 loadingUpModel = gson.fromJson(jsonObject.optString("data"),
								LoadingUpModel.class);
						 payType=loadingUpModel.getPayType();
						 payer=loadingUpModel.getPayer();
						 imageUrl=loadingUpModel.getLoadingUploadImg();
						 // With no photo the reassign button appears. With a photo, confirm is
						 // hidden and the confirm dialog opens at once so the driver can continue
						 // or reshoot.
						 if (imageUrl==null||"".equals(imageUrl)) {
							tvRight.setVisibility(View.VISIBLE);
						}else{
							tvRight.setVisibility(View.GONE);
							upload_tip.setVisibility(View.VISIBLE);
							pick.setText(Html.fromHtml(getResources().getString(R.string.rePick)));
							ImageLoader.getInstance().displayImage(imageUrl, pickPicView, initScannerIconOption());
							if (status==7) {
								confirm.setVisibility(View.INVISIBLE);
								if (payType==3) {
									showAlertDialog2("上传成功", "点击否，可重新拍照；\n点击是，马上开始运货。");
								}else{
									showAlertDialog2("上传成功", "点击否，可重新拍照；\n点击是，进入收款页面。");
								}	
							}else{
								confirm.setVisibility(View.VISIBLE);
							}
						}
						 // Runs after the fields above are set, because the timer rules read
						 // payType, payer and loadingUpModel.
						 initLoadingUpView();
					}else if(status==11){//卸货中
						// Unloading keeps confirm visible whether or not a photo exists. imageUrl
						// is not set from this data, so only an upload made on this screen counts
						// later in unload.
						confirm.setVisibility(View.VISIBLE);
						pickPicIntro.setText(Html.fromHtml(getResources().getString(R.string.uploadtips)));
						pickPicView.setImageDrawable(getResources().getDrawable(R.drawable.return_case));
						uploadModel = gson.fromJson(jsonObject.optString("data"),
								UploadModel.class);
						payType=uploadModel.getPayType();
						payer=uploadModel.getPayer();
						if (uploadModel.getCompleteUploadImg()==null||"".equals(uploadModel.getCompleteUploadImg())) {
						  pick.setText(Html.fromHtml(getResources().getString(R.string.pick)));
						}else{//已上传过照片
							pick.setText(Html.fromHtml(getResources().getString(R.string.rePick)));
							upload_tip.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(uploadModel.getCompleteUploadImg(), pickPicView, initScannerIconOption());
						}
						initUploadView();
					}
				} else {
					Toast.makeText(activity,  jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int errorNo, Throwable t) {
				dismissLoading();	
				Toast.makeText(activity,  "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, 0);
		
	}
	/**
	 * Both an empty URI and a failed load show the same placeholder. Images are cached in memory
	 * and on disk and are downsampled by powers of two.
	 */
	private DisplayImageOptions initScannerIconOption(){
	 DisplayImageOptions options = new DisplayImageOptions.Builder()
			 .showImageForEmptyUri(R.drawable.message_noda_icon)
			 .showImageOnFail(R.drawable.message_noda_icon)
			 .cacheInMemory(true)
			 .cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			 .displayer(new SimpleBitmapDisplayer()).build();
	 return options;
}
	
	private boolean isRequest;
	/**
	 * Uploads the photo at cameraPath. Unlike the other requests, the account value comes from the
	 * "userid" preference.
	 */
	protected void uploadimage() {
		AjaxParams params = new AjaxParams();
		params.put("account", sp.getStringData("userid", ""));
		params.put("orderNum", orderNum);
		params.put("lat", sp.getStringData("latitude", ""));
		params.put("lng", sp.getStringData("longitude", ""));
		// Type "1" marks a loading photo; any other status sends "2".
		String type = (status == 7) ? "1" : "2";
		params.put("type", type);
		try {
			// The photo is decoded at 600 by 600 and streamed under its file name. Any exception
			// here, including a null cameraPath, shows a toast and stops before the loading
			// indicator appears.
			File path = new File(cameraPath);
			params.put("file", ImageUtil.Bitmap2InputStream(ImageUtil.loadBitmap(600, 600, cameraPath, true)),
					path.getName());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "读取照片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		showLoading();
		FinalHttp.fp.post(uploadimage, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				LogUtil.d(TAG,
						"result->" + result.baseJson);
				isRequest = false;
				dismissLoading();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				if (jsonObject.optInt("code") == 2000000) {
					// Stops the timer in the same cases where initLoadingUpView showed it: payType
					// not 3, or payType 3 with payer 2. With payType 3 and payer 1 the timer never
					// started.
					if (status==7) {
						/**装货照片上传成功后，倒计时暂停*/
						if (payType != 3) {
							countDown.stop();
						}else if (payer==2) {//收货方支付
							countDown.stop();
						}
						tvRight.setVisibility(View.GONE);
					}
					JSONObject dataObj = jsonObject.optJSONObject("data");
					// optString gives "" when imgUrl is absent. In that case nothing is displayed
					// and comfirm still reports that no photo exists.
					imageUrl = dataObj.optString("imgUrl");
					upload_tip.setVisibility(View.VISIBLE);
					pick.setText(Html.fromHtml(getResources().getString(R.string.rePick)));
					if (imageUrl != null && !"".equals(imageUrl)) {
						ImageLoader.getInstance().displayImage(imageUrl, pickPicView, initScannerIconOption());
					}
					// Picks the dialog text with the same payer and payType mapping as
					// onActivityResult.
					if (status == 7) {
						if (payer==1) {//发货方支付
							if (payType==3) {
								showAlertDialog2("上传成功", "点击否，可重新拍照；\n点击是，马上开始运货。");
							}else{
								showAlertDialog2("上传成功", "点击否，可重新拍照；\n点击是，进入收款页面。");
							}	
						}else{
							showAlertDialog2("上传成功", "点击否，可重新拍照；\n点击是，马上开始运货。");
						}

					}
				} else {
					Toast.makeText(activity, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				isRequest = false;
				dismissLoading();
				Toast.makeText(activity,  "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, 0);
	}
 
	/**
	 * Shows the timer when payType is not 3, or when it is 3 and payer is 2. The timer counts from
	 * 0 only when no loading photo exists yet. The confirm label follows the model's payer; any
	 * other value keeps the layout text.
	 */
	private void initLoadingUpView() {
		photoRemaid.setVisibility(View.VISIBLE);
		photoRemaid
				.setText("温馨提示：\n1、请拍清货物，上传清晰的照片;\n2、照片不清晰，将会影响您本单收入。\n3、如有疑问，请联系客服热线400-000-0000");
		if (payType != 3) {
			waitingFeeIntro.setVisibility(View.VISIBLE);
			countDown.setVisibility(View.VISIBLE);
			waitRemaid.setVisibility(View.GONE);
			// The wait time comes from the server and sets the timer's starting state.
			countDown.init(null, loadingUpModel.getWaitTime());
			if (loadingUpModel.getLoadingUploadImg()==null||"".equals(loadingUpModel.getLoadingUploadImg())) {
				countDown.start(0);
			}//未拍照时开始计时
		}else{
			if (payer ==2) {
				waitingFeeIntro.setVisibility(View.VISIBLE);
				countDown.setVisibility(View.VISIBLE);
				waitRemaid.setVisibility(View.GONE);
				countDown.init(null, loadingUpModel.getWaitTime());
				if (loadingUpModel.getLoadingUploadImg()==null||"".equals(loadingUpModel.getLoadingUploadImg())) {
					countDown.start(0);
				}//未拍照时开始计时
			}
		}
		tvTitle.setText("装货中");
		if (loadingUpModel.getPayer()==1) {
			confirm.setText("装货完成");
		}else if (loadingUpModel.getPayer()==2) {
			confirm.setText("出发");
		}
	}

	/** 初始化卸货页面 */
	private void initUploadView() {
		tvTitle.setText("卸货中");
		if (payer== 1) {
			waitingFeeIntro.setVisibility(View.GONE);
			countDown.setVisibility(View.GONE);
			waitRemaid.setVisibility(View.VISIBLE);
		} else if (payer== 2) {
			countDown.init(null, uploadModel.getWaitTime());
			countDown.start(0);
			waitingFeeIntro.setVisibility(View.VISIBLE);
			countDown.setVisibility(View.VISIBLE);
			waitRemaid.setVisibility(View.GONE);
		}
		confirm.setText("卸货完毕");
		
	}
	/**
	 * Confirms unloading without checking for a photo. num carries the model's total destination
	 * count.
	 */
	private void unload(){
		AjaxParams params=new AjaxParams();
		params.put("account", sp.getStringData("account", ""));
		params.put("orderNum", orderNum);
		params.put("lat", sp.getStringData("latitude", ""));
		params.put("lng", sp.getStringData("longitude", ""));
		params.put("num", uploadModel.getTotalDestination()+"");
		showLoading();
		SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
		FinalHttp.fp.post(unload, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				dismissLoading();
				LogUtil.d(TAG,
						"result->" + result.baseJson);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				/** 判断请求成功与否 */
				if (jsonObject.optInt("code") == 2000000) {
 
					// When already paid, isLoadReturnImg is true only if imageUrl is non-empty,
					// meaning a photo was uploaded on this screen.
					if (uploadModel.isPay()) {//已支付,进入服务成功页
						Intent intent = new Intent(LoadingActivity.this,ServerSuccessActivity.class);
                        intent.putExtra("senderName",  uploadModel.getOwnerName());
                        intent.putExtra("senderTel",   uploadModel.getOwnerAccount());
                        intent.putExtra("imgUrl", imageUrl);
                        intent.putExtra("orderNum", orderNum);
                        intent.putExtra("isPay", uploadModel.isPay());
                        intent.putExtra("payType", payType);
                        intent.putExtra("isLoadReturnImg", (imageUrl==null||"".equals(imageUrl))?false:true);
                        startActivity(intent);
                        EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
                        finish();
					}else{//未支付，进入收款页面
						// payType 3 asks for the balance notice instead of opening the payment
						// screen; the order closes through that notice's dialog.
						if (payType == 3) {
							getBalanceGather();
						} else {
							Intent intent = new Intent(LoadingActivity.this, PayViewActivity2.class);
							intent.putExtra("id", orderNum);
							intent.putExtra("payType", payType);
							intent.putExtra("payer", payer);
							intent.putExtra("status", 13);// 收款
							intent.putExtra("tempNotPay", false);

							// Example: payer 1 always gives true; payer 2 gives false only when no
							// photo was uploaded here.
							intent.putExtra("isLoadReturnImg",
									(payer != 1 && (imageUrl == null || "".equals(imageUrl))) ? false : true);

							intent.putExtra("senderName", uploadModel.getOwnerName());
							intent.putExtra("senderTel", uploadModel.getOwnerAccount());
							startActivity(intent);
							EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
							finish();
						}
					}
				} else {
					Toast.makeText(activity, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int errorNo, Throwable t) {
				dismissLoading();	
				Toast.makeText(activity,  "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, 0);
	}
	/**
	 * Shows dialog 3 only when the returned message is non-empty. Otherwise the screen stays open
	 * with no further step.
	 */
	private void getBalanceGather() {
		showLoading();
		OrderApi.getInstance().getBalanceGather(orderNum, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				dismissLoading();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				if (jsonObject.optInt("code") == 2000000) {//返回成功
		     		JSONObject dataObj = jsonObject.optJSONObject("data");
		 			String msg=dataObj.optString("message");
		 			if (!StringUtil.isEmpty(msg)) {
	     				showAlertDialog3("收款提示", msg);
				    }
				} else {
					Toast.makeText(activity, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				dismissLoading();
				showToast("网络有误");
			}
		});
	
	}
	
	/**
	 * Single-button notice. Its button opens OrderPayedActivity for this order, posts an "ongoing"
	 * refresh and closes this screen.
	 */
	public void showAlertDialog3(String title, String content) {
		alertDialog3 = new Alert2Dialog(this, title, content);
		alertDialog3.setRightBtnText("我知道了");
		alertDialog3.setLeftBtnGone();
		alertDialog3.setTitleColorBlcak();
		alertDialog3.setCallBack(new Alert2Dialog.CallBack() {
			@Override
			public void cancel() {
			}

			@Override
			public void callBack() {
				Intent intent = new Intent(LoadingActivity.this, OrderPayedActivity.class);
				intent.putExtra("id", orderNum);
				startActivity(intent);					
				EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
				LoadingActivity.this.finish();
			}
 
			@Override
			public void call() {
				
			}
		});
		alertDialog3.show();
	}
	/**
	 * 装货完成
	 */
	private void loadcomplete(){
		AjaxParams params = new AjaxParams();
		params.put("account", sp.getStringData("account", ""));
		params.put("orderNum", orderNum);
		params.put("lat", sp.getStringData("latitude", ""));
		params.put("lng", sp.getStringData("longitude", ""));
		showLoading();
		SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
		FinalHttp.fp.post(loadcomplete, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				dismissLoading();
				LogUtil.d(TAG,
						"result->" + result.baseJson);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				/** 判断请求成功与否 */
				if (jsonObject.optInt("code") == 2000000) {
					if(loadingUpModel.getPayer()==1){//如果是发货方支付
						Intent intent = new Intent(LoadingActivity.this, PayViewActivity2.class);
						intent.putExtra("id", orderNum);
						// Status 9 is passed to the payment screen.
						intent.putExtra("status", 9);//收款
						intent.putExtra("tempNotPay", false);
						intent.putExtra("payType", payType);
						intent.putExtra("payer", payer);
						startActivity(intent);
						LoadingActivity.this.finish();
					}else if(loadingUpModel.getPayer()==2){
						LogUtil.d(TAG, "depart方法");
						// depart shows its own loading indicator and sends its own request after
						// this one has completed.
						depart();
					}

				} else {
					Toast.makeText(activity,  jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int errorNo, Throwable t) {
				dismissLoading();	
				Toast.makeText(activity,  "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, 0);
		
		
	}
 
	 private static final int REQUEST_CODE = 0;
	 static final String[] PERMISSIONS = { Manifest.permission.CAMERA };
	 private long lastClickTime;
	 private HighLight mHightLight;
	 /**
	  * Minimum gap in milliseconds between accepted confirm clicks.
	  */
	 private static final int MIN_CLICK_INTERVAL=1000;
	/**
	 * Example: clicks at 5000 and 5600 ms differ by 600, so the second is dropped. Because a
	 * dropped click leaves lastClickTime unchanged, a click at 6100 passes, 1100 ms after the last
	 * accepted one. A status other than 7 or 11 does nothing.
	 */
	public void comfirm(View v) {
		long currentTime=System.currentTimeMillis();
		if (currentTime-lastClickTime<MIN_CLICK_INTERVAL) {
			return;
		}
		lastClickTime=currentTime;

		if(status==7){//点击确认装货完成
		    if (imageUrl==null||"".equals(imageUrl)) {
		    	Toast.makeText(activity, "请先拍照", Toast.LENGTH_SHORT).show();
			}else{
			    loadcomplete();
			}
		}else if(status==11){//点击卸货完毕 
		    unload();
		}

	}
	
	/**
	 * Does the same as the detail text's click listener.
	 */
	public void checkDetail(View v) {
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra("id", orderNum);		
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
	
	@Override
	protected void onDestroy() {
		// Matches the register call in onCreate, so the bus stops delivering events to a destroyed
		// screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera target path so onCreate can rebuild file if the activity is recreated
		// while the camera is open.
		if (file != null) {
			outState.putString("cameraFile", file.getAbsolutePath());
		}
	}
}
