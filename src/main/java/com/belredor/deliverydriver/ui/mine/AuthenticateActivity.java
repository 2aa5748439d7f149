/*
 * Android screen where a driver supplies six verification photos, uploads each one, and then
 * submits the verification. On creation it first shows photo URLs cached in SPHelper, then asks
 * the server for the user's info, which replaces those fields and stores a few feature flags.
 * Tapping a photo tile records which photo is being replaced in loadPic and opens a picker dialog;
 * the camera or album result comes back through onActivityResult, which turns loadPic into an
 * image-type key and calls uploadapproveimg. A successful upload writes the returned URL into the
 * matching field and into SPHelper under the same key that initData reads. Saving checks that all
 * six fields hold a URL before driverapprove posts the request. The camera output file is kept
 * across activity recreation through the saved instance state.
 */
package com.belredor.deliverydriver.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.DefaultData;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.RefreshTaskEvent;
import com.belredor.deliverydriver.model.updateUserInfoEvent;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.DialogUtil;
import com.belredor.deliverydriver.utils.ImageUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.RoundPicView;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.StringUtil;
import com.belredor.deliverydriver.utils.TakePictureUtil;
import com.belredor.deliverydriver.utils.ToastUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 个人认证，保存资料
 */
public class AuthenticateActivity extends BaseActivity {

	private final static String TAG = "AuthenticateActivity";
	/**
	 * Endpoint used only by request(), which posts a Base64 image and reads back a "url" field.
	 */
	private final static String URL_AUTHENTICATE = Config.namesPace + "uploadImgNewVersion.action?";
	/**
	 * Endpoint used only by requestUpdateUserInfo(), which posts all six photo URLs together.
	 */
	private final static String URL_AUPDATE_USER_INFO = Config.namesPace + "updateDriverIdentificate.action?";

	private Button btSave;

	/**
	 * Clickable tiles, one per photo; each one picks a loadPic code in onClick.
	 */
	private RelativeLayout rl_head_Photo, rl_idCard_fronPhoto, rl_idCard_backPhoto, rl_DrivingLicense_photo,
			rl_DriveLicense_photo, rl_CarBody_photo;
	private RoundPicView iv_head_photo;
	private RoundPicView iv_idCard_fronPhoto;
	private RoundPicView iv_idCard_backPhoto;
	private RoundPicView iv_DrivingLicense_photo;
	private RoundPicView iv_DriveLicense_photo;
	private RoundPicView iv_CarBody_photo;
	private TextView tv_AccountNumber;

	/**
	 * Current URL for each photo, filled from preferences, then from the server, then from
	 * uploads; null or "" means the photo is still missing, and the save check rejects both.
	 */
	private String face = null;
	private String idCard = null;
	private String idCardReverse = null;
	private String drivingLicense = null;
	private String driverLicense = null;
	private String carBody = null;
	/**
	 * Created in initViews and used by the dialog's album and camera choices and by
	 * onActivityResult.
	 */
	private TakePictureUtil tpu; // 照片选择的工具类
	/**
	 * Picker dialog most recently opened from a tile; the cancel, album and camera cases dismiss
	 * this instance.
	 */
	private Dialog dialog;
	/**
	 * Camera output file returned by startCamera, read again in onActivityResult when requestCode
	 * is 1.
	 */
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may run while this activity is destroyed, so the pending photo path is
		// restored here; without it onActivityResult would get a null file after recreation.
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
			file = new File(savedInstanceState.getString("cameraFile"));
		}
		this.addContentView(R.layout.authenticate_acitivity);
		// sp has to be set before initData, which reads every cached URL from it, and initViews
		// later uses it for the account number.
		sp = SPHelper.make(getApplicationContext());
		// initData runs before initViews so that the cached URLs exist by the time setImageToView
		// is called on each view.
		initData();
		initViews();
	}

	/**
	 * 加载数据
	 */
	public void initViews() {
		// Sets the inherited title view to the "认证" text.
		tvTitle.setText("认证");

		btSave = (Button) findViewById(R.id.bt_save);
		iv_head_photo = (RoundPicView) findViewById(R.id.iv_head_photo);
		// Shows the cached head photo at once; setImageToView ignores empty values, so a first
		// visit keeps the layout's default image.
		setImageToView(face, "faceUrl", iv_head_photo);
		rl_head_Photo = (RelativeLayout) findViewById(R.id.rl_head_Photo);
		rl_idCard_fronPhoto = (RelativeLayout) findViewById(R.id.rl_idCard_fronPhoto);
		rl_idCard_backPhoto = (RelativeLayout) findViewById(R.id.rl_idCard_backPhoto);
		rl_DrivingLicense_photo = (RelativeLayout) findViewById(R.id.rl_DrivingLicense_photo);
		rl_DriveLicense_photo = (RelativeLayout) findViewById(R.id.rl_DriveLicense_photo);
		rl_CarBody_photo = (RelativeLayout) findViewById(R.id.rl_CarBody_photo);
		tv_AccountNumber = (TextView) findViewById(R.id.tv_AccountNumber);
		// Shows the stored "userid" as the account number, or an empty text if none is stored.
		tv_AccountNumber.setText(sp.getStringData("userid", ""));
		iv_idCard_fronPhoto = (RoundPicView) findViewById(R.id.iv_idCard_fronPhoto);
		setImageToView(idCard, "idCardUrl", iv_idCard_fronPhoto);
		iv_idCard_backPhoto = (RoundPicView) findViewById(R.id.iv_idCard_backPhoto);
		setImageToView(idCardReverse, "idCardReverseUrl", iv_idCard_backPhoto);
		iv_DrivingLicense_photo = (RoundPicView) findViewById(R.id.iv_DrivingLicense_photo);
		setImageToView(drivingLicense, "drivingLicenseUrl", iv_DrivingLicense_photo);
		iv_DriveLicense_photo = (RoundPicView) findViewById(R.id.iv_DriveLicense_photo);
		setImageToView(driverLicense, "driverLicenseUrl", iv_DriveLicense_photo);
		iv_CarBody_photo = (RoundPicView) findViewById(R.id.iv_CarBody_photo);
		setImageToView(carBody, "carPhotoUrl", iv_CarBody_photo);

		// Created before setListener so any tile click can already use the picker utility.
		tpu = new TakePictureUtil();

		setListener();
		// Network refresh starts last, after every view is bound; its callback writes into these
		// views and replaces the cached URLs with the server's values.
		sendRequest();
	}

	/**
	 * Endpoint for submitting the verification; its request body carries only the account.
	 */
	private String driverapprove = Config.namesPaceNew + "/v230/user/driverapprove"; // 提交认证资料
	/**
	 * Endpoint that returns the user's photo URLs and reward and feature flags.
	 */
	private String usefinfo = Config.namesPaceNew + "/v232/user/userinfo"; // 用户信息

	private SPHelper sp = null;

	/**
	 * 读取本地保存的认证照片地址
	 */
	private void initData() {
		face = sp.getStringData("faceUrl", "");
		idCard = sp.getStringData("idCardUrl", "");
		idCardReverse = sp.getStringData("idCardReverseUrl", "");
		drivingLicense = sp.getStringData("drivingLicenseUrl", "");
		driverLicense = sp.getStringData("driverLicenseUrl", "");
		carBody = sp.getStringData("carPhotoUrl", "");
	}

	/**
	 * The activity itself handles every tile click and the save click; picDialog is also handed
	 * this, so the dialog's cancel, album and camera buttons reach the same onClick.
	 */
	public void setListener() {
		btSave.setOnClickListener(this);
		rl_head_Photo.setOnClickListener(this);
		rl_idCard_fronPhoto.setOnClickListener(this);
		rl_idCard_backPhoto.setOnClickListener(this);
		rl_DrivingLicense_photo.setOnClickListener(this);
		rl_DriveLicense_photo.setOnClickListener(this);
		rl_CarBody_photo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_save:
			// Values read with getString from a JSON null arrive as the literal text "null", so
			// each field is turned back into null here before the completeness check.
			if ("null".equals(face)) {
				face = null;
			}
			if ("null".equals(drivingLicense)) {
				drivingLicense = null;
			}

			if ("null".equals(driverLicense)) {
				driverLicense = null;
			}
			if ("null".equals(idCard)) {
				idCard = null;
			}

			if ("null".equals(idCardReverse)) {
				idCardReverse = null;
			}

			if ("null".equals(carBody)) {
				carBody = null;
			}

			// Any one missing photo blocks the submit; for example, with carBody set to "" only
			// the toast appears and no request is sent.
			if (StringUtil.isEmpty(face) || StringUtil.isEmpty(drivingLicense) || StringUtil.isEmpty(driverLicense)
					|| StringUtil.isEmpty(idCard) || StringUtil.isEmpty(idCardReverse) || StringUtil.isEmpty(carBody)) {
				ToastUtil.showToastShort(activity, "请补全照片");
				return;
			}
			driverapprove();
			break;

		// loadPic codes are 1 head, 2 ID front, 5 ID back, 3 drivingLicense, 4 driverLicense, 6
		// car body; onActivityResult uses the same mapping.
		case R.id.rl_head_Photo:
			loadPic = 1;
			dialog = new DialogUtil().picDialog(this, "头像照片示例", R.drawable.iv_auth_head, this);
			dialog.show();
			break;
		case R.id.rl_idCard_fronPhoto:
			loadPic = 2;
			dialog = new DialogUtil().picDialog(this, "身份证正面示例", R.drawable.iv_auth_fron_photo, this);
			dialog.show();
			break;
		case R.id.rl_idCard_backPhoto:
			loadPic = 5;
			dialog = new DialogUtil().picDialog(this, "身份证反面示例", R.drawable.iv_auth_back_photo, this);
			dialog.show();
			break;
		case R.id.rl_DrivingLicense_photo:
			loadPic = 3;
			dialog = new DialogUtil().picDialog(this, "行驶证照片示例", R.drawable.iv_auth_driving_license, this);
			dialog.show();
			break;
		case R.id.rl_DriveLicense_photo:
			loadPic = 4;
			dialog = new DialogUtil().picDialog(this, "驾驶证照片示例", R.drawable.iv_auth_drive_license, this);
			dialog.show();
			break;
		case R.id.rl_CarBody_photo:
			loadPic = 6;
			dialog = new DialogUtil().picDialog(this, " 车身照片示例", R.drawable.iv_car_body_photo, this);
			dialog.show();
			break;
		// These three ids only come from the dialog that one of the tile cases created, so dialog
		// has already been set when they arrive.
		case R.id.dialog_public_tv_cancel:// 取消
			dialog.dismiss();
			break;
		case R.id.dialog_public_tv_album:// 从相册选择
			dialog.dismiss();
			tpu.selectPictrue(this);
			break;
		case R.id.dialog_public_tv_camera:// 拍照
			dialog.dismiss();
			// Keeps the returned file so that onActivityResult, or onSaveInstanceState before it,
			// can find the captured image.
			file = tpu.startCamera(this);
			break;
		default:
			break;
		}
		// Every click, handled above or not, is also passed to the base class.
		super.onClick(v);
	}

	/**
	 * 获取用户信息
	 */
	private void sendRequest() {
		AjaxParams params = new AjaxParams();
		params.put("account", spHelper.getStringData("userid", ""));
		ApiParamsHelper.addUserType(params);
		showLoading();
		FinalHttp.fp.get(usefinfo, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				LogUtil.i(TAG, "result:" + result.baseJson);

				// A reply that is not JSON shows a format-error toast and stops without touching
				// any field.
				if (!PatternUtil.isJson(result.baseJson)) {
					ToastUtil.showToastShort(activity, "数据格式错误");
					dismissLoading();
					return;
				}

				Gson gson = new Gson();
				JsonResult<DefaultData> jtemp = gson.fromJson(result.baseJson,
						new TypeToken<JsonResult<DefaultData>>() {
						}.getType());
				// 2000000 is the success code this file checks in every reply.
				if (jtemp == null || jtemp.code != 2000000L) {
					ToastUtil.showToastShort(activity, "" + jtemp.msg);
				} else { // 解析成功
					// The spinner is dismissed early because the JSONException path below returns
					// before the dismissLoading at the end.
					dismissLoading();
					try {
						JSONObject json1;
						json1 = new JSONObject(result.baseJson);

						JSONObject json2 = json1.getJSONObject("data");
						// getString throws when a key is absent, so a missing field skips every
						// assignment after it through the catch.
						face = json2.getString("faceUrl");
						if (!"null".equals(face) && !StringUtil.isEmpty(face)) {
							ImageLoader.getInstance().displayImage(face, iv_head_photo);
							iv_head_photo.setBackgroundResource(R.drawable.oval_white_shape);
						}

						idCard = json2.getString("idCardUrl");
						if (!StringUtil.isEmpty(idCard)) {
							ImageLoader.getInstance().displayImage(idCard, iv_idCard_fronPhoto);
						}

						drivingLicense = json2.getString("drivingLicenseUrl");
						if (!"null".equals(drivingLicense) && !StringUtil.isEmpty(drivingLicense)) {
							ImageLoader.getInstance().displayImage(drivingLicense, iv_DrivingLicense_photo);
						}

						driverLicense = json2.getString("driverLicenseUrl");
						if (!"null".equals(driverLicense) && !StringUtil.isEmpty(driverLicense)) {
							ImageLoader.getInstance().displayImage(driverLicense, iv_DriveLicense_photo);
						}

						// This field is read from the key "idCardReverse", while uploads and
						// preferences use "idCardReverseUrl".
						idCardReverse = json2.getString("idCardReverse");
						if (!"null".equals(idCardReverse) && !StringUtil.isEmpty(idCardReverse)) {
							ImageLoader.getInstance().displayImage(idCardReverse, iv_idCard_backPhoto);
						}

						carBody = json2.getString("carPhotoUrl");
						if (!"null".equals(carBody) && !StringUtil.isEmpty(carBody)) {
							ImageLoader.getInstance().displayImage(carBody, iv_CarBody_photo);
						}

						// A taskRewardType of 0 is not stored, so an earlier non-zero value is
						// kept; taskRewardIsOpen is stored even when it is 0.
						if (json2.has("taskRewardType")) {
							int taskRewardType = json2.optInt("taskRewardType");
							if (taskRewardType != 0) {
								sp.setIntData("taskRewardType", taskRewardType);
							}
						}
						if (json2.has("taskRewardIsOpen")) {
							int taskRewardIsOpen = json2.optInt("taskRewardIsOpen");
							sp.setIntData("taskRewardIsOpen", taskRewardIsOpen);
						}
						// Posted once the reward flags are stored, so any subscriber that reloads
						// on this event reads the new values.
						EventBus.getDefault().post(new RefreshTaskEvent());
						// optInt gives 0 when a key is missing, so an absent flag is saved as 0.
						spHelper.setIntData("isOpenInviteShare", json2.optInt("isOpenInviteShare"));
						spHelper.setIntData("isOpenCalculateWaitfee", json2.optInt("isOpenCalculateWaitfee"));

						spHelper.setIntData("isOpenReward", json2.optInt("isOpenReward"));
						sp.setStringData("carName", json2.optString("carName"));
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}

				}
				dismissLoading();
			}

			@Override
			public void onFailure(int error, Throwable msg) {
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, 0);
	}

	private String uploadapproveimg = Config.namesPaceNew + "/v230/user/uploadapproveimg"; // 图片上传

	/**
	 * 提交认证资料
	 */
	private void driverapprove() {
		AjaxParams params = new AjaxParams();

		params.put("account", sp.getStringData("userid", ""));

		showLoading();
		FinalHttp.fp.post(driverapprove, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult result) {

				LogUtil.d(TAG, "result->" + result.baseJson);
				// Dismissed before parsing so the spinner is gone even when the reply is not valid
				// JSON and the method returns early.
				dismissLoading();
				JSONObject obj;
				try {
					obj = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				int code = obj.optInt("code");
				if (code == 2000000) {
					ToastUtil.showToastShort(activity, "保存资料成功！！！");
					AuthenticateActivity.this.finish();
				} else {
					Toast.makeText(activity, obj.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int error, Throwable msg) {
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, 0);
	}

	/**
	 * Uploads one photo under imgType; on success it saves the returned imgUrl into the matching
	 * field and into the preference key of the same name, then shows it in imageView.
	 */
	protected void uploadapproveimg(final String imgType, final ImageView imageView, String path) {
		AjaxParams params = new AjaxParams();
		params.put("account", sp.getStringData("userid", ""));
		params.put("imgType", imgType); // idCardUrl:身份证正面照;
		// idCardReverseUrl:身份证反面照;drivingLicenseUrl:行驶证;driverLicenseUrl:驾驶证;

		try {
			File file = new File(path);
			// The image is scaled to fit within 600 by 600 before it is streamed; any failure to
			// read it shows a toast and returns before the spinner is shown.
			Bitmap bitmap = ImageUtil.loadBitmap(600, 600, path, true);
			InputStream is = ImageUtil.Bitmap2InputStream(bitmap);
			params.put("file", is, file.getName());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "读取照片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		showLoading();
		FinalHttp.fp.post(uploadapproveimg, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult result) {

				LogUtil.d(TAG, "result->" + result.baseJson);
				dismissLoading();
				JSONObject obj;
				try {
					obj = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				int code = obj.optInt("code");
				if (code == 2000000) {

					// The URL is read from data.imgUrl; optString gives "" when the key is absent.
					JSONObject optJSONObject = obj.optJSONObject("data");
					Toast.makeText(activity, "拍照成功", Toast.LENGTH_SHORT).show();
					String imgUrl = optJSONObject.optString("imgUrl");
					// Each imgType is also the preference key that initData reads, which is how an
					// upload is still shown the next time the screen opens.
					if ("faceUrl".equals(imgType)) {
						face = imgUrl;
						sp.setStringData("faceUrl", imgUrl);
					} else if ("idCardUrl".equals(imgType)) {
						idCard = imgUrl;
						sp.setStringData("idCardUrl", imgUrl);
					} else if ("drivingLicenseUrl".equals(imgType)) {
						drivingLicense = imgUrl;
						sp.setStringData("drivingLicenseUrl", imgUrl);
					} else if ("driverLicenseUrl".equals(imgType)) {
						driverLicense = imgUrl;
						sp.setStringData("driverLicenseUrl", imgUrl);
					} else if ("idCardReverseUrl".equals(imgType)) {
						idCardReverse = imgUrl;
						sp.setStringData("idCardReverseUrl", imgUrl);
					} else if ("carPhotoUrl".equals(imgType)) {
						carBody = imgUrl;
						sp.setStringData("carPhotoUrl", imgUrl);
					}
					// The face type also gets the oval background, so the head photo looks the
					// same after an upload as after loading.
					setImageToView(imgUrl, imgType, imageView);
				} else {
					Toast.makeText(activity, obj.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int error, Throwable msg) {
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, 0);
	}

	/**
	 * Shows imagePath in imageView only when it is neither null nor ""; the "faceUrl" type also
	 * sets the oval white background.
	 */
	private void setImageToView(String imagePath, String imgType, ImageView imageView) {
		if (imagePath != null && !"".equals(imagePath)) {
			if (imgType.equals("faceUrl")) {
				ImageLoader.getInstance().displayImage(imagePath, imageView);
				imageView.setBackgroundResource(R.drawable.oval_white_shape);

			} else {
				ImageLoader.getInstance().displayImage(imagePath, imageView);
			}
		}

	}

	private DisplayImageOptions initScannerIconOption() {

		return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.message_noda_icon)
				.showImageOnFail(R.drawable.message_noda_icon).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).displayer(new SimpleBitmapDisplayer()).build();
	}

	private void request(final String tag, String willUploadPicPath) {

		AjaxParams params = new AjaxParams();

		try {
			File file = new File(willUploadPicPath);
			Bitmap bitmap = ImageUtil.loadBitmap(600, 600, willUploadPicPath, false);
			params.put("imgUrl", ImageUtil.BitmapBase64(bitmap));
		} catch (Exception e) {
			e.printStackTrace();
		}

		showLoading("上传中,请稍候...");
		LogUtil.i(TAG, "params: " + params);
		FinalHttp.fp.post(URL_AUTHENTICATE, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult result) {
				LogUtil.i(TAG, "result:" + result.baseJson);

				if (!PatternUtil.isJson(result.baseJson)) {
					ToastUtil.showToastShort(activity, "数据格式错误");
					dismissLoading();
					return;
				}

				Gson gson = new Gson();
				JsonResult<DefaultData> jtemp = gson.fromJson(result.baseJson,
						new TypeToken<JsonResult<DefaultData>>() {
						}.getType());
				if (jtemp == null || jtemp.code != 2000000L) {
					dismissLoading();
					ToastUtil.showToastShort(activity, "" + jtemp.msg);
				} else { // 解析成功
					dismissLoading();
					LogUtil.i(TAG, "------result-----" + result.baseJson);
					try {
						JSONObject json1 = new JSONObject(result.baseJson);
						JSONObject json2 = json1.getJSONObject("data");
						switch (loadPic) {
						case 1:
							face = json2.getString("url");
							if (!StringUtil.isEmpty(face)) {
								ImageLoader.getInstance().displayImage(face, iv_head_photo);
								iv_head_photo.setBackgroundResource(R.drawable.oval_white_shape);
							}
							break;
						case 2:
							idCard = json2.getString("url");
							if (!StringUtil.isEmpty(idCard)) {
								ImageLoader.getInstance().displayImage(idCard, iv_idCard_fronPhoto);
							}
							break;
						case 3:
							drivingLicense = json2.getString("url");
							if (!StringUtil.isEmpty(drivingLicense)) {
								ImageLoader.getInstance().displayImage(drivingLicense, iv_DrivingLicense_photo);
							}
							break;
						case 4:
							driverLicense = json2.getString("url");
							if (!StringUtil.isEmpty(driverLicense)) {
								ImageLoader.getInstance().displayImage(driverLicense, iv_DriveLicense_photo);
							}
							break;
						case 5:
							idCardReverse = json2.getString("url");
							if (!StringUtil.isEmpty(idCardReverse)) {
								ImageLoader.getInstance().displayImage(idCardReverse, iv_idCard_backPhoto);
							}
							break;
						case 6:
							carBody = json2.getString("url");
							if (!StringUtil.isEmpty(carBody)) {
								ImageLoader.getInstance().displayImage(carBody, iv_CarBody_photo);
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					ToastUtil.showToastShort(activity, "上传照片成功");
				}
			}

			@Override
			public void onFailure(int error, Throwable msg) {
				dismissLoading();
				Toast.makeText(activity, "网络有误，请重新上传", Toast.LENGTH_SHORT).show();
			}
		}, 0);
	}

	/**
	 * 加载哪副图片
	 */
	private int loadPic = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The camera result is read from the saved file, while the album result (requestCode 2) is
		// read from the returned Intent; both are handed to tpu with 500 by 500 as the size
		// limits.
		if (requestCode == 1) { // 1 是相机 2 是相册
			HashMap<String, Object> picDepotResult = tpu.onStartCammeraResult(this, file, 500, 500);
			// A null result ends the method here, before the call to super.onActivityResult at the
			// end.
			if (picDepotResult == null) {
				return;
			}
			String path = (String) picDepotResult.get("path");
			// loadPic picks both the imgType key and the view; for example, 5 uploads with
			// "idCardReverseUrl" and then shows the result in the ID back view.
			switch (loadPic) {
			case 1:
				uploadapproveimg("faceUrl", iv_head_photo, path);
				break;
			case 2:
				uploadapproveimg("idCardUrl", iv_idCard_fronPhoto, path);
				break;
			case 3:
				uploadapproveimg("drivingLicenseUrl", iv_DrivingLicense_photo, path);
				break;
			case 4:
				uploadapproveimg("driverLicenseUrl", iv_DriveLicense_photo, path);
				break;
			case 5:
				uploadapproveimg("idCardReverseUrl", iv_idCard_backPhoto, path);
				break;
			case 6:
				uploadapproveimg("carPhotoUrl", iv_CarBody_photo, path);
				break;
			}
		} else if (requestCode == 2) {

			HashMap<String, Object> picDepotResult = tpu.onStartPicDepotResult(this, data, 500, 500);
			if (picDepotResult == null) {
				return;
			}
			String path = (String) picDepotResult.get("path");
			switch (loadPic) {
			case 1:
				uploadapproveimg("faceUrl", iv_head_photo, path);
				break;
			case 2:
				uploadapproveimg("idCardUrl", iv_idCard_fronPhoto, path);
				break;
			case 3:
				uploadapproveimg("drivingLicenseUrl", iv_DrivingLicense_photo, path);
				break;
			case 4:
				uploadapproveimg("driverLicenseUrl", iv_DriveLicense_photo, path);
				break;
			case 5:
				uploadapproveimg("idCardReverseUrl", iv_idCard_backPhoto, path);
				break;
			case 6:
				uploadapproveimg("carPhotoUrl", iv_CarBody_photo, path);
				break;

			}

			LogUtil.d(TAG, "path-->" + path);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void requestUpdateUserInfo() {
		AjaxParams param = new AjaxParams();
		param.put("phone", spHelper.getStringData("account", ""));
		param.put("faceUrl", face);
		param.put("idCardUrl", idCard);
		param.put("idCardReverseUrl", idCardReverse);
		param.put("drivingLicenseUrl", drivingLicense);
		param.put("driverLicenseUrl", driverLicense);
		param.put("carPhotoUrl", carBody);

		FinalHttp.fp.post(URL_AUPDATE_USER_INFO, param, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult result) {
				LogUtil.i(TAG, "result:" + result.baseJson);

				if (!PatternUtil.isJson(result.baseJson)) {
					ToastUtil.showToastShort(activity, "数据格式错误");
					dismissLoading();
					return;
				}

				Gson gson = new Gson();
				JsonResult<DefaultData> jtemp = gson.fromJson(result.baseJson,
						new TypeToken<JsonResult<DefaultData>>() {
						}.getType());
				if (jtemp == null || jtemp.code != 2000000L) {
					ToastUtil.showToastShort(activity, "" + jtemp.msg);
				} else { // 解析成功
					ToastUtil.showToastShort(activity, "保存资料成功！！！");
					AuthenticateActivity.this.finish();
				}

				EventBus.getDefault().post(new updateUserInfoEvent());
				dismissLoading();
			}

			@Override
			public void onFailure(int error, Throwable msg) {
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, 0);
	}

	/**
	 * Saves the pending camera file path under "cameraFile", which onCreate reads back if the
	 * activity is recreated before the camera returns.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (file != null) {
			outState.putString("cameraFile", file.getAbsolutePath());
		}
	}
}
