/*
 * Fetches the details of the order whose number arrives in the start intent and opens
 * ElectDialogActivity with them. onStartCommand puts that number in the queue and restarts a timer
 * whose one-second tick sends one request while the shared Config.iscloseDialog flag is true and
 * isRequese is false. sendRequest clears the flag and sets isRequese; the callback resets
 * isRequese and either parses the data into model and calls showDialog, or reopens the flag and
 * usually re-queues the order for the next tick. The timer restarts itself when it finishes, and
 * both tick and finish stop the service once the "login" preference is false.
 */
package com.belredor.deliverydriver.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.MainModelNew;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.ElectDialogActivity;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.utils.CountDownTimerUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectDialogService extends Service{
	
	private MainModelNew model;
	/**
	 * Filled in onStartCommand, which clears it first, so it holds the newest order number plus
	 * any retry the request callbacks add back; it stays null until a start intent arrives, which
	 * the tick checks.
	 */
	public Queue<Map<String, String>> queue;
	private static final String TAG = "ElectDialogService";

	private String orderNum = null;
	private SPHelper sp;
	private String userId = null;
	/**
	 * True from sendRequest until its callback runs, so ticks never start a second request while
	 * one is pending.
	 */
	private boolean isRequese = false;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private String packageName = "com.belredor.deliverydriver";

	@Override
	public void onCreate() {
		super.onCreate();
		// The user id is read once here and sent as the account parameter of every order request.
		sp = SPHelper.make(getApplicationContext());
		userId = sp.getStringData("userid", "");
		// Polling starts even before any start command; ticks do nothing while queue is null.
		downTimer.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			// Restarting the timer makes the new order's first poll come within about a second.
			downTimer.cancel();
			downTimer.start();
			if(queue == null) queue = new LinkedList<>();
			// Clearing first drops any order still waiting for a retry, so only the order from
			// this intent is polled.
			queue.clear();
			Bundle bundle = intent.getExtras();
			if(bundle != null && bundle.getString("orderNum") != null){
				orderNum = bundle.getString("orderNum");
				LogUtil.d(TAG,"中单订单号：" + orderNum);
				Map<String, String> map = new HashMap<>();
				map.put("orderNum",orderNum);
				queue.offer(map);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * A five-second countdown ticking every second; onFinish starts it again, so the tick runs
	 * roughly once a second for the life of the service.
	 */
	CountDownTimerUtil downTimer = new CountDownTimerUtil(5*1000,1000) {
		@Override
		public void onTick(long l) {
			// When the "login" preference is false the service stops itself; onDestroy then
			// cancels this timer.
			if(!sp.getBooleanData("login",false)){
				stopSelf();
				return;
			}
			if(Config.iscloseDialog && !isRequese){
				if(queue != null && queue.size() > 0){
					Map<String, String> map = queue.poll();
					orderNum = map.get("orderNum");
					LogUtil.d(TAG,"推出的订单号" + orderNum);
					sendRequest(orderNum);
				}
			}
		}

		@Override
		public void onFinish() {
			if(!sp.getBooleanData("login",false)){
				stopSelf();
				return;
			}
			downTimer.cancel();
			downTimer.start();
		}
	};

	/**
	 * Looks at the top task from getRunningTasks(1) and returns true only when its top activity
	 * belongs to a package other than packageName; an empty task list counts as foreground.
	 */
	private boolean isBackRun() {
		String currentPackageName;
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appList = am.getRunningTasks(1);
		if(appList.size()>0){
			ComponentName runningActivity = appList.get(0).topActivity;
			currentPackageName = runningActivity.getPackageName();
			if (!packageName.equals(currentPackageName)) {
				return true;
			}
		}
		return false;
	}
	
	private void showDialog(){
		isRequese = false;
		LogUtil.d(TAG,"弹出货主取消窗口");
		// From the background, NMainActivity is started first so ElectDialogActivity opens on top
		// of it; both branches pass the parsed model as the "model" extra and cancel all of this
		// app's notifications.
		if(isBackRun()){
			Intent intent=new Intent();
			intent.setClass(this, NMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			Intent mIntent = new Intent(this, ElectDialogActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("model", model);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
			clearNotification();
		}else{
			Intent mIntent = new Intent(this, ElectDialogActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("model", model);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
			clearNotification();
		}
		
	}
	
	private void sendRequest(final String orderNum) {
		LogUtil.d(TAG,"请求的订单号：" + orderNum);
		// Clearing the shared flag and setting isRequese before the call keeps ticks from polling
		// again until a callback sets them back.
		Config.iscloseDialog = false;
		isRequese = true;
		AjaxParams params = new AjaxParams();
		params.put("account", userId);
		// The literal "orderNum" in the path is replaced by the number, e.g. order A123 gives
		// .../v222/order/detail/driver/A123.
		String url = (Config.namesPaceNew + "/v222/order/detail/driver/orderNum").replace("orderNum",orderNum);

		SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		FinalHttp.fp.get(url,
				params, new AjaxCallBack<HttpResult>() {
					@Override
					public void onSuccess(HttpResult result) {
						isRequese = false;
						LogUtil.d(TAG,"result->" + result.baseJson);
						JSONObject object = null;
						try {
							// An unparsable body is treated like a failed request: the flag is
							// reopened and the order re-queued for the next tick.
							object = new JSONObject(result.baseJson);
						} catch (JSONException e) {
							Config.iscloseDialog = true;
							Map<String,String> map = new HashMap<>();
							map.put("orderNum",orderNum);
							queue.offer(map);
							e.printStackTrace();
							return;
						}
						// On code 2000000 the flag stays false after the dialog opens, so no
						// further order is polled until Config.iscloseDialog is set true again.
						if (object.optInt("code") == 2000000) { //成功
							Gson gson = new Gson();
							model = gson.fromJson(object.optString("data"),MainModelNew.class);
							showDialog();
						}else if(object.optInt("code") == 4000000){
							Config.iscloseDialog = true;
							Map<String,String> map = new HashMap<>();
							map.put("orderNum",orderNum);
							queue.offer(map);
						}else{
							Config.iscloseDialog = true;
							LogUtil.d(TAG,"错误信息：" + object.optString("msg"));
						}
					}

					@Override
					public void onFailure(int errorNo, Throwable strMsg) {
						// A network failure reopens polling and puts the order back, so it is
						// retried about a second later.
						isRequese = false;
						Config.iscloseDialog = true;
						Map<String,String> map = new HashMap<>();
						map.put("orderNum",orderNum);
						queue.offer(map);
						Toast.makeText(ElectDialogService.this, "网络有误", Toast.LENGTH_SHORT).show();
					}
				}, 0);
	}


	private void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	@Override
	public void onDestroy() {
		// Reopening the shared flag here lets a later instance of the service poll again.
		Config.iscloseDialog = true;
		this.stopSelf();
		if (queue != null) {
			queue.clear();
		}
		downTimer.cancel();
		super.onDestroy();
	}


}
