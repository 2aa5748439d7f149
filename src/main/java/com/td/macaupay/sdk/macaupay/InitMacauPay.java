/*
 * Starts payment trades and runs order queries, refunds and account withdrawals against a server
 * whose URL is set through setServerUrl. For a trade, the constructor Base64-decodes the order
 * string, and startTrade then checks an MD5 signature over its data field, parses the order,
 * checks its required fields, shows a dialog and opens MPSdkMainActivity once storage
 * initialisation succeeds. Each of the other operations reads a JSON string, rejects missing
 * required keys, builds a map of upper-case request keys and posts it asynchronously, reporting
 * through the listener given to that call. Trade results go to a static listener that
 * getTradeStatusEvent exposes, while query and trade listeners are kept in instance fields that
 * the response handlers read when a response arrives.
 */
package com.td.macaupay.sdk.macaupay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.td.macaupay.sdk.bean.MPOrder;
import com.td.macaupay.sdk.bean.MPSdkOrderCreator;
import com.td.macaupay.sdk.interf.IMPQueryTradeListener;
import com.td.macaupay.sdk.interf.MPTradeOperateListener;
import com.td.macaupay.sdk.interf.MPTradeStatusListener;
import com.td.macaupay.sdk.tool.httpclient.AsyncHttpResponseHandler;
import com.td.macaupay.sdk.tools.LogLevel;
import com.td.macaupay.sdk.tools.Logger;
import com.td.macaupay.sdk.tools.MyHttpClient;
import com.td.macaupay.sdk.tools.PL;
import com.td.macaupay.sdk.tools.storage.Hawk;
import com.td.macaupay.sdk.util.MD5Util;
import com.td.macaupay.sdk.view.MyDialog;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class InitMacauPay {

	/**
	 * Static, so every instance shares it: each constructor that takes a listener replaces it, and
	 * getTradeStatusEvent returns whichever one was stored last.
	 */
	private static MPTradeStatusListener listener;

	private Context ctx;
	/** 请求SDK订单 */
	private MPSdkOrderCreator orderCreator;
	/** 解析SDK订单 */
	private MPOrder order;
	/** 解码后的订单字符串 */
	private String orderStr;
	/** 手机号码 */
	private String phone;

	private String deviceId;
	/**
	 * Shown by initMpPay before the background initialisation starts, and dismissed by both the
	 * success and the failure callback.
	 */
	MyDialog dialog;

	/**
	 * 构造方法
	 * 
	 * @param ctx
	 * @param orderStr  Base64编码的订单字符串
	 * @param phone    用户手机号码
	 * @param listener  交易结果回调接口
	 */
	@Deprecated
	public InitMacauPay(Context ctx,String orderStr, String phone, MPTradeStatusListener listener) {
		this.ctx = ctx;
		this.listener = listener;
		this.phone = phone;
		// Decodes with Base64.DEFAULT and builds the string with the platform default charset;
		// malformed Base64 makes the constructor throw IllegalArgumentException.
		this.orderStr=new String(Base64.decode(orderStr,Base64.DEFAULT));
	}

	/**
	 * 构造方法
	 *
	 */
	public InitMacauPay(Context ctx) {
		// Leaves orderStr and listener unset, so startTrade throws NullPointerException on an
		// instance built this way; the query, refund and withdrawal methods need only the context
		// or nothing stored.
		this.ctx = ctx;
	}

	/**
	 * 构造方法 - 推荐
	 *
	 * @param ctx
	 * @param orderStr  Base64编码的订单字符串
	 * @param listener  交易结果回调接口
	 */
	public InitMacauPay(Context ctx, String orderStr, MPTradeStatusListener listener) {
		this.ctx = ctx;
		this.listener = listener;
		// An empty phone is what MPSdkMainActivity receives in its "phone" extra.
		this.phone = "";
		this.orderStr=new String(Base64.decode(orderStr,Base64.DEFAULT));
	}

	/**
	 * 校验订单签名并解析订单
	 */
	private void checkSource() {
		try {
			// The decoded string is a wrapper whose data field is itself order JSON; the order is
			// parsed only after the MD5 of data matches sign. A signature mismatch reports -99, a
			// Gson syntax error reports -2, and only when both steps pass does control reach
			// initMpPay.
			orderCreator = new Gson().fromJson(orderStr, MPSdkOrderCreator.class);

			// Uses a plain String.equals, so sign must match MD5Util's output exactly, including
			// letter case.
			if(!MD5Util.getMD5Str(orderCreator.data).equals(orderCreator.sign)){
				listener.onFailed(-99, "簽名校驗失敗");
				return;
			}
			//解析Json格式
			order = new Gson().fromJson(orderCreator.data, MPOrder.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			listener.onFailed(-2, "參數解析錯誤!");
			return;
		}
		initMpPay();
	}

	/**
	 * 初始化澳门支付
	 * @param isDebug  Debug模式
	 *
	 */
	public void startTrade(boolean isDebug){
		// All three values come from a constructor, so this check makes startTrade usable only
		// after the constructor that takes an order and a listener.
		if (orderStr == null || ctx == null || listener == null) {
			throw new NullPointerException("-傳入的參數為空-");
		}
		// Sets the static PL.DBG flag before any parsing, so it applies to everything that reads
		// it afterwards.
		PL.DBG = isDebug;
		checkSource();
	}

	private void initMpPay() {
		// checkParams reads order, which is set only once checkSource has parsed it.
		if (!checkParams()) {
			listener.onFailed(-2, "訂單信息不完整,請檢查訂單參數");
			System.out.println("-請參考商戶接入文檔-");
			return;
		}
		dialog = new MyDialog(ctx);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Hawk.init runs on a new thread. On success the parsed order is sent as the "data" extra
		// and the phone as "phone", so MPOrder must be a type that Intent.putExtra accepts. On
		// failure the dialog only closes and no listener is called.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Hawk.init(ctx, "HAWK_PASSWORD_PLACEHOLDER", LogLevel.FULL, new Hawk.Callback() {
					@Override
					public void onSuccess() {
						// 跳转到SDK主界面
						ctx.startActivity(new Intent(ctx, MPSdkMainActivity.class).putExtra("data", order).putExtra("phone", phone));
						dialog.dismiss();
					}

					@Override
					public void onFail(Exception e) {
						dialog.dismiss();
					}
				});
			}
		}).start();
	}

	/**
	 * Each call stores its listener here, and the response handlers read these fields when a
	 * response arrives, so a result goes to the listener stored most recently.
	 */
	IMPQueryTradeListener queryListener;
	MPTradeOperateListener tradeListener;

	/**
	 * 查询订单
	 * @param orderDetails  订单详情字符串(JSON格式)
	 */
	public void queryOrderDetails(String orderDetails, IMPQueryTradeListener queryListener) {
		// Checks run in a fixed order: a null context throws; empty details report -2 if a
		// listener is present and otherwise return silently; a null listener then throws.
		Context context=this.ctx;
		if (context == null) {
			throw new NullPointerException("Context 对象为空");
		}

		if (TextUtils.isEmpty(orderDetails)) {
			if (queryListener != null) {
				queryListener.onQueryFailed(-2, "订单参数信息有误");
			}
			return;
		}

		if (queryListener == null) {
			throw new NullPointerException("请设置查询结果监听");
		}

		this.queryListener = queryListener;


		try {
			JSONObject orderJson = new JSONObject(orderDetails);

			// optString returns "" for a missing key, so isEmpty catches absent keys. The
			// signature is forwarded without an emptiness check.
			String ordId = orderJson.optString("orderId");
			String merchantId = orderJson.optString("merchantId");
			String orderType = orderJson.optString("queryType");
			String signMsgType = orderJson.optString("signType");
			String signValue = orderJson.optString("signature");

			if (isEmpty(ordId) || isEmpty(merchantId) || isEmpty(orderType) || isEmpty(signMsgType)) {
				this.queryListener.onQueryFailed(-2, "订单参数信息有误");
				return;
			}

			final HashMap<String, String> tranMap = new HashMap<>();

			// Renames the input keys to the request keys, for example queryType becomes QUERYTYPE
			// and signType becomes SIGNTYPE.
			tranMap.put("QUERYTYPE", orderType);
			// 订单号
			tranMap.put("ORDERID", ordId);
			tranMap.put("MERCHANTID", merchantId);
			tranMap.put("SIGNTYPE", signMsgType);
			tranMap.put("SIGNATURE", signValue);

			MyHttpClient.post(context, "810003.tran", tranMap, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
					// A null body returns without calling any listener.
					if (responseBytes == null) {
						return;
					}
					Logger.json("[订单查询]", responseBytes);
					// 处理请求
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBytes));

						String returnCode = jsonObject.optString("RSPCOD");

						// The response code "00000" means success; any other code reports -200
						// with RSPMSG appended. A body that is not valid JSON is only printed, and
						// the listener gets no call.
						if (returnCode.equals("00000")) {
							HashMap<String, String> dataMap = new HashMap<String, String>();

							dataMap.put("PRDNAME", jsonObject.optString("PRDNAME"));
							dataMap.put("ORDSTATUS", jsonObject.optString("ORDSTATUS"));
							dataMap.put("ORDERDATE", jsonObject.optString("ORDERDATE"));
							dataMap.put("ORDAMT", jsonObject.optString("ORDAMT"));
							dataMap.put("NOWDATE", jsonObject.optString("NOWDATE"));
							dataMap.put("NOWTIME", jsonObject.optString("NOWTIME"));
							dataMap.put("PRDDESC", jsonObject.optString("PRDDESC"));
							dataMap.put("PRDNAME", jsonObject.optString("PRDNAME"));
							InitMacauPay.this.queryListener.onQuerySuccess(200, "查询成功", dataMap);
						} else {
							String messageInfo = jsonObject.optString("RSPMSG");
							InitMacauPay.this.queryListener.onQueryFailed(-200, "查询失败" + messageInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Every transport failure reports -11 with the HTTP status appended, for
					// example "网络错误-500".
					InitMacauPay.this.queryListener.onQueryFailed(-11, "网络错误-" + statusCode);
				}

			});

		} catch (JSONException e) {
			e.printStackTrace();
			// Covers only malformed input JSON; for example, the input "abc" reports -2 here
			// before any request is sent.
			this.queryListener.onQueryFailed(-2, "订单信息有误");
		}
	}


	/**
	 * 订单退款
	 * @param refundDetails  退款详情字符串(JSON格式)
	 */
	public void orderRefound(String refundDetails, final MPTradeOperateListener listener) throws JSONException {

		// The field is assigned before the null check. A null listener only prints to stderr, so
		// the caller gets no callback.
		tradeListener = listener;

		if (tradeListener == null) {
			System.err.println("请设置结果监听");
			return;
		}

		if (TextUtils.isEmpty(refundDetails)) {
			tradeListener.onFailed(-2, "参数不能为空");
			return;
		}

		// Unlike the query methods, malformed JSON is not caught here: the JSONException
		// propagates to the caller through the throws clause.
		JSONObject refundJson = new JSONObject(refundDetails);

		final HashMap<String, String> tranMap = new HashMap<>();
		// 商户号
		String mpId = refundJson.optString("MERCHANTID");

		String ORDERID = refundJson.optString("ORDERID");
		// 退款金额
		String amount = refundJson.optString("RFAMT");
		String eMail = refundJson.optString("BANKPAYACNO");
		String eMailUserName = refundJson.optString("BANKPAYUSERNM");
		String refundKey = refundJson.optString("RFSAKE");
		String notifyUrl = refundJson.optString("NOTIFYURL");
		String signMsgType = refundJson.optString("SIGNTYPE");
		String signValue = refundJson.optString("SIGNATURE");

		// Only MERCHANTID, ORDERID, RFAMT and NOTIFYURL are required; the other keys are sent as
		// "" when they are absent.
		if (isEmpty(mpId) || isEmpty(ORDERID) || isEmpty(amount) || isEmpty(notifyUrl)) {
			tradeListener.onFailed(-2, "参数不完整-284");
			return;
		}

		tranMap.put("MERCHANTID", (String) mpId);
		tranMap.put("ORDERID", (String) ORDERID);
		tranMap.put("RFAMT", (String) amount);
		tranMap.put("BANKPAYACNO", (String) eMail);
		tranMap.put("BANKPAYUSERNM", (String) eMailUserName);
		tranMap.put("RFSAKE", (String) refundKey);
		tranMap.put("SIGNTYPE", (String) signMsgType);
		tranMap.put("SIGNATURE", (String) signValue);
		tranMap.put("NOTIFYURL", (String) notifyUrl);

		// This post passes no context, unlike the query methods. The refund path calls neither
		// onTradeStart nor onTradeFinish.
		MyHttpClient.post("810004.tran", tranMap, new AsyncHttpResponseHandler() { // 异步处理请求
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
						if (responseBytes == null) {
							return;
						}
						JSONObject copeResultJson;
						try {
							copeResultJson = new JSONObject(new String(responseBytes));
							String returnCode = copeResultJson.optString("RSPCOD");
							if (returnCode.equals("00000")) {
								tradeListener.onSuccess(200, "交易成功");
							} else {
								String messageInfo = copeResultJson.optString("RSPMSG");
								tradeListener.onFailed(-200, messageInfo + "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							tradeListener.onFailed(-200, "数据异常");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						networkError(statusCode, error);
						tradeListener.onFailed(-11, "请求网络错误" + statusCode);
					}
				}
		);

	}

	/**
	 * onTradeStart fires before any validation, so empty input yields onTradeStart followed by
	 * onFailed. onTradeFinish comes only from the handler's onFinish, so the early returns and a
	 * JSONException thrown here never produce it.
	 */
	public void accountWithdraw(String accountOperateDetails, MPTradeOperateListener listener) throws JSONException {
		tradeListener = listener;
		if (tradeListener == null) {
			return;
		}
		tradeListener.onTradeStart();
		if (TextUtils.isEmpty(accountOperateDetails)) {
			tradeListener.onFailed(-2, "参数不能为空");
			return;
		}
		JSONObject refundJson = new JSONObject(accountOperateDetails);
		final HashMap<String, String> tranMap = new HashMap<>();
		// 商户号
		String merchantId = refundJson.optString("MERCHANTID");
		String orderId = refundJson.optString("ORDERID");

		String orderAmount = refundJson.optString("ORDERAMOUNT");

		String orderDate = refundJson.optString("ORDERDATE");
		String bankAccountName = refundJson.optString("BANKPAYUSERNM");
		String bankAccount = refundJson.optString("BANKPAYACNO");
		String signMsgType = refundJson.optString("SIGNTYPE");
		String signValue = refundJson.optString("SIGNATURE");

		// Required keys are MERCHANTID, ORDERID, ORDERAMOUNT and BANKPAYACNO; ORDERDATE,
		// BANKPAYUSERNM and the sign fields may be sent as "".
		if (isEmpty(merchantId) || isEmpty(orderId) || isEmpty(orderAmount) || isEmpty(bankAccount)) {
			tradeListener.onFailed(-2, "参数不完整-284");
			return;
		}

		tranMap.put("MERCHANTID", (String) merchantId);
		tranMap.put("ORDERID", (String) orderId);
		tranMap.put("ORDERAMOUNT", (String) orderAmount);
		tranMap.put("BANKPAYACNO", (String) bankAccount);
		tranMap.put("BANKPAYUSERNM", (String) bankAccountName);
		tranMap.put("ORDERDATE", (String) orderDate);
		tranMap.put("SIGNTYPE", (String) signMsgType);
		tranMap.put("SIGNATURE", (String) signValue);


		MyHttpClient.post("810005.tran", tranMap, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

						if (responseBytes == null) {
							return;
						}

						Logger.json("【账户体现】", responseBytes);

						JSONObject copeResultJson;
						try {
							copeResultJson = new JSONObject(new String(responseBytes));
							String returnCode = copeResultJson.optString("RSPCOD");
							if (returnCode.equals("00000")) {
								tradeListener.onSuccess(200, "交易成功");
							} else {
								String messageInfo = copeResultJson.optString("RSPMSG");
								tradeListener.onFailed(-200, "交易失败" + messageInfo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							tradeListener.onFailed(-200, "数据异常-2");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						networkError(statusCode, error);
						tradeListener.onFailed(-11, "请求网络错误" + statusCode);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Tied to the handler's onFinish, which makes onTradeFinish the closing
						// callback for a request that was actually posted.
						tradeListener.onTradeFinish();
					}
				}
		);
	}

	public void queryWithdrawOrder(String withdrawOrderDetails, IMPQueryTradeListener listener, boolean isAccountWithdraw) {
		Context context=this.ctx;

		if (context == null) {
			throw new NullPointerException("Context 对象为空");
		}

		// Uses the same check order as queryOrderDetails: a null context throws, empty details
		// report -2 only if a listener exists, and a null listener throws.
		if (TextUtils.isEmpty(withdrawOrderDetails)) {
			if (listener != null) {
				listener.onQueryFailed(-2, "订单参数信息有误");
			}
			return;
		}

		if (listener == null) {
			throw new NullPointerException("请设置查询结果监听");
		}

		queryListener = listener;

		try {
			JSONObject withdrawDetailsJson = new JSONObject(withdrawOrderDetails);

			// 提现订单号
			String orderIdOrigin = withdrawDetailsJson.optString("ORDERID");
			// 商户号
			String merchantCode = withdrawDetailsJson.optString("MERCHANTID");
			String signMsgType = withdrawDetailsJson.optString("SIGNTYPE");
			String signvalue = withdrawDetailsJson.optString("SIGNATURE");

			// SIGNATURE is not required, so an empty value is posted as "".
			if (isEmpty(orderIdOrigin) || isEmpty(merchantCode) || isEmpty(signMsgType)) {
				queryListener.onQueryFailed(-2, "订单参数信息有误");
				return;
			}

			final HashMap<String, String> tranMap = new HashMap<>();

			tranMap.put("ORDERID", orderIdOrigin);
			tranMap.put("MERCHANTID", merchantCode);
			tranMap.put("SIGNTYPE", signMsgType);
			tranMap.put("SIGNATURE", signvalue);

			MyHttpClient.post(context, "810006.tran", tranMap, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

					if (responseBytes == null) {
						return;
					}
					Logger.json("[提现 查询]", responseBytes);
					// 处理请求
					try {
						JSONObject orderInfoJson = new JSONObject(new String(responseBytes));

						String returnCode = orderInfoJson.optString("RSPCOD");

						// On "00000" the listener receives status, date, amount, bank code and the
						// bank account fields in the map; other codes report -200 with RSPMSG
						// appended.
						if (returnCode.equals("00000")) {
							HashMap<String, String> dataMap = new HashMap<String, String>();
							dataMap.put("ORDSTATUS", orderInfoJson.optString("ORDSTATUS"));
							dataMap.put("ORDERDATE", orderInfoJson.optString("ORDERDATE"));
							dataMap.put("AMOUNT", orderInfoJson.optString("AMOUNT"));
							dataMap.put("BANKCODE", orderInfoJson.optString("BANKCODE"));
							dataMap.put("BANKPAYACNO", orderInfoJson.optString("BANKPAYACNO"));
							dataMap.put("BANKPAYUSERNM", orderInfoJson.optString("BANKPAYUSERNM"));
							dataMap.put("ORDSTATUS", orderInfoJson.optString("ORDSTATUS"));
							queryListener.onQuerySuccess(200, "查询成功", dataMap);
						} else {
							String messageInfo = orderInfoJson.optString("RSPMSG");
							queryListener.onQueryFailed(-200, "查询失败" + messageInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Logs the failure first, then reports -11 with the status code.
					networkError(statusCode, error);
					queryListener.onQueryFailed(-11, "网络错误-" + statusCode);
				}

			});

		} catch (JSONException e) {
			e.printStackTrace();
			queryListener.onQueryFailed(-2, "订单信息有误");
		}

	}

	private void networkError(int statusCode, Throwable error) {
		// Appending "" turns a null exception message into the text "null" rather than passing
		// null to Logger.
		Logger.e("[网络错误]" + statusCode, error.getMessage() + "");
	}

	/**
	 * 校验订单信息
	 *
	 * @return 订单信息完整与否
	 */
	private boolean checkParams() {
		// The fields are checked in order: amount, order number, date, product name. The first
		// empty one returns false; for example, an empty amount makes initMpPay report -2 without
		// showing the dialog.
		if (isEmpty(order.getOrdAmt())) {
			// 结算金额
			return false;
		} else if (isEmpty(order.getPrdOrdNo())) {
			// 订单号
			return false;
		} else if (isEmpty(order.getOrderDate())) {
			// 订单日期
			return false;
		} else if (isEmpty(order.getPRDNAME())) {
			// 商品名称
			return false;
		}
		return true;
	}

	private boolean isEmpty(String str) {
		// Counts both null and "" as empty, which is why optString's "" default for a missing key
		// fails these checks.
		if (TextUtils.isEmpty(str)) {
			return true;
		}
		return false;
	}


	/**
	 * 获取交易回调接口
	 */
	public static MPTradeStatusListener getTradeStatusEvent() {
		// Returns null if no constructor that takes a listener has run yet.
		return listener;
	}


	/**
	 * 配置商户后台地址 （必须）
	 */
	public static void setServerUrl(String url) {
		// A null or empty URL throws RuntimeException; any other value is handed to MyHttpClient,
		// which every request method here posts through.
		if (!TextUtils.isEmpty(url)) {
			MyHttpClient.setUrl(url);
		} else {
			throw new RuntimeException("请配置正确的url地址");
		}
	}

}
