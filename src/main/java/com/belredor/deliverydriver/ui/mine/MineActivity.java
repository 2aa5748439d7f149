/*
 * Shows and edits the driver's profile. It fetches the profile from the server on create and on
 * each resume, fills the name, car number, car name, battery level and gender views, and copies
 * the face URL, ID card and feature flags into shared preferences. When the stored status is "Y"
 * the form is locked and only viewing is possible. Otherwise the driver can pick a gender, edit
 * name and car number and submit them, or change the avatar through a camera or album dialog whose
 * result reaches onActivityResult and is posted by uploadapproveimg. The isRequest flag, set only
 * by sendRequest, blocks taps while an update is pending and tells the profile callback not to
 * hide that request's loading view.
 */
package com.belredor.deliverydriver.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.RefreshTaskEvent;
import com.belredor.deliverydriver.ui.common.ImageLoaderOptions;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.DialogUtil;
import com.belredor.deliverydriver.utils.ImageUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.TakePictureUtil;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends BaseActivity {

    private static final String TAG = "MineActivity";
	private SPHelper sp;

	/**
	 * Profile endpoint. userinfo() calls it with a GET, and the which 0 branches of sendRequest
	 * and getUserInfo call it with a POST.
	 */
	private String userinfo = Config.namesPaceNew + "/v232/user/userinfo";
	
	// 修改个人信息
	private String updateUrl = Config.namesPaceNew + "/v301/user/updateUserInfo";

	// 修改头像
	private String uploadUrl = Config.namesPace + "uploadImg.action?";

	/**
	 * Endpoint the camera and album flow posts the new face photo to. It answers with data.imgUrl,
	 * whereas uploadUrl answers with a top-level url.
	 */
	private String uploadapproveimg = Config.namesPaceNew + "/v230/user/uploadapproveimg";
	
	private ImageView ivFace;
	private TextView tv_mineAccountNumber = null;
	private TextView tvMan;
	private TextView tvWoman;
	private TextView tvCount;
	private TextView tvCar;
	private TextView tvElectLevel;// 电量
	private EditText etName;
	private EditText etNum;
	/**
	 * Read from preferences in initView. "Y" locks the form, and it also makes getUserInfo close
	 * the page after an avatar change.
	 */
	private String status;
	private Dialog picDialog;
	private TakePictureUtil tpu;
	/**
	 * Kept across recreation through onSaveInstanceState and onCreate, because the camera result
	 * is read in onActivityResult, which can run after the activity has been rebuilt.
	 */
	private File file;// 头像照片
	private String path; // 头像照片路径
	private TextView carNameTx;
	/**
	 * True from the start of sendRequest until either of its callbacks runs. While it is true,
	 * onClick drops every tap.
	 */
	private boolean isRequest;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target saved under "cameraFile", so a photo taken before recreation
		// can still be found.
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
			file = new File(savedInstanceState.getString("cameraFile"));
		}
		addContentView(R.layout.mine_activity);
		sp = SPHelper.make(getApplicationContext());
		activity = this;
		initView();
	}

	private void initView() {
		tvTitle.setText("司机详情");
		ivFace = (ImageView) findViewById(R.id.mine_iv_face);
		tvCount = (TextView) findViewById(R.id.mine_tv_count);
		tvCar = (TextView) findViewById(R.id.mine_tv_grade);
		tvMan = (TextView) findViewById(R.id.mine_tv_man);
		tvWoman = (TextView) findViewById(R.id.mine_tv_woman);
		tvElectLevel = (TextView) findViewById(R.id.tv_elect_level);
		carNameTx = (TextView) findViewById(R.id.carName);
		etName = (EditText) findViewById(R.id.mine_et_name);
		etNum = (EditText) findViewById(R.id.mine_et_car);
		tv_mineAccountNumber = (TextView) findViewById(R.id.tv_mineAccountNumber);
		tv_mineAccountNumber.setText(sp.getStringData("userid", ""));

		tpu = new TakePictureUtil();
		tvCount.setText(sp.getStringData("userid", ""));
		userinfo();
		status = sp.getStringData("status", "N");
		// Besides losing focus, the gender, face and submit views get no click listener in this
		// branch, so tapping them does nothing.
		if ("Y".equals(status)) {
			// 车和名字一旦绑定就不允许修改了
			etName.setFocusable(false);
			etNum.setFocusable(false);
			ivFace.setFocusable(false);
			findViewById(R.id.bt_exit).setVisibility(View.INVISIBLE);

		} else {
			tvMan.setOnClickListener(this);
			tvWoman.setOnClickListener(this);
			ivFace.setOnClickListener(this);
			findViewById(R.id.bt_exit).setOnClickListener(this);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// initView already requested the profile, so the first show of the page sends two profile
		// requests.
		userinfo();
	}
	
	//上传照片
	protected void uploadapproveimg(String imagePath) {
		AjaxParams params = new AjaxParams();
		params.put("account", sp.getStringData("userid", ""));
		params.put("imgType", "faceUrl");
		try {
			File file = new File(imagePath);
			// The photo is reloaded through ImageUtil.loadBitmap with 600 by 600 and sent as a
			// stream under the file's own name. If reading fails, the method toasts and returns
			// before showLoading, so no loading view is left open.
			params.put("file", ImageUtil.Bitmap2InputStream(ImageUtil.loadBitmap(600, 600, imagePath, true)),
					file.getName());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "读取照片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		showLoading();
		// The trailing 0 is the request tag, and this callback does not read it. isRequest is not
		// set here, so other taps stay live during the upload.
		FinalHttp.fp.post(uploadapproveimg, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				LogUtil.d(TAG, "result->" + result.baseJson);
				dismissLoading();
				JSONObject json;
				try {
					json = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Success is code 2000000, as in the other callbacks. Any other code shows the
				// server's msg.
				if (json.optInt("code") == 2000000) {
					JSONObject jsonObject = json.optJSONObject("data");				
					Toast.makeText(activity, "拍照成功", Toast.LENGTH_SHORT).show(); 
					
					String imgUrl = jsonObject.optString("imgUrl");
					
					Toast.makeText(activity, "头像更新成功", Toast.LENGTH_SHORT).show();
					// Global flag raised by each successful profile or face change in this class.
					// Nothing here clears it.
					Config.myData = true;

					spHelper.setStringData("faceUrl", imgUrl);
					ImageLoader.getInstance().displayImage(imgUrl, ivFace, ImageLoaderOptions.initOption());
					ivFace.setBackgroundResource(R.drawable.oval_white_shape);
					// Same event that sendRequest posts after its own avatar upload.
					EventBus.getDefault().post(new ClickEvent(3));
					
				} else {
					Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
				
			}
		}, 0);
	}

	private void setImageToView(String pic, ImageView iv) {
		// Skips null and empty URLs but, unlike the profile callbacks, not the text "null".
		if (pic != null && !"".equals(pic)) {
			// 用ImageLoader加载图片，并设置白色圆框背景
			ImageLoader.getInstance().displayImage(pic, iv);
			iv.setBackgroundResource(R.drawable.oval_white_shape);
		}
	}

	/**
	 * 获取用户信息 方法
	 */
	private void userinfo() {
		AjaxParams params = new AjaxParams();
		// Sends only the account plus what addUserType adds. The tag 0 is not read by this
		// callback.
		params.put("account", spHelper.getStringData("userid", ""));
		ApiParamsHelper.addUserType(params);
		FinalHttp.fp.get(userinfo, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				LogUtil.d(TAG, "result->" + result.baseJson);
				// A profile reply leaves isRequest and the loading view to a pending post, since
				// this request set neither.
				if (!isRequest) {
					dismissLoading();
				}

				JSONObject json;
				try {
					json = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (json.optInt("code") == 2000000) {
					JSONObject data = json.optJSONObject("data");

					// The raw faceUrl is written through spHelper even when it is empty or "null".
					// The branch below writes it again through sp and shows it only when it is a
					// real value.
					spHelper.setStringData("faceUrl", data.optString("faceUrl"));
					String pic = data.optString("faceUrl");
					// org.json's optString turns a JSON null into the text "null", so that text is
					// treated like a missing value.
					if (pic == null || "".equals(pic) || "null".equals(pic)) {

					} else {
						sp.setStringData("faceUrl", pic);
						ImageLoader.getInstance().displayImage(pic, ivFace, ImageLoaderOptions.initOption());
						ivFace.setBackgroundResource(R.drawable.oval_white_shape);
					}

					String mIdCard = data.optString("idCard");
					// A missing ID card leaves the previously stored one in place.
					if (mIdCard == null || "".equals(mIdCard) || "null".equals(mIdCard)) {
					} else {
						sp.setStringData("idCard", mIdCard);
					}

					String mSignCarNum = data.optString("carNum");
					// Only "null" is blanked. An empty car number is shown as it is, in both tvCar
					// and etNum.
					if (mSignCarNum == null || "null".equals(mSignCarNum)) {
						mSignCarNum = "";
					}

					tvCar.setText(mSignCarNum);

                    String carName = data.optString("carName");
                    if (carName == null || "null".equals(carName)) {
                        carName = "";
                    }
                    carNameTx.setText(carName);


                    String mName = data.optString("name");
					if (mName == null || "null".equals(mName)) {
						mName = "";
					}
					etName.setText(mName);

					// Any gender other than "M", including a missing one, marks the female option
					// and sets sex to "女".
					if ("M".equals(data.optString("gender"))) {
						sex = "男";
						tvMan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_agree, 0, 0, 0);
					} else {
						sex = "女";
						tvWoman.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_agree, 0, 0, 0);
					}

					String mWorkCarNum = data.optString("carNum");
					if (mWorkCarNum == null || "null".equals(mWorkCarNum)) {
						mWorkCarNum = "";
					}
					int mElectLevel = data.optInt("electLevel");
					// The server's level name is shown directly. A missing key shows an empty
					// text.
					tvElectLevel.setText(data.optString("electLevelName"));
					etNum.setText(mWorkCarNum);
					// A zero or absent reward type keeps the earlier stored type. The open flag
					// below is stored whenever present, including 0.
					if (data.has("taskRewardType")) {
						int type = data.optInt("taskRewardType");
						if (type != 0) {
							sp.setIntData("taskRewardType", type);
						}
					}
					if (data.has("taskRewardIsOpen")) {
						int isOpen = data.optInt("taskRewardIsOpen");
						sp.setIntData("taskRewardIsOpen", isOpen);

					}

					// Posted after the task reward values are written, so a handler that reads
					// them from preferences sees the new ones.
					EventBus.getDefault().post(new RefreshTaskEvent());

					// optInt gives 0 for a missing key, so each of these flags is reset to 0 when
					// the server omits it.
					int isOpenInviteShare = data.optInt("isOpenInviteShare");;
					spHelper.setIntData("isOpenInviteShare", isOpenInviteShare);  
					
					int is = data.optInt("isOpenCalculateWaitfee");
					spHelper.setIntData("isOpenCalculateWaitfee", is);
					
					int isReward = data.optInt("isOpenReward");
					spHelper.setIntData("isOpenReward", isReward);
					// Stored raw, so the text "null" can end up in preferences although the view
					// shows an empty string.
					spHelper.setStringData("carName", data.optString("carName"));
				} else {
					Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				// Unlike onSuccess, failure dismisses the loading view regardless of isRequest.
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
				
			}
		}, 0);
	}

	/**
	 * 请求方法
	 * 
	 * @param which
	 *            传入请求标签
	 */
	private void sendRequest(int which) {
		AjaxParams params = new AjaxParams();
		String url = "";

		// The flag is set before the post so onClick ignores taps until a callback clears it. Both
		// callbacks reset it first.
		showLoading();
		isRequest = true;
		
		// Both phone and account carry the stored userid. A which outside 0 to 2 leaves the url
		// empty.
		params.put("phone", spHelper.getStringData("userid", ""));
		params.put("account", spHelper.getStringData("userid", ""));

		switch (which) {
		case 0: // 获取司机资料
			url = userinfo;
			ApiParamsHelper.addUserType(params);
			break;
		case 1: // 修改司机资料
			// name and num are filled by the submit tap just before this call. Any sex other than
			// "男" is sent as F.
			params.put("name", name);
			if ("男".equals(sex)) {
				params.put("gender", "M");
			} else {
				params.put("gender", "F");
			}
			params.put("carNumber", num);
			url = updateUrl;
			break;
		case 2: // 修改头像
			try {
				// A failed image read is only logged, and the request still goes out without a
				// face part.
				File file = new File(path);
				params.put("face", ImageUtil.Bitmap2InputStream(ImageUtil.loadBitmap(420, 420, path, false)),
						file.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.put("imgId", "face");
			url = uploadUrl;
			break;
		}

		// which is passed as the request tag and comes back as result.which, which picks the
		// branch in onSuccess.
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult result) {
				LogUtil.d(TAG, "result->" + result.baseJson);
				isRequest = false;
				dismissLoading();

				JSONObject json;
				try {
					json = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (json.optInt("code") == 2000000) {
					switch (result.which) {
					// Unlike userinfo(), this branch stores neither the ID card nor the car name
					// or flags, and it leaves sex unchanged.
					case 0: // 获取司机资料
						JSONObject data = json.optJSONObject("data");
						spHelper.setStringData("faceUrl", data.optString("faceUrl"));
						String pic = data.optString("faceUrl");
						if (pic == null || "".equals(pic) || "null".equals(pic)) {
						} else {
							sp.setStringData("faceUrl", pic);
							ImageLoader.getInstance().displayImage(pic, ivFace, ImageLoaderOptions.initOption());
							ivFace.setBackgroundResource(R.drawable.oval_white_shape);
						}
						String mSignCarNum = data.optString("carNum");
						if (mSignCarNum == null || "null".equals(mSignCarNum)) {
							mSignCarNum = "";
						}
						tvCar.setText(mSignCarNum);

						String mName = data.optString("name");
						if (mName == null || "null".equals(mName)) {
							mName = "";
						}
						etName.setText(mName);

						if ("M".equals(data.optString("gender"))) {
							tvMan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_agree, 0, 0, 0);
						} else {
							tvWoman.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_agree, 0, 0, 0);
						}

						String mWorkCarNum = data.optString("carNum");
						if (mWorkCarNum == null || "null".equals(mWorkCarNum)) {
							mWorkCarNum = "";
						}
						etNum.setText(mWorkCarNum);
						break;
					case 1: // 修改司机资料
						Toast.makeText(activity, "个人信息更新成功", Toast.LENGTH_SHORT).show();
						Config.myData = true;
						// 更新成功则退出当前页面
						doFinish();
						break;
					case 2: // 修改头像
						Toast.makeText(activity, "头像更新成功", Toast.LENGTH_SHORT).show();
						Config.myData = true;

						// This endpoint returns the image address in a top-level url field, not
						// under data.
						String faceUrl = json.optString("url");
						spHelper.setStringData("faceUrl", faceUrl);
						ImageLoader.getInstance().displayImage(faceUrl, ivFace, ImageLoaderOptions.initOption());
						ivFace.setBackgroundResource(R.drawable.oval_white_shape);
						EventBus.getDefault().post(new ClickEvent(3));
						break;
					}
				} else {
					Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				isRequest = false;
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	private void getUserInfo(int which) {
		// Builds the same three requests as sendRequest but sends phone only, never shows loading
		// or sets isRequest, and stays silent on failure or a non-success code.
		AjaxParams params = new AjaxParams();
		String url = "";

		// 司机电话
		params.put("phone", spHelper.getStringData("userid", ""));
		switch (which) {
		case 0:
			url = userinfo;
			ApiParamsHelper.addUserType(params);
			break;
		case 1: // 修改司机资料
			params.put("name", name);
			if ("男".equals(sex)) {
				params.put("gender", "M");
			} else {
				params.put("gender", "F");
			}
			params.put("carNumber", num);
			url = updateUrl;
			break;
		case 2: // 修改头像
			try {
				File file = new File(path);
				params.put("face", ImageUtil.Bitmap2InputStream(ImageUtil.loadBitmap(420, 420, path, false)),
						file.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.put("imgId", "face");
			url = uploadUrl;
			break;
		}

		LogUtil.d(TAG, params.toString());
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult result) {
				LogUtil.d(TAG, "result->" + result.baseJson);
				dismissLoading();

				JSONObject json;
				try {
					json = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (json.optInt("code") == 2000000) {
					switch (result.which) {
					case 0: // 获取司机资料
						JSONObject data = json.optJSONObject("data");
						// Same parsing as userinfo() for the view fields, without the feature
						// flags or the task refresh event.
						spHelper.setStringData("faceUrl", data.optString("faceUrl"));
						String pic = data.optString("faceUrl");
						if (pic == null || "".equals(pic) || "null".equals(pic)) {

						} else {
							sp.setStringData("faceUrl", pic);
							ImageLoader.getInstance().displayImage(pic, ivFace, ImageLoaderOptions.initOption());
							ivFace.setBackgroundResource(R.drawable.oval_white_shape);
						}
						String mIdCard = data.optString("idCard");
						if (mIdCard == null || "".equals(mIdCard) || "null".equals(mIdCard)) {

						} else {
							sp.setStringData("idCard", mIdCard);
						}
						String mSignCarNum = data.optString("carNum");
						if (mSignCarNum == null || "null".equals(mSignCarNum)) {
							mSignCarNum = "";
						}
						tvCar.setText(mSignCarNum);

						String carName = data.optString("carName");
						if (carName == null || "null".equals(carName)) {
							carName = "";
						}
						carNameTx.setText(carName);

						String mName = data.optString("name");
						if (mName == null || "null".equals(mName)) {
							mName = "";
						}
						etName.setText(mName);

						if ("M".equals(data.optString("gender"))) {
							tvMan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_agree, 0, 0, 0);
						} else {
							tvWoman.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_agree, 0, 0, 0);
						}

						String mWorkCarNum = data.optString("carNum");
						if (mWorkCarNum == null || "null".equals(mWorkCarNum)) {
							mWorkCarNum = "";
						}
						etNum.setText(mWorkCarNum);
						break;
					case 1: // 修改司机资料
						Toast.makeText(activity, "个人信息更新成功", Toast.LENGTH_SHORT).show();
						Config.myData = true;
						// 更新成功则退出当前页面
						doFinish();
						break;
					case 2: // 修改头像
						Toast.makeText(activity, "头像更新成功", Toast.LENGTH_SHORT).show();
						Config.myData = true;

						// Stores and shows the new face but posts no ClickEvent, unlike the other
						// avatar paths.
						String faceUrl = json.optString("url");
						spHelper.setStringData("faceUrl", faceUrl);
						ImageLoader.getInstance().displayImage(faceUrl, ivFace, ImageLoaderOptions.initOption());
						ivFace.setBackgroundResource(R.drawable.oval_white_shape);

						// With a locked status, the page closes after a successful avatar change.
						if ("Y".equals(status)) {
							doFinish();
						}
						break;
					}
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
			}
		}, which);
	}

	/**
	 * Filled from etName by the submit tap and read by the which 1 branches.
	 */
	String name;
	/**
	 * sex starts as "男" and follows the server's gender from each profile reply and each gender
	 * tap, so a submit without a tap sends the stored gender.
	 */
	String sex = "男";
	/**
	 * Filled from etNum by the submit tap and read by the which 1 branches.
	 */
	String num;

	@Override
	public void onClick(View v) {
		// The base class handler is skipped too while an update is pending.
		if (isRequest) {
			return;
		}

		super.onClick(v);
		switch (v.getId()) {
		// Only an exactly empty field is rejected. A name made of spaces passes this check.
		case R.id.bt_exit: {
			name = etName.getText().toString();
			num = etNum.getText().toString();
			if ("".equals(name)) {
				Toast.makeText(activity, "姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(num)) {
				Toast.makeText(activity, "车牌号码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			sendRequest(1);
		}
			break;
		case R.id.mine_iv_face: // 上传头像
			// Built once and reused. Passing this as the listener routes the dialog's cancel,
			// camera and album taps back into this method.
			if (picDialog == null) {
				picDialog = new DialogUtil().picDialog(this, "头像示例", R.drawable.iv_auth_head, this);
			}
			picDialog.show();
			break;
		case R.id.dialog_public_tv_cancel: // 取消
			picDialog.dismiss();
			break;
		case R.id.dialog_public_tv_camera: // 拍照
			picDialog.dismiss();
			// The returned file is kept for the requestCode 1 branch of onActivityResult.
			file = tpu.startCamera(this);
			break;
		case R.id.dialog_public_tv_album: // 相册
			picDialog.dismiss();
			// No file is kept here. The album result arrives in the Intent passed to
			// onActivityResult.
			tpu.selectPictrue(this);
			break;
		case R.id.mine_tv_man: // 点击男
			// Each gender tap updates sex and both check marks, so exactly one option shows as
			// selected.
			sex = "男";
			tvMan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_agree, 0, 0, 0);
			tvWoman.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_disagree, 0, 0, 0);
			break;
		case R.id.mine_tv_woman:// 点击女
			sex = "女";
			tvWoman.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_agree, 0, 0, 0);
			tvMan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_disagree, 0, 0, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1: 拍照返回, 2: 相册返回
		if (requestCode == 1) {
			HashMap<String, Object> map = tpu.onStartCammeraResult(this, file, 350, 350);
			LogUtil.d(TAG, "onStartCammeraResult hp->" + (map == null));
			if (map == null) {
				return;
			}
			path = (String) map.get("path");
			// The picked photo goes through uploadapproveimg, not through the which 2 branch of
			// sendRequest.
			uploadapproveimg(path);
		} else if (requestCode == 2) {
			HashMap<String, Object> map = tpu.onStartPicDepotResult(this, data, 350, 350);
			LogUtil.d(TAG, "onStartPicDepotResult hp->" + (map == null));
			if (map == null) {
				return;
			}
			path = (String) map.get("path");
			uploadapproveimg(path);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the key that onCreate reads back, so only a pending camera target survives
		// recreation.
		if (file != null) {
			outState.putString("cameraFile", file.getAbsolutePath());
		}
	}
}
