/*
 * Demo screen that drives the SDK through InitMacauPay: the six buttons trigger payment, recharge,
 * order query, withdrawal, withdrawal query and refund, and each callback appends its outcome to
 * resultText and shows it in tv. Payment and recharge build an MPOrder from the amount typed in et
 * and sign an ampersand-joined field string with MD5Util.getMD5Str2. They then encode the order
 * with MPSdkOrderCreator, print the decoded content through checkOrderSign, and start the trade.
 * The other operations send fixed JSON-style strings with hard-coded order ids. New order numbers
 * come from the current time followed by a random integer.
 */
package com.td.macaupay.sdk.macaupay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.google.gson.Gson;
import com.td.macaupay.sdk.bean.MPOrder;
import com.td.macaupay.sdk.bean.MPSdkOrderCreator;
import com.td.macaupay.sdk.interf.IMPQueryTradeListener;
import com.td.macaupay.sdk.interf.MPTradeOperateListener;
import com.td.macaupay.sdk.interf.MPTradeStatusListener;
import com.td.macaupay.sdk.util.MD5Util;
import com.td.macaupay.sdk.view.MyAlert;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;

/**
 * Demo代码
 * 
 */
public class TestActivity extends BaseActivity implements View.OnClickListener {
	private MPOrder order = new MPOrder();
	private TextView tv;
	private EditText et;
	/**
	 * Holds the most recently generated order number; every getOrderNo call overwrites it.
	 */
	private String orderId;
	private String cardNo = "4100621234567890";
	private String accName = "张三";
	/**
	 * Results from all operations accumulate here and are never cleared, so tv always shows the
	 * whole session's history.
	 */
	private String resultText = "";

	MyAlert alert;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		tv = (TextView) findViewById(R.id.tv);
		et = (EditText) findViewById(R.id.et);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.queryorder).setOnClickListener(this);
		findViewById(R.id.queryWithdraw).setOnClickListener(this);
		findViewById(R.id.refound).setOnClickListener(this);
		findViewById(R.id.pay).setOnClickListener(this);
		findViewById(R.id.recharge).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			next();
			break;
		case R.id.queryorder:
			queryOrder();
			break;
		case R.id.pay:
			// The button with id pay runs withdraw(); an actual payment is started by the next
			// button.
			withdraw();
			break;
		case R.id.queryWithdraw:
			queryWithdrawOrder();
			break;
		case R.id.refound:
			// The server URL is set through a static call on InitMacauPay, not on the instance
			// that ordRefound creates afterwards.
			InitMacauPay.setServerUrl("http://www.baidu.com");
			ordRefound();
			break;
			
		case R.id.recharge:
			gotoRecharge();
			break;
		default:
			break;
		}

	}
	
	/**
	 * 提现
	 */
	private void withdraw() {
		// The request is a JSON-style string with unquoted keys and single-quoted values; the
		// amount is fixed at 10, the order number is freshly generated, and SIGNATURE is left
		// empty.
		String data = "{ORDERID:'" + getOrderNo() +"',MERCHANTID:'11111100000000',ORDERAMOUNT:'10',ORDERDATE:'" + getDate() + "',BANKPAYACNO:'" + cardNo + "',BANKPAYUSERNM:'" + accName + "',SIGNTYPE:'ZJCA',SIGNATURE:''}";
		InitMacauPay init;
		// A JSONException from the constructor or from accountWithdraw is only printed, so in that
		// case nothing is appended to tv.
		try {
			init = new InitMacauPay(this);
			init.accountWithdraw(data, new MPTradeOperateListener() {
				
				@Override
				public void onSuccess(int statusCode, String message) {
					resultText += "----------提现成功----------\n";
					resultText += message + "\n" + "statusCode=" + statusCode;
					tv.setText(resultText);
				}
				
				@Override
				public void onFailed(int statusCode, String message) {
					resultText += "----------提现失败----------\n";
					resultText += message + "\n" + "statusCode=" + statusCode;
					tv.setText(resultText);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void queryWithdrawOrder() {
		// The withdrawal order id is hard-coded, and SIGNTYPE is written without quotes, unlike
		// the other values.
		String data = "{ORDERID:'201511030154071929984852',MERCHANTID:'11111100000000',SIGNTYPE:ZJCA,SIGNATURE:''}";
		InitMacauPay init = new InitMacauPay(this);
		init.queryWithdrawOrder(data, new IMPQueryTradeListener() {
			
			@Override
			public void onQuerySuccess(int ret, String msgId,
					HashMap<String, String> map) {
				resultText += msgId + "\n";
				tv.setText(resultText);
				System.out.println("------------返回数据----------------");
				for (String str : map.keySet()) {
					System.out.println(str + "==" + map.get(str));
				}
			}
			
			@Override
			public void onQueryFailed(int ret, String msgId) {
				resultText += "------查询失败------\n";
				resultText += msgId + "\n";
				tv.setText(resultText);
			}
		}, true);
	}
	
	/**
	 * 交易退款
	 */
	private void ordRefound() {
		// RFAMT is the trimmed text of et; unlike next and gotoRecharge there is no empty check,
		// so an empty field yields RFAMT:''.
		String data = "{ORDERID:'20151106023049851763038',MERCHANTID:'11111100000000',ORDERAMOUNT:'10',ORDERDATE:'" + getDate() + "',BANKPAYACNO:'" + cardNo + "',BANKPAYUSERNM:'" + accName + "',RFAMT:'"+et.getText().toString().trim() +"',RFSAKE:'无理由退款',NOTIFYURL:'http://www.baidu.com',SIGNTYPE:'ZJCA',SIGNATURE:''}";
		InitMacauPay init;
		try {
			init = new InitMacauPay(this);
			init.orderRefound(data, new MPTradeOperateListener() {
				
				@Override
				public void onSuccess(int statusCode, String message) {
					resultText += "----------申请成功----------\n";
					resultText += message + "\n" + "statusCode=" + statusCode;
					tv.setText(resultText);
				}
				
				@Override
				public void onFailed(int statusCode, String message) {
					resultText += "----------申请失败----------\n";
					resultText += message + "\n" + "statusCode=" + statusCode;
					tv.setText(resultText);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	private void gotoRecharge() {
		// An empty amount field makes the button do nothing, with no message to the user.
		if (et.getText().length() == 0) {
			return;
		}

		MPOrder order = new MPOrder();
		// Recharge uses order type "3" while next uses "0"; the rest of the flow is the same apart
		// from product name and description.
		order.setPrdOrdType("3");//充值订单
		order.setPrdOrdNo(getOrderNo());
		order.setBizType("00");
		order.setOrdAmt(et.getText().toString().trim());
		order.setOrderDate(getDate());
		order.setMerchantId("11111100000000");
		order.setProdCode("CP00000003");
		order.setRETURL("http://www.baidu.com");
		order.setRETURNURL("http://www.baidu.com");
		order.setPRDDESC("虚拟账户充值");
		order.setPRDNAME("账户充值");

		// 签名:prodCode+MERCHANTID+ORDERID+ORDERAMOUNT+ORDERDATE+BIZTYPE+RETURL+RETURNURL+PRDNAME+PRDDESC+SIGNTYPE
		String md5PayInfo = "prodCode=" + order.getProdCode()
				+ "&MERCHANTID=" + order.getMerno() + "&ORDERID="
				+ order.getPrdOrdNo() 
				+ "&ORDERAMOUNT="+ order.getOrdAmt() 
				+ "&ORDERDATE=" + order.getOrderDate() 
				+ "&BIZTYPE=" + order.getBizType() 
				+ "&RETURL=" + order.getRETURL() 
				+ "&RETURNURL=" + order.getRETURNURL() 
				+ "&PRDNAME=" + order.getPRDNAME()
				+ "&PRDDESC=" + order.getPRDDESC()
				+ "&SIGNTYPE="+ order.getSIGNTYPE();
		
		// The digest covers the fields in the fixed order prodCode, MERCHANTID, ORDERID,
		// ORDERAMOUNT, ORDERDATE, BIZTYPE, RETURL, RETURNURL, PRDNAME, PRDDESC, SIGNTYPE.
		// MERCHANTID is read back through getMerno, and SIGNTYPE is never set here, so whatever
		// MPOrder holds by default is signed.
		String signature = MD5Util.getMD5Str2(md5PayInfo);
		System.out.println("--------------Signature-------------");
		System.out.println(signature);

		order.setSIGNATURE(signature);
		// checkOrderSign Base64-decodes this string, so createOrderJson is expected to return
		// Base64 text of a JSON object with data and sign fields.
		String jsonData = new MPSdkOrderCreator().createOrderJson(order);
		// Used only to print the encoded content; it does not validate the order or stop the
		// trade.
		checkOrderSign(jsonData);
		
		// Only onFailed (which still calls the base implementation first) and onUnionPayFinish are
		// overridden, so a successful payment is handled by MPTradeStatusListener's own onSuccess.
		InitMacauPay initPay = new InitMacauPay(this, jsonData, new MPTradeStatusListener() {
			
			@Override
			public void onFailed(int ret, String msgId) {
				super.onFailed(ret, msgId);
				resultText += msgId + "\n";
				tv.setText(resultText);
			}
			
			@Override
			public void onUnionPayFinish(String result) {
				System.out.println("交易结束--" );
				resultText += result + "\n";
				tv.setText(resultText);
				
			}
		});
		initPay.startTrade(true);
	}
	/**
	 * 查询订单
	 */
	private void queryOrder() {
		
		// The query targets a fixed order id with queryType 1 and an empty signature.
		String jsonData = "{orderId:'20151028052951786109323',merchantId:'11111100000000',queryType:1,signType:ZJCA,signature:''}";
		
		InitMacauPay init = new InitMacauPay(this);
		init.queryOrderDetails(jsonData, new IMPQueryTradeListener() {
			
			@Override
			public void onQuerySuccess(int ret, String msgId,
					HashMap<String, String> map) {
				resultText += msgId + "\n";
				tv.setText(resultText);
				System.out.println("------------返回数据----------------");
				for (String str : map.keySet()) {
					System.out.println(str + "==" + map.get(str));
				}
			}
			
			@Override
			public void onQueryFailed(int ret, String msgId) {
				resultText += msgId + "\n";
				tv.setText(resultText);
			}
		});
	}

	private void next() {
		// As in gotoRecharge, nothing happens when no amount has been entered.
		if (et.getText().length() == 0) {
			return;
		}
		MPOrder order = new MPOrder();
		// Order type "0" distinguishes this payment order from the recharge order type "3" used in
		// gotoRecharge.
		order.setPrdOrdType("0");
		order.setPrdOrdNo(getOrderNo());
		order.setBizType("00");
		order.setOrdAmt(et.getText().toString().trim());
		order.setOrderDate(getDate());
		order.setMerchantId("11111100000000");
		order.setProdCode("CP00000003");
		order.setRETURL("http://www.baidu.com");
		order.setRETURNURL("http://www.baidu.com");
		order.setPRDDESC("智能青苹果系列空调！活力青春外观，智能WiFi链接！隐藏LED显示！更多精彩，请点击");
		order.setPRDNAME("格兰仕（Galanz）KFR-23GW/dL71E-150(3)");

		// 签名:prodCode+MERCHANTID+ORDERID+ORDERAMOUNT+ORDERDATE+BIZTYPE+RETURL+RETURNURL+PRDNAME+PRDDESC+SIGNTYPE
		String md5PayInfo = "prodCode=" + order.getProdCode()
				+ "&MERCHANTID=" + order.getMerno() + "&ORDERID="
				+ order.getPrdOrdNo() 
				+ "&ORDERAMOUNT="+ order.getOrdAmt() 
				+ "&ORDERDATE=" + order.getOrderDate() 
				+ "&BIZTYPE=" + order.getBizType() 
				+ "&RETURL=" + order.getRETURL() 
				+ "&RETURNURL=" + order.getRETURNURL() 
				+ "&PRDNAME=" + order.getPRDNAME()
				+ "&PRDDESC=" + order.getPRDDESC()
				+ "&SIGNTYPE="+ order.getSIGNTYPE();
		
		// The signing string is assembled in the same field order as in gotoRecharge, so the two
		// flows differ only in order type, product name and description.
		String signature = MD5Util.getMD5Str2(md5PayInfo);
		System.out.println("--------------Signature-------------");
		System.out.println(signature);

		order.setSIGNATURE(signature);
		String jsonData = new MPSdkOrderCreator().createOrderJson(order);
		checkOrderSign(jsonData);
		
		InitMacauPay initPay = new InitMacauPay(this, jsonData, new MPTradeStatusListener() {
			
			@Override
			public void onFailed(int ret, String msgId) {
				super.onFailed(ret, msgId);
				resultText += msgId + "\n";
				tv.setText(resultText);
			}
			
			@Override
			public void onUnionPayFinish(String result) {
				System.out.println("交易结束--" );
				resultText += result + "\n";
				tv.setText(resultText);
				
			}
		});
		initPay.startTrade(true);
	}

	private void checkOrderSign(String jsonData) {
		// getBytes uses the platform default charset; Base64.decode throws
		// IllegalArgumentException on malformed input, and Gson then maps the decoded JSON onto
		// MPSdkOrderCreator's data and sign fields.
		byte[] bytes = jsonData.getBytes();
		byte[] results = Base64.decode(bytes, Base64.DEFAULT);
		String orderData =  new String(results);
		Gson gson = new Gson();
		MPSdkOrderCreator orderCreator = gson.fromJson(orderData, MPSdkOrderCreator.class);
		System.out.println("order=" + orderCreator.data);
		System.out.println("md5=" + orderCreator.sign);
	}

	@SuppressLint("SimpleDateFormat")
	private String getDate() {
		// Yields an 8-digit year-month-day string used as the order date.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date();
		String str = formatter.format(curDate);
		return str;
	}

	@SuppressLint("SimpleDateFormat")
	private String getOrderNo() {
		// A 14-digit timestamp down to the second is followed by the random part, so two orders
		// created within the same second differ only in that suffix and the total length varies
		// with it.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date();
		String str = formatter.format(curDate);
		String random = getRandom();
		orderId = new String(str + random);
		return orderId;
	}

	private String getRandom() {
		Random random = new Random();
		// A new Random is created on every call, and the absolute value of its int is used as the
		// decimal suffix.
		return String.valueOf(Math.abs(random.nextInt()));
	}

}
