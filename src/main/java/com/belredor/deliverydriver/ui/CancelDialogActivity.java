/*
 * Shows an order-cancelled notice as a dialog-style activity. It reads an order model from the
 * launching intent, lists the order's start, waypoint and end addresses, draws a driving route
 * between start and end on an AMap view, and speaks a cancellation line through Baidu TTS when
 * sound is on. onCreate fixes the order of steps: TTS files are copied first, views are bound
 * before the sound state and map use them, and the model is loaded before showDataToView and
 * setMapView read it. Config.iscloseDialog is false while the screen is up and is set true again
 * on close and destroy. Closing posts EventBus events for other screens, and the sound choice is
 * kept in SPHelper under "sound_control".
 */
package com.belredor.deliverydriver.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.MainModelNew;
import com.belredor.deliverydriver.data.SendAddrModel;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.FirstEvent;
import com.belredor.deliverydriver.model.OrderFinishEvent;
import com.belredor.deliverydriver.model.RefreshFragmentEvent;
import com.belredor.deliverydriver.utils.AMapUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.baidutts.BaiduTTSUtil;
import com.belredor.deliverydriver.utils.overlayutil.DrivingRouteOverlay;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

public class CancelDialogActivity extends Activity implements
		View.OnClickListener, AMap.OnMapClickListener {
	/**
	 * Row kinds passed to setAddress, which picks the row icon by these values 0, 1 and 2.
	 */
	private final int STARTADDRESS = 0;
	private final int PASSADDRESS = 1;
	private final int ENDADDRESS = 2;
	private Button mKnock;
	private TextureMapView mapView;
	private TextView mOrderType;
	private ImageView mSoundIMG;
	private SlidingDrawer mSlidingDrawer;
	private ImageView mUpDnView;
	private View mHandleView;
	private TextView mUpDntv;

	/**
	 * Kept from onCreate so initMapView can pass it to mapView.onCreate after the layout exists.
	 */
	private Bundle outState;
	private DrivingRouteOverlay overlay;
	/**
	 * Voice prompt switch: loaded from preferences in initSoundControl, flipped by soundControl,
	 * and checked by showDataToView before speaking.
	 */
	private boolean open = true;
	private SPHelper sp;
	private AMap aMap;
	private String orderNum;
	private String userid;
	private RouteSearch mSearch;
	/**
	 * Set by the drive search callback, only when the result has at least one path.
	 */
	DriveRouteResult route = null;
	private double mylon, mylat;

	private MainModelNew model;
	private LinearLayout address_layout;
	private Dialog dialog;
	private RelativeLayout rlayout_orderType;
	private LoadingDialog dialogLoading;

	private static final String TAG = "CancelDialogActivity";
	private String mSampleDirPath;

	private static final String SAMPLE_DIR_NAME = "baiduTTS";
	private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
	private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
	private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
	private static final String LICENSE_FILE_NAME = "temp_license";
	private static final String ENGLISH_SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female_en.dat";
	private static final String ENGLISH_SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male_en.dat";
	private static final String ENGLISH_TEXT_MODEL_NAME = "bd_etts_text_en.dat";
	
	@Override
	protected void onResume() {
		super.onResume();
		// TextureMapView needs the activity's lifecycle calls forwarded to it; onPause, onDestroy
		// and onSaveInstanceState do the same below.
		mapView.onResume();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		outState = savedInstanceState;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Sent before any view is set up, with "cancel" as the tag carried by the refresh event.
		EventBus.getDefault().post(new RefreshFragmentEvent("cancel"));
		// Stays false while this screen is open; finishDialog and onDestroy set it back to true.
		Config.iscloseDialog = false;
		this.setFinishOnTouchOutside(false);
		dialogLoading = new LoadingDialog(this);
		sp = SPHelper.make(getApplicationContext());
		
		// The stored strings are parsed with Double.valueOf, and the literal values are used only
		// when no value is stored; a stored non-numeric string would throw NumberFormatException
		// here.
		mylon = Double.valueOf(sp.getStringData("longitude", "113.275995"));
		mylat = Double.valueOf(sp.getStringData("latitude", "23.268906"));

		// initView must run before initSoundControl, initMapView and showDataToView, because those
		// touch views bound only after setContentView.
		initialEnv();
		receiveDataFromPreActivity();
		initView();
		initSoundControl();
		initMapView();

		showDataToView();
		setMapView(model);
	}
	private void receiveDataFromPreActivity() {
		Bundle extras = getIntent().getExtras();
		// With no extras, model stays null and showDataToView returns early.
		if (extras == null) {
			return;
		}
		model = (MainModelNew) extras.getSerializable("model");
	}
	// Copies the Baidu TTS model and license files from assets to external storage
	private void initialEnv() {

		// Built once per instance from external storage; each file is then copied only if it is
		// not already there, so later launches skip the copying.
		if (mSampleDirPath == null) {
			String sdcardPath = Environment.getExternalStorageDirectory()
					.toString();
			mSampleDirPath = sdcardPath + "/" + SAMPLE_DIR_NAME;
		}
		makeDir(mSampleDirPath);
		copyFromAssetsToSdcard(false, SPEECH_FEMALE_MODEL_NAME, mSampleDirPath
				+ "/" + SPEECH_FEMALE_MODEL_NAME);
		copyFromAssetsToSdcard(false, SPEECH_MALE_MODEL_NAME, mSampleDirPath
				+ "/" + SPEECH_MALE_MODEL_NAME);
		copyFromAssetsToSdcard(false, TEXT_MODEL_NAME, mSampleDirPath + "/"
				+ TEXT_MODEL_NAME);
		copyFromAssetsToSdcard(false, LICENSE_FILE_NAME, mSampleDirPath + "/"
				+ LICENSE_FILE_NAME);
		copyFromAssetsToSdcard(false, "english/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/"
				+ ENGLISH_SPEECH_FEMALE_MODEL_NAME);
		copyFromAssetsToSdcard(false, "english/" + ENGLISH_SPEECH_MALE_MODEL_NAME, mSampleDirPath + "/"
				+ ENGLISH_SPEECH_MALE_MODEL_NAME);
		copyFromAssetsToSdcard(false, "english/" + ENGLISH_TEXT_MODEL_NAME, mSampleDirPath + "/"
				+ ENGLISH_TEXT_MODEL_NAME);
	}
	private void makeDir(String dirPath) {
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	/**
	 * Copies one asset to dest. When isCover is false an existing dest is left untouched. Data
	 * moves in 1024-byte chunks until read returns -1 at end of stream. A missing asset or
	 * unopenable dest is only logged, while an I/O error during the copy deletes dest. Both
	 * streams are closed in finally whichever path is taken.
	 */
	private void copyFromAssetsToSdcard(boolean isCover, String source,
			String dest) {
		File file = new File(dest);
		if (isCover || (!isCover && !file.exists())) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = getResources().getAssets().open(source);
				String path = dest;
				fos = new FileOutputStream(path);
				byte[] buffer = new byte[1024];
				int size = 0;
				while ((size = is.read(buffer, 0, 1024)) >= 0) {
					fos.write(buffer, 0, size);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Without this delete, a half-written file would pass the exists check and never
				// be copied again.
				file.delete();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void speak(String wl){
		BaiduTTSUtil.speak(wl);
	}
	private void initSoundControl() {
		// Defaults to on when the key was never saved; mSoundIMG must already be bound by
		// initView.
		open = sp.getBooleanData("sound_control", true);
		if (open) {
			mSoundIMG.setBackgroundResource(R.drawable.sound_open);
		} else {
			mSoundIMG.setBackgroundResource(R.drawable.sound_close);
		}
	}

	private void initView() {
		// Every findViewById in this class depends on this layout, including the map view found in
		// initMapView.
		setContentView(R.layout.dialog_view_cancel);
		rlayout_orderType = (RelativeLayout) findViewById(R.id.rlayout_orderType);
		mOrderType = (TextView) findViewById(R.id.mOrderType);
		mKnock = (Button) findViewById(R.id.mKnock);
		address_layout = (LinearLayout) findViewById(R.id.address_layout);
		mSoundIMG = (ImageView) findViewById(R.id.iv_sound);
		mSlidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
		mUpDnView = (ImageView) findViewById(R.id.up_dn_view);
		mHandleView = findViewById(R.id.handle);
		mUpDntv = (TextView) findViewById(R.id.up_dn_tv);
		mKnock.setOnClickListener(this);
	}

	private void initMapView() {
		mapView = (TextureMapView) findViewById(R.id.bmapsView);
		mapView.onCreate(outState);
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setLogoBottomMargin(-50);
		aMap.setOnMapClickListener(this);
		// One RouteSearch per activity; setMapView starts the drive query on it.
		mSearch = new RouteSearch(this);
	}

	private void setfromandtoMarker(LatLonPoint startPoint,
			LatLonPoint endPoint) {
		aMap.addMarker(new MarkerOptions()
				.position(AMapUtil.convertToLatLng(startPoint))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.main_start)));
		aMap.addMarker(new MarkerOptions()
				.position(AMapUtil.convertToLatLng(endPoint))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.main_end)));
	}

	/**
	 * Address lat and lng are strings parsed with Double.valueOf, and LatLonPoint takes latitude
	 * first. The query is sent with no waypoints or avoid areas. Its result arrives later in
	 * listener.onDriveRouteSearched, while the start and end markers are placed at once.
	 */
	private void setMapView(MainModelNew mmn) {
		SendAddrModel start = mmn.getStartAddress();
		SendAddrModel end = mmn.getEndAddress();
		LatLonPoint startPoint = new LatLonPoint(Double.valueOf(start.lat),
				Double.valueOf(start.lng));
		LatLonPoint endPoint = new LatLonPoint(Double.valueOf(end.lat),
				Double.valueOf(end.lng));
		setfromandtoMarker(startPoint, endPoint);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
				fromAndTo, 5, null, null, "");
		mSearch.calculateDriveRouteAsyn(query);
		mSearch.setRouteSearchListener(listener);
	}

	RouteSearch.OnRouteSearchListener listener = new RouteSearch.OnRouteSearchListener() {

		@Override
		public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

		}

		@Override
		public void onRideRouteSearched(RideRouteResult result, int errorCode) {
		}

		@Override
		public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
			// A null result, or one with no paths, leaves only the two markers on the map.
			// Otherwise only the first path is drawn, 12 wide without node icons, and zoomToSpan
			// fits the camera to it.
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					route = result;
					DrivePath drivePath = route.getPaths().get(0);
					DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(CancelDialogActivity.this,
							aMap, drivePath, route.getStartPos(),
							route.getTargetPos(), null);
					drivingRouteOverlay.setNodeIconVisibility(false);
					drivingRouteOverlay.setIsColorfulline(true);// 是否用颜色展示交通拥堵情况
					drivingRouteOverlay.setRouteWidth(12);
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();
				}
			}
		}

		@Override
		public void onBusRouteSearched(BusRouteResult result, int errorCode) {

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers exits that do not pass through finishDialog.
		Config.iscloseDialog = true;
		mapView.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		mapView.onSaveInstanceState(bundle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mKnock:
			// Two events are posted and speech is paused before finishDialog posts ClickEvent(1)
			// and finishes the activity.
			EventBus.getDefault().post(new FirstEvent("FirstEvent btn clicked"));
			EventBus.getDefault().post(new OrderFinishEvent());
			BaiduTTSUtil.pause();
			finishDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Type 1 shows "预约" and turns the header, button and text blue; every other type shows "立即"
	 * with the layout's own colors. Address rows are appended in order: start, each waypoint, end.
	 * The drawer listeners swap the arrow icon, handle background and hint text between the open
	 * and closed states.
	 */
	private void showDataToView() {
		if (model == null) {
			return;
		}
		
			if (model.getType() != 1) {
				mOrderType.setText("立即");
			} else {
				mOrderType.setText("预约");
				rlayout_orderType.setBackgroundColor(Color
						.parseColor("#339dff"));
				mKnock.setBackgroundResource(R.drawable.selector_getui_dialog_round_blue);
				mOrderType.setTextColor(Color.parseColor("#339dff"));
			}

			setAddress(this.model.getStartAddress(), STARTADDRESS);
			if (this.model.getWayPoints() != null
					&& this.model.getWayPoints().size() > 0) {
				for (int i = 0; i < this.model.getWayPoints().size(); i++)
					setAddress(this.model.getWayPoints().get(i),
							PASSADDRESS);
			}

			setAddress(this.model.getEndAddress(), ENDADDRESS);

		// Reads the state set by initSoundControl, which is why onCreate calls that first.
		if (open) {
			LogUtil.d(TAG, open ? "语音状态 ：开启" : "语音状态 ：关闭");
			speak("货主取消运货，请不必前往");
		}
		
		mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				mUpDnView.setBackgroundResource(R.drawable.map_up_btn);
				mHandleView
						.setBackgroundResource(R.drawable.round_shape_bottom_white_r);
				mUpDntv.setText("向上滑动查看地图");
			}
		});
		mSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				mUpDnView.setBackgroundResource(R.drawable.map_dn_btn);
				mUpDntv.setText("向下滑动查看订单");
				mHandleView
						.setBackgroundResource(R.drawable.round_shape_white_top_r);
			}
		});
	}

	/**
	 * Inflates a new row on each call and appends it to address_layout. A type outside 0–2 leaves
	 * the icon without a background. When addressName is null or empty, the full address fills
	 * both text lines.
	 */
	private void setAddress(SendAddrModel address, int type) {
		View item = this.getLayoutInflater().inflate(R.layout.address_item,
				null);
		ImageView img = (ImageView) item.findViewById(R.id.start_img);
		TextView address_short = (TextView) item
				.findViewById(R.id.mShortAddress);
		TextView address_long = (TextView) item.findViewById(R.id.mAddress);
		if (type == 0) {
			img.setBackgroundResource(R.drawable.main_start);
		} else if (type == 1) {
			img.setBackgroundResource(R.drawable.main_pass);
		} else if (type == 2) {
			img.setBackgroundResource(R.drawable.main_end);
		}

		if (address.addressName != null
				&& !"".equals(address.addressName)) {
			address_short.setText(address.addressName);
			address_long.setText(address.address);
		} else {
			address_short.setText(address.address);
			address_long.setText(address.address);
		}
		address_layout.addView(item);
	}

	/**
	 * Turning sound off pauses TTS; turning it on speaks the notice again. The new state is saved
	 * so the next dialog starts with it.
	 */
	public void soundControl(View v) {
		if (open) {
			BaiduTTSUtil.pause();
			mSoundIMG.setBackgroundResource(R.drawable.sound_close);
			open = false;
		} else {
			speak("货主取消运货，请不必前往");
			mSoundIMG.setBackgroundResource(R.drawable.sound_open);
			open = true;
		}
		
		sp.setBooleanData("sound_control", open);
	}

	public void close(View v) {
		// Reuses the button's handler so closing posts the same events and pauses speech.
		mKnock.performClick();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs finishDialog before the default key handling; other keys go straight to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishDialog();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishDialog() {
		Config.iscloseDialog = true;
		EventBus.getDefault().post(new ClickEvent(1));
		finish();
	}

	@Override
	public void onMapClick(LatLng latLng) {
	}
}
