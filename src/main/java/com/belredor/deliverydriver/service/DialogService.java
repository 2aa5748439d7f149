/*
 * Runs in the background and passes queued order numbers, one at a time, through a status check, a
 * detail fetch, a driving-distance search and finally a popup activity. Orders arrive through
 * start intents and EventBus push messages, and two repeating countdown timers poll the queues.
 * The static Config.iscloseDialog and Config.isRequese flags gate each poll so only one order is
 * in flight. The shared orderNum, isNewQueue and isNewPushData fields carry that order across the
 * asynchronous callbacks. Failing steps call setOrderCanGrab to reopen the gates, and network or
 * parse failures also call reVertData to put the order back.
 */
package com.belredor.deliverydriver.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.MainModelNew;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.ClearQueueEvent;
import com.belredor.deliverydriver.model.EventMessage;
import com.belredor.deliverydriver.model.UpdataListEven;
import com.belredor.deliverydriver.ui.GetuiDialogActivity;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.utils.CountDownTimerUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取返回的承运来源显示弹出框
 */

public class DialogService extends Service {
	private RouteSearch mSearch;
	/**
	 * Number of the order currently being processed; each asynchronous callback reads this field,
	 * so it must not change while a check is in flight.
	 */
	private String orderNum = null;
	private String userid, userId = null;
	/**
	 * Read from the start intent: true routes a single order into oldQueue, false into queue as a
	 * pushed order.
	 */
	private boolean isOldOrder = true; // 一次接受多个订单的时候,用于区分,获取个推时
	private SPHelper sp;
	private MainModelNew model;
	/**
	 * Pushed orders, tagged "yes"; both timers drain this first.
	 */
	public Queue<Map<String, String>> queue; // 队列
	/**
	 * Orders handed over by start intents, always tagged "no"; only downTimer drains it, and only
	 * when queue is empty.
	 */
	public Queue<Map<String, String>> oldQueue; // 旧队列
	/**
	 * The trailing "orderNum" segment is swapped for the real number by String.replace, e.g. order
	 * "A123" gives ".../order/detail/driver/A123".
	 */
	private String detailUrl = Config.namesPaceNew + "/v222/order/detail/driver/orderNum";
	private String orderGradStatusUrl = Config.namesPaceNew + "/v222/order/status/orderNum";

	private List<MainModelNew> orderList;
	/**
	 * Set by the timers to tell reVertData which queue a failed order goes back into.
	 */
	private boolean isNewQueue = false; // 判断是新队列还是旧的
	/**
	 * Forwarded to the popup activity as the isNewPushData extra and kept when an order is
	 * re-queued.
	 */
	private boolean isNewPushData = false; // 都获取到的数据是个推的还是主动获取的
	private static final String TAG = "DialogService";
	String packageName="com.belredor.deliverydriver";

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (queue == null)
			queue = new LinkedList<Map<String, String>>();
		if (oldQueue == null)
			oldQueue = new LinkedList<Map<String, String>>();
		// Registration is needed for the two onEventMainThread handlers; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		LogUtil.d(TAG, "12eeeee");
		sp = SPHelper.make(getApplicationContext());
		mSearch = new RouteSearch(this);
		mSearch.setRouteSearchListener(listener);
		//开启定时器访问
		downTimer.start();
		downTimer3.start();
		LogUtil.d(TAG, "1222xxxx");
	}

	@Subscribe
	public void onEventMainThread(ClearQueueEvent clearQueueEvent) {
		LogUtil.d(TAG, "清除列表");
		if (queue != null) {
			queue.clear();
		}
		if (oldQueue != null) {
			oldQueue.clear();
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Read on every start so sendRequest sends the current account.
		userid = sp.getStringData("userid", "");
		if (intent != null) {
			LogUtil.d(TAG, "1222222");
			// Restarting the timers here postpones their next poll, giving a full 5 and 3 second
			// wait after each start intent.
			downTimer.cancel();
			downTimer.start();	
			downTimer3.cancel();
			downTimer3.start();
			if (queue == null)
				queue = new LinkedList<Map<String, String>>();
			if (oldQueue == null)
				oldQueue = new LinkedList<Map<String, String>>();

			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				// When firstIn is true the list path is taken and any single orderNum extra is
				// ignored.
				firstIn = bundle.getBoolean("firstIn", false);
				if (firstIn) {//一次接受多个订单
					orderList = (List<MainModelNew>) bundle.getSerializable("order_list");
					if (orderList != null && orderList.size() > 0) {
						for (int i = 0; i < orderList.size(); i++) {
							String num = orderList.get(i).getOrderNum();
							// Entries with a null or empty number are skipped so they never reach
							// the URL replacement.
							if (num != null && !"".equals(num)) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("orderNum", orderList.get(i).getOrderNum());
								map.put("isNewPushData", "no");
								oldQueue.offer(map);
							}
						}
					}
				} else if (bundle.getString("orderNum") != null) {//一次接受一个订单
					orderNum = bundle.getString("orderNum");
					isOldOrder = bundle.getBoolean("isOldOrder", true);
					if (isOldOrder) {//选择的是以前订单
						Map<String, String> map = new HashMap<String, String>();
						map.put("orderNum", orderNum);
						map.put("isNewPushData", "no");
						oldQueue.offer(map);
					} else {//选择的是个推订单
						Map<String, String> map = new HashMap<String, String>();
						map.put("orderNum", orderNum);
						map.put("isNewPushData", "yes");
						queue.offer(map);
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Fast poller, finishing every 3 seconds with 1-second ticks. Unlike downTimer it does not
	 * check Config.hasUnfinish and never touches oldQueue.
	 */
	CountDownTimerUtil downTimer3 = new CountDownTimerUtil(3000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Checked on every tick, so a logout stops the service within about a second.
			if(sp.getBooleanData("login", false)==false){
				stopSelf();
				return;
				}
		}

		@Override
		public void onFinish() {
			if(sp.getBooleanData("login", false)==false){
				stopSelf();
				return;
				}
			// Cancel then start makes this a repeating timer; the restart comes before the gate
			// check, so polling continues even when the gates are closed.
			downTimer3.cancel();// 取消当前倒数
			downTimer3.start();// 再次开始

			LogUtil.d(TAG, "倒数   Config.iscloseDialog  "+Config.iscloseDialog+"    Config.isRequese=="+Config.isRequese+"    Config.hasUnfinish===="+Config.hasUnfinish);
			if (Config.iscloseDialog && !Config.isRequese ) {
				LogUtil.d(TAG, "满足条件进来");
				if (queue != null && queue.size() > 0) {
					LogUtil.d(TAG, "queue.size()>0");
					Map<String, String> map = queue.poll();
					orderNum = map.get("orderNum");	
					// An entry equal to the stored currentOrderNum is polled and dropped, not
					// re-queued.
					if(!sp.getStringData("currentOrderNum", "").equals(orderNum)){
					String isPushData = map.get("isNewPushData");
					if(isPushData!=null&&"no".equals(isPushData)){
						isNewPushData = false;
					}else{
						isNewPushData = true;
					}
					isNewQueue = true;
					getOrderGradStatus();					
					LogUtil.d(TAG, "弹出窗口");
					}
				} 
		}
	
	}
};
/**
 * Slow poller, every 5 seconds. It also requires Config.hasUnfinish to be false, and it falls back
 * to oldQueue when queue is empty.
 */
CountDownTimerUtil downTimer = new CountDownTimerUtil(5000, 1000) {
	@Override
	public void onTick(long millisUntilFinished) {
		if(sp.getBooleanData("login", false)==false){
			stopSelf();
			return;
			}
	}

	@Override
	public void onFinish() {
		if(sp.getBooleanData("login", false)==false){
			stopSelf();
			return;
			}
		downTimer.cancel();
		downTimer.start();
		if (Config.iscloseDialog && !Config.isRequese  && !Config.hasUnfinish) {
			if (queue != null && queue.size() > 0) {
				LogUtil.d(TAG, "queue.size()>0");
				Map<String, String> map = queue.poll();
				orderNum = map.get("orderNum");		
				if(!sp.getStringData("currentOrderNum", "").equals(orderNum)){
				String isPushData = map.get("isNewPushData");
				if(isPushData!=null&&"no".equals(isPushData)){
					isNewPushData = false;
				}else{
					isNewPushData = true;
				}
				isNewQueue = true;
				getOrderGradStatus();				
				LogUtil.d(TAG, "弹出窗口");
				}
			} else if (oldQueue != null && oldQueue.size() > 0) {
				Map<String, String> map = oldQueue.poll();
				orderNum = map.get("orderNum");
				// Old entries that match currentOrderNum or have no number are dropped here.
				if(!sp.getStringData("currentOrderNum", "").equals(orderNum)&&orderNum!=null&&!"".equals(orderNum)){
				isNewQueue = false;
				isNewPushData = false;
				getOrderGradStatus();
				LogUtil.d(TAG, "弹出旧窗口");
				}
			}

		}
	}
};


	/**
	 * 标记有窗口占用，并请求订单详情
	 */
	private void testGetui() {		
		// Closes the popup gate before the detail request, so neither timer starts another check
		// until the gate is reopened.
		Config.iscloseDialog = false;
		sendRequest();
	}



	private void getDistance() {
		double startLat, startLng, endLat, endLng;
		// 起始点为司机位置，结束点为订单起点	
		String lon = sp.getStringData("longitude", "113.275995");
		String lat = sp.getStringData("latitude", "23.268906");
		startLat = Double.valueOf(lat);
		startLng = Double.valueOf(lon);
		endLat = model.getStartAddress().lat;
		endLng = model.getStartAddress().lng;
		LatLonPoint latLonPoint = new LatLonPoint(startLat, startLng);
		LatLonPoint latLonPointEnd = new LatLonPoint(endLat, endLng);
		RouteSearch.FromAndTo fat = new RouteSearch.FromAndTo(latLonPoint, latLonPointEnd);
		// The result arrives asynchronously in listener.onDriveRouteSearched, which continues the
		// chain.
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fat, 5, null, null, "");
		mSearch.calculateDriveRouteAsyn(query);
	}
	private boolean firstIn = false;

	private void getOrderGradStatus() {  
		// Closes the request gate so both timers and the push handler hold further orders until a
		// callback releases it.
		Config.isRequese = true;
				AjaxParams ajaxParams = new AjaxParams();
				String url = orderGradStatusUrl.replace("orderNum", orderNum);
				SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				FinalHttp.fp.get(url, ajaxParams, new AjaxCallBack<HttpResult>() {
					@Override
					public void onSuccess(HttpResult result) {
						Config.isRequese = false;
						JSONObject json;
						try {
							json = new JSONObject(result.baseJson);
						} catch (JSONException e) {
							setOrderCanGrab("请求订单状态json");
							reVertData();
							e.printStackTrace();
							return;
						}
						// 2000000 is the success code; any other code releases the gates and
						// re-queues the order.
						if (json.optInt("code") == 2000000) {
							LogUtil.i(TAG, "获取订单状态成功");
							//判断订单是否可抢
							JSONObject data = json.optJSONObject("data");
							int status;
							try {
								status = data.getInt("status");
								// Status 1 means the order can still be grabbed and moves on to
								// the detail fetch. For -1, 0 or any other status the order is
								// dropped, and UpdataListEven tells subscribers to refresh that
								// order.
								if (status == 1) {
									testGetui();
									LogUtil.i(TAG, "可抢");
								} else if (status == -1) {
									setOrderCanGrab("请求订单状态货主取消了");
									EventBus.getDefault().post(new UpdataListEven(orderNum));
									LogUtil.i(TAG, "货主取消了");
								} else if( status == 0) {
									setOrderCanGrab("请求订单状态订单被抢了");
									EventBus.getDefault().post(new UpdataListEven(orderNum));
									LogUtil.i(TAG, "被抢了");
								} else {
									setOrderCanGrab("请求订单状态其他有误");
									EventBus.getDefault().post(new UpdataListEven(orderNum));
								}

							} catch (JSONException e) {
								setOrderCanGrab("请求订单状态Json有误");
								reVertData();
								e.printStackTrace();
							}
						} else {
							setOrderCanGrab("请求订单状态其他有误");
							reVertData();
							if (!TextUtils.isEmpty(json.optString("msg"))) {
								LogUtil.i(TAG, "------msg----"+json.optString("msg"));
							}

						}
					}

					@Override
					public void onFailure(int errorNo, Throwable strMsg) {
						setOrderCanGrab("请求订单状态网络有误");
						reVertData();
						LogUtil.i(TAG, "网络有误");
					}
				}, 0);
	}
	private void showDialog() {
		// Releases only the request gate; iscloseDialog stays false after the popup starts,
		// keeping further orders waiting.
		Config.isRequese = false;
		// 查看当前司机的状态
		if (Config.isOffDuty) {
			LogUtil.d(TAG, "状态为下班了");
			setOrderCanGrab("状态为下班了");
			return;
		}

		// testGetui cleared this flag, so true here means it was reopened before the route result
		// arrived, and the order is dropped.
		if (Config.iscloseDialog) {
			LogUtil.d(TAG, "有窗口打开");
			setOrderCanGrab("有窗口打开");
			return;
		}
		// isBackRun always returns false, so the foreground branch is the one taken.
		boolean isBackRun = isBackRun();
		if (isBackRun) {
			LogUtil.d(TAG, "在后台");
			Intent intent = new Intent();
			intent.setClass(this, NMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);   
			Intent intent1 = new Intent(this, GetuiDialogActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The popup receives the full model, including the distance set by the route callback,
			// and from_check false.
			intent1.putExtra("orderNum", model.getOrderNum());	
			if(isNewPushData){
				intent1.putExtra("isNewPushData", true);
			}else{
			intent1.putExtra("isNewPushData", false);
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("model", model);
			intent1.putExtras(bundle);
			intent1.putExtra("from_check", false);
			startActivity(intent1);
			clearNotification();
		} else {
			LogUtil.d(TAG, "在前台");
				Intent intent1 = new Intent(this, GetuiDialogActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("orderNum", model.getOrderNum());
				if(isNewPushData){
					intent1.putExtra("isNewPushData", true);
				}else{
				intent1.putExtra("isNewPushData", false);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("model", model);
				intent1.putExtras(bundle);
				intent1.putExtra("from_check", false);
				startActivity(intent1);
				clearNotification();
		}
	}






	private void sendRequest() {
		Config.isRequese = true;
				AjaxParams ajaxParams = new AjaxParams();
				// Sends the account read in onStartCommand; if no start intent has run yet, userid
				// is still null.
				ajaxParams.put("account", userid);
				String url = detailUrl.replace("orderNum", orderNum);
				SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				FinalHttp.fp.get(url, ajaxParams, new AjaxCallBack<HttpResult>() {
					@Override
					public void onSuccess(HttpResult httpResult) {
						Config.isRequese = false;						
						LogUtil.d(TAG, "result->"+httpResult.baseJson);
						JSONObject json;
						try {
							json = new JSONObject(httpResult.baseJson);
						} catch (JSONException e) {
							setOrderCanGrab("请求详情JSONException有误");
							reVertData();
							e.printStackTrace();
							return;
						}
						if (json.optInt("code") == 2000000) {
							// Caches the raw detail response under the order number plus "new",
							// e.g. key "A123new".
							sp.setStringData(orderNum+"new",httpResult.baseJson);
							Gson gson = new Gson();
							model = gson.fromJson(json.optString("data"), MainModelNew.class);
							// The popup shows the driver's share, so amount is overwritten with
							// driverAmount.
							model.setAmount(model.getDriverAmount());
							
							String carName = sp.getStringData("carName", "");
							// Order numbers containing "m" only pop up when the server sets
							// popupFlag. Other orders pop up only when their car name equals the
							// stored carName.
							if (orderNum.contains("m") && !model.isPopupFlag()) {
								//马甲单
								setOrderCanGrab("马甲单，不弹");
							} else {
								if (carName.equals(model.getCarName())) {
									getDistance();
								} else {
									setOrderCanGrab("车型不符，不弹");
								}
							}
						} else if (json.optInt("code") == 4000000) {
							setOrderCanGrab("请求详情应用有误");
							reVertData();
						} else {
							setOrderCanGrab("请求详情其他有误");
							LogUtil.d(TAG, "错误信息："+json.optString("msg"));
						}
					}

					@Override
					public void onFailure(int errorNo, Throwable strMsg) {
						setOrderCanGrab("请求详情网络有误");
						reVertData();
					}
				}, 0);
	}

	/***
	 *
	 * 描述：设置订单可抢状态
	 */
	private void setOrderCanGrab(String message) {
		LogUtil.d(TAG, message+"  这里设回可抢状态");
		// Reopens both gates so the next timer poll or push message can start a new check.
		Config.isRequese = false;
		Config.iscloseDialog = true;
	}

	/**
	 * 计算结果回调
	 */
	RouteSearch.OnRouteSearchListener listener = new RouteSearch.OnRouteSearchListener() {
		@Override
		public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
			if (driveRouteResult != null && null != driveRouteResult.getPaths()
					&& driveRouteResult.getPaths().size() > 0) {
				// 计算出距离
				float distance = driveRouteResult.getPaths().get(0).getDistance();
				DecimalFormat df = new DecimalFormat("0.0");
				DecimalFormat df1 = new DecimalFormat("0"); //只取整数
				String text = "";
				// Above 1000 m the value becomes kilometres with one decimal, e.g. 2345 becomes
				// 2.345 and "2.3公里". Otherwise whole metres are shown, e.g. 850 gives "850米". The
				// number stored by setDistance is in whichever unit was chosen.
				if (distance > 1000) {
					distance = distance / 1000;
					text = df.format(distance) + "公里";
				} else {
					text = df1.format(distance) + "米";
				}
				LogUtil.d(TAG, "算出距离为："+distance);
				// 设置距离和文字说明
				model.setDistanceDesc(text);
				model.setDistance(distance);
				model.setCalculated(true);
				showDialog();
			} else {
				setOrderCanGrab("没有获取到线路");
				reVertData();
			}
		}

		@Override
		public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

		}

		@Override
		public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

		}

		@Override
		public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

		}
	};

	/**
	 * 重新把数据放进队列里
	 */
	private void reVertData() {
		// Failed pushed orders go to the tail of queue with their original push flag, and failed
		// old orders to oldQueue, so they are retried after the orders already waiting.
		if (isNewQueue) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderNum", orderNum);
			if(isNewPushData){
				map.put("isNewPushData", "yes");
			}else{
				map.put("isNewPushData", "no");
			}
			queue.offer(map);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderNum", orderNum);
			map.put("isNewPushData", "no");
			oldQueue.offer(map);
		}
	}

	/**
	 * 清除所有通知控件
	 */
	private void clearNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted once the popup starts.
		nm.cancelAll();
	}


	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		stopSelf();
		if (queue != null) {
			queue.clear();
		}
		if (oldQueue != null) {
			oldQueue.clear();
		}
		// Cancelling both timers stops their self-restart loop; otherwise they would keep calling
		// into the destroyed service.
		downTimer.cancel();
		downTimer3.cancel();
		super.onDestroy();
	}

	/**
	 * 新获得的数据
	 */
	@Subscribe
	public void onEventMainThread(EventMessage eventMessage) {
		// Only messages with this id are handled. A message body without an orderNum field throws
		// JSONException, and that order is dropped.
		if (eventMessage.getId().equals("getui_get_order_message")) {
			try {
				JSONObject jsonObject = new JSONObject(eventMessage.getMessage());
				String num = jsonObject.getString("orderNum");
				// Starts a status check at once when the isRequese and iscloseDialog gates are
				// open, otherwise queues the order as pushed. It also leaves isNewQueue and
				// isNewPushData as the last timer poll set them.
				if (Config.iscloseDialog && !Config.isRequese) {
					orderNum = num;
					getOrderGradStatus();
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("orderNum", num);
					map.put("isNewPushData", "yes");
					queue.offer(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 判断程序是否在后台运行，目前固定按前台处理
	 */
	private boolean isBackRun(){
		return false;
	}

}
