/*
 * Application entry point that, on process start, sets up storage, HTTP, image loading, maps,
 * analytics, sharing and push libraries and keeps a static handle to itself. Other code reaches
 * the instance and its preference helper through static accessors such as getAuth, which work only
 * after onCreate has run. It also makes itself the default uncaught-exception handler and forwards
 * each crash to the handler that was installed before it.
 */
package com.belredor.deliverydriver;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.SDKInitializer;
import com.igexin.sdk.PushManager;
import com.belredor.deliverydriver.http.okhttp.http.HttpRequest;
import com.belredor.deliverydriver.service.DemoPushService;
import com.belredor.deliverydriver.ui.common.ImageLoaderOptions;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.Preference;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.baidutts.BaiduTTSUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;

import org.litepal.LitePal;
import org.litepal.LitePalApplication;

public class DeliverydriverApplication extends LitePalApplication implements Thread.UncaughtExceptionHandler {

	/**
	 * Set in onCreate and null until then, which getAuth checks for.
	 */
	private static DeliverydriverApplication instance;

	private Context context;

	private SPHelper sp;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static Context applicationContext;

	public Vibrator mVibrator;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		if (Build.VERSION.SDK_INT >= 18) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}

		LitePal.initialize(this);

		context = getApplicationContext();
		LogUtil.isDebug = true;
		applicationContext = this;
		sp = SPHelper.make(this);
		Preference.instance(this);
		HttpRequest.init(this);
		// Resets the stored startService flag to false on every process start.
		sp.setBooleanData("startService", false);
		ImageLoaderOptions.getInstance();
		ImageLoaderOptions.initImageLoader(this);

		// The previous handler must be read before this object replaces it, or uncaughtException
		// would forward each crash back to itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

		// 震动相关
		this.mVibrator = (Vibrator) getApplicationContext()
				.getSystemService(Context.VIBRATOR_SERVICE);

		// 百度地图相关
		SDKInitializer.initialize(getApplicationContext());

		// 友盟相关
		MobclickAgent.setCatchUncaughtExceptions(true); // 友盟统计(自动捕获错误)

		// 社会化分享
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

		// 个推相关
		PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		BaiduTTSUtil.release();
	}

	public static synchronized DeliverydriverApplication getInstance() {
		return instance;
	}


	@Override
	public void uncaughtException(Thread t, Throwable e) {
		mDefaultHandler.uncaughtException(t, e);
	}

	/**
	 * Returns the stored authorization string, or an empty string if none was saved. Returns null
	 * when called before onCreate or when reading preferences throws.
	 */
	public static String getAuth() {
		try {
			if (instance != null && instance.sp != null) {
				return instance.sp.getStringData("authorization", "");
			}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Runs before onCreate, so MultiDex is installed before any class from a secondary dex file is
	 * loaded.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(base);
	}

}
