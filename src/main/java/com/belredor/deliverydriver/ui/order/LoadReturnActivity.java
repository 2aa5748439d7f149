/*
 * Lets a driver take an optional receipt photo for an order, upload it, and then move on to the
 * order detail screen. pick launches the camera through TakePictureUtil and keeps the target file,
 * which the saved instance state preserves across recreation. onActivityResult processes the photo
 * and calls uploadimage, which posts a downsized copy with the order number and the stored
 * location. A successful upload shows the returned image URL in the preview. comfirm opens the
 * detail screen whether or not a photo was sent.
 */
package com.belredor.deliverydriver.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.RefreshFragmentEvent;
import com.belredor.deliverydriver.model.setCurrentEvent;
import com.belredor.deliverydriver.utils.ImageUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.TakePictureUtil;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadReturnActivity extends BaseActivity {

	private SPHelper sp;
	/**
	 * Upload endpoint; each request sends type "2" along with the order number and position.
	 */
	private String uploadimage = Config.namesPaceNew + "/v230/order/uploadimage";
	private String orderNum;
	private ImageView pickPicView;
	private TextView pickPicIntro;
	private Button pick;
	private TakePictureUtil tpu;
	/**
	 * Camera output file, set by pick and restored in onCreate, so the result handler still finds
	 * it if the activity is recreated while the camera is open.
	 */
	private File file;
	private String TAG = "LoadReturnActivity";
	private TextView tvRight;
	private String imageUrl = null;
	private String cameraPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.loading_return);
		sp = SPHelper.make(getApplicationContext());
		tpu = new TakePictureUtil();
		// Restores the camera file path saved in onSaveInstanceState before the views are built.
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
			file = new File(savedInstanceState.getString("cameraFile"));
		}
		initData();
		initView();
	}

	private void initData() {
		// Sent with every upload and forwarded as the "id" extra when opening the detail screen.
		orderNum = getIntent().getStringExtra("orderNum");
	}

	public void pick(View v) {
		file = tpu.startCamera(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (file != null) {
			outState.putString("cameraFile", file.getAbsolutePath());
		}
	}

	private void initView() {
		tvTitle.setText("上传回单");
		pickPicView = (ImageView) findViewById(R.id.pickPicView);
		pickPicIntro = (TextView) findViewById(R.id.pickPicIntro);
		pickPicIntro.setText(Html.fromHtml(getResources().getString(R.string.uploadtips)));
		pick = (Button) findViewById(R.id.pick);
		pick.setText("点击拍照(选传)");
		pickPicView.setImageDrawable(getResources().getDrawable(R.drawable.return_case));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// Only request code 1 is handled; the helper gets the camera file and a 750 by 750
			// size, and a null result ends here without uploading.
			HashMap<String, Object> oBundle = tpu.onStartCammeraResult(this, file, 750, 750);
			if (oBundle == null)
				return;
			cameraPath = (String) oBundle.get("path");
			uploadimage();
		}
	}

	@Override
	protected void doFinish() {
		// Before closing, posts a refresh for the "ongoing" list and two events carrying 0 for
		// subscribers, then finishes through the base class.
		EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));// 刷新进行中列表
		EventBus.getDefault().post(new setCurrentEvent(0));
		EventBus.getDefault().post(new ClickEvent(0));
		super.doFinish();
	}

	private DisplayImageOptions initScannerIconOption() {
		// Images are cached in memory and on disc and scaled down by powers of two, with the same
		// placeholder for empty URIs and for load failures.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.message_noda_icon).showImageOnFail(R.drawable.message_noda_icon)
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		return options;
	}

	protected void uploadimage() {
		AjaxParams params = new AjaxParams();
		params.put("account", sp.getStringData("userid",""));
		params.put("orderNum", orderNum);
		// Location comes from the values stored in SPHelper under "latitude" and "longitude", sent
		// as empty strings if they were never saved.
		params.put("lat", sp.getStringData("latitude", ""));
		params.put("lng", sp.getStringData("longitude", ""));
		params.put("type", "2");

		try {
			File fileUpload = new File(cameraPath);
			// The part sent is a bitmap reloaded at 600 by 600 from cameraPath, under the photo
			// file's name; any failure here returns before the loading indicator is shown.
			params.put("file", ImageUtil.Bitmap2InputStream(ImageUtil.loadBitmap(600, 600, cameraPath, true)),
					fileUpload.getName());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "读取照片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		showLoading();
		FinalHttp.fp.post(uploadimage, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				LogUtil.d(TAG, "result->" + result.baseJson);
				dismissLoading();
				JSONObject jb = null;
				try {
					jb = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// On code 2000000 the preview switches to the server's imgUrl and the button text
				// changes to retake; an empty URL leaves the old preview.
				if (jb.optInt("code") == 2000000) {
					JSONObject jbData = jb.optJSONObject("data");
					Toast.makeText(activity, "拍照成功", Toast.LENGTH_SHORT).show();
					imageUrl = jbData.optString("imgUrl");
					if (imageUrl != null && !"".equals(imageUrl)) {
						pick.setText("重新拍照(选传)");
						ImageLoader.getInstance().displayImage(imageUrl, pickPicView, initScannerIconOption());
					}
				} else {
					Toast.makeText(activity, jb.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable t) {
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, 0);
	}
	
	/**
	 * Uses plain finish rather than doFinish, so the refresh and selection events from doFinish
	 * are not posted on this path.
	 */
	public void comfirm(View v){
		Intent in = new Intent(this,OrderDetailActivity.class);
		in.putExtra("id",orderNum);
		startActivity(in);
		finish();
	}

}
