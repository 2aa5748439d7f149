/*
 * Runs the checkout screen: it shows the passed order, creates it on the server as soon as the
 * view is built, then requests payment and opens the returned URL in AliaPayWebView. Data flows
 * from the MPOrder given to the constructor into two posts, 810001.tran then 810002.tran, and each
 * shows the inherited loading dialog while in flight. A successful create chains straight into
 * payOrder, and the pay button or getAccountPayPassword can call payOrder again. Results reach the
 * host through the Handler passed in: -1 on a confirmed exit, and 205 or 100 after the web view
 * returns.
 */
package com.td.macaupay.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.td.macaupay.sdk.bean.MPOrder;
import com.td.macaupay.sdk.macaupay.AliaPayWebView;
import com.td.macaupay.sdk.macaupay.InitMacauPay;
import com.td.macaupay.sdk.tool.httpclient.AsyncHttpResponseHandler;
import com.td.macaupay.sdk.tools.Logger;
import com.td.macaupay.sdk.tools.M;
import com.td.macaupay.sdk.tools.MPUser;
import com.td.macaupay.sdk.tools.MyHttpClient;
import com.td.macaupay.sdk.tools.PL;
import com.td.macaupay.sdk.util.AmountUtils;
import com.td.macaupay.sdk.view.MyAlert;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @功能：收银台
 */
@SuppressLint("ValidFragment") 
public class MPCashierFragment extends MPBasicFragment implements View.OnClickListener {
	
	private Context ctx;
	private View view;
	
	private RelativeLayout panel_onion;

	private TextView tv_merchant;
	private TextView tv_account;
	private TextView tv_balance;
	private TextView tv_amount;
	private TextView tv_name;
	private TextView tv_no;
	
	public  final static String PAYWAY_KUAIJIECARD="03";
	public  final static String PAYWAY_ACCOUNT="00";
	private int hasSelected = 00;
	private String tag="收银台";
	 
	private TextView  title;
	private LinearLayout btn_back;
	private Button btn_next;
	
	private CheckBox rb_macau;
	private CheckBox  rb_ali;
	private CheckBox  rb_yfkbal;
	private TextView  cardTip;
	
	private TextView tv_avabal;
	
	private String currentPayway=null;
	private CheckBox rb_account;
	
	private EditText etPwd;
	private LinearLayout panel_fee;
	private TextView  tv_fee;
	private String orderAmt;
	private String accountAmount;
	private String alipayAmt;
	
	
	
	/**
	 * Hides the inherited dialog field; showLoadingDialog and dismissLoadingDialog still work on
	 * the base class's MyDialog, not on this one.
	 */
	Dialog  dialog;
	MyAlert  alert;
	private String payOrderNo;
	
	public  static final String  ACTION_DONT_CREATE="ACTION_DONT_CREATE";
	 
	private Handler handler;
	private MPOrder order;
    private MPUser user;

	private MPCashierFragment() {}
	
	/**
	 * order, user and handler must be non-null: onCreateView reads order, createOrder reads user
	 * on the duplicate-order path, and goback and onActivityResult post to handler.
	 */
	public MPCashierFragment(MPOrder order, MPUser user, Handler handler) {
		this.order = order;
		this.user = user;
		this.handler = handler;
	}
	  
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			Bundle savedInstanceState) {
		// Every view is bound before createOrder runs at the end of this method, because its
		// callbacks write to tv_amount and tv_merchant.
		view = inflater.inflate(M.findIdByName(ctx, "mpsdk_fm_cashier_layout", "layout"), null);
		etPwd=(EditText) view.findViewById(findId("mpsdk_chashier_paypwd"));
		panel_onion =(RelativeLayout) view.findViewById(findId("mpsdk_panel_mppay"));
	
		tv_merchant  =(TextView) view.findViewById(findId("tv_order_merchant"));
		tv_account  =(TextView) view.findViewById(findId("tv_order_account"));
		tv_balance =(TextView) view.findViewById(findId("tv_account_balance"));
		tv_name  =(TextView) view.findViewById(findId("tv_order_name"));
		tv_no    =(TextView) view.findViewById(findId("tv_order_no"));
		tv_amount =(TextView) view.findViewById(findId("tv_order_amount")); 
		rb_macau	=  (CheckBox)  view.findViewById(findId("cb_macau_pay"));  
		rb_account	=(CheckBox)  view.findViewById(findId("cb_account"));  
		
		title =(TextView) view.findViewById(findId("common_title_name"));
		title.setText(getResources().getString(M.findIdByName(ctx, "mpsdk_str_app_name", "string")));
		
		btn_back =(LinearLayout) view.findViewById(findId("common_title_back"));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		
		//根据传入的数据显示
		tv_merchant.setText(order.getMerno());
		tv_name.setText(order.getPRDNAME());
		// The screen shows the amount passed through AmountUtils.changeFen2Yuan, while createOrder
		// and payOrder send the raw order amount string.
		tv_amount.setText(AmountUtils.changeFen2Yuan(order.getOrdAmt()));
		tv_no.setText(order.getPrdOrdNo());
		tv_account.setText(order.getPrdOrdNo());
		
		tv_avabal=(TextView)view.findViewById(findId("mpsdk_tv_avabal"));
		
		btn_next=(Button)view.findViewById(findId("mp_sdk_btn_cashier_pay"));  
		btn_next.setOnClickListener(this);
		 
		// The order is created each time the view is created, so rebuilding the view posts
		// 810001.tran again; a repeat is caught by the 002016 branch in createOrder.
		createOrder();
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the pay button is given this listener in onCreateView, so other ids fall through
		// with no action.
		if(v.getId()==M.findIdByName(ctx, "mp_sdk_btn_cashier_pay", "id")){
			payOrder();
		}
	}
	
	
	private void goback() {
		// A confirmed exit sends -1 to the host handler; cancel only closes the alert and checkout
		// stays open.
		alert=new MyAlert(getActivity(), 2, getResources().getString(M.findIdByName(ctx, "mpsdk_str_exit_tip", "string")));
		alert.setCanceledOnTouchOutside(false);
		alert.setConfirmBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert.dismiss();
				handler.sendEmptyMessage(-1);
			}
		});
		alert.setCancleBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		alert.show();
	}
	
	/**
	 * The str argument is ignored; the call just starts payment for the current order.
	 */
	private void getAccountPayPassword(String str) {
		payOrder();
	}

	/**
	 * 创建订单
	 */
	private void createOrder(){
	 
		// Every field is taken from the MPOrder as is, including SIGNATURE and SIGNTYPE, so the
		// order must be fully filled before the fragment is shown.
		HashMap<String, String> map=new HashMap<String, String>();
		 
		map.put("MERCHANTID", order.getMerchantId());
		map.put("PRODCODE", order.getProdCode());
		map.put("ORDERID", order.getPrdOrdNo());
		map.put("ORDERAMOUNT", order.getOrdAmt());
		map.put("ORDERDATE", order.getOrderDate());
		map.put("BIZTYPE", order.getBizType());
		map.put("RETURL", order.getRETURL());
		map.put("RETURNURL", order.getRETURNURL());
		map.put("PRDNAME", order.getPRDNAME());
		map.put("PRDDESC", order.getPRDDESC());
		map.put("SIGNATURE", order.getSIGNATURE());
		map.put("SIGNTYPE", order.getSIGNTYPE());
		map.put("PRDORDTYPE", order.getPrdOrdType());
		
		MyHttpClient.post(getActivity(), "810001.tran",map, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statsCode,Header[] headers, byte[] body) {
				// A null body ends the callback with no payment and no failure report; onFinish
				// still dismisses the dialog.
				if(body!=null){
					Logger.json("[创建订单]", body);
					try {
						JSONObject  json=new JSONObject(new String(body));
						// Creation counts as successful only on RSPCOD "00000", which leads
						// directly into payOrder while the same screen stays up.
						if(json.optString("RSPCOD").equals("00000")){
							Logger.d("", "------------[订单创建成功]----------");
							payOrder();
					 	}else{
					 		dismissLoadingDialog();
					 		// Code 002016 keeps the screen open and swaps the amount and merchant
					 		// text for the user's defaults instead of failing; no payment is
					 		// started in that case.
					 		if(json.optString("RSPCOD").equals("002016")){
					 			//订单已存在，忽略错误
					 			PL.d(tag, "[訂單已存在，忽略錯誤，繼續交易]");
					 			tv_amount.setText(user.getDefaultAmt()+"");
								tv_merchant.setText(user.getMerchantName()+"");
								return;
					 		}
					 		showLongToast(json.optString("RSPMSG"));
					 	    // Any other code cancels pending requests, reports failure code -3 to
					 	    // the trade status listener and closes the host activity.
					 	    MyHttpClient.cancleAllRequest();
					 	    InitMacauPay.getTradeStatusEvent().onFailed(-3, "訂單創建失敗");
					 	    getActivity().finish();
					 	    
					 	}  
						
					} catch (JSONException e) {
						e.printStackTrace();
						PL.d(tag, "[订单创建失败]"+new String(body),e);
						// A body that is not valid JSON is handled like a rejected creation:
						// failure -3 is reported and the activity is closed.
						InitMacauPay.getTradeStatusEvent().onFailed(-3, "訂單創建失敗");
						getActivity().finish();
					}
				}
			}
			
			@Override
			public void onFailure(int statsCode,Header[] headers, byte[] body,Throwable error) {
				// A transport failure only shows a toast and hides the dialog; the screen stays,
				// so pay can still be pressed.
				networkError(statsCode, error); 
				dismissLoadingDialog();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}
			
		}); 
		
	}
	
	private void payOrder(){
		HashMap<String, String> map=new HashMap<String, String>();
		// Pays the whole order at once: PAYAMT carries the same value as ORDERAMT.
		map.put("PRDORDTYPE", order.getPrdOrdType());
		map.put("ORDERNUM", order.getPrdOrdNo());
		map.put("ORDERAMT", order.getOrdAmt());
		map.put("PAYAMT", order.getOrdAmt());
		map.put("PAYTYPE", "01");
		map.put("MULTYPE", "01");
 
		MyHttpClient.post(ctx, "810002.tran",map, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statsCode,Header[] headers, byte[] body) {
		 
				Logger.json("[订单支付]", body);
				try {
					JSONObject json=new JSONObject(new String(body));
					// Payment checks its own success code "000000"; anything else is shown to the
					// user through payErrorAlert.
					if(json.optString("RSPCOD").equals("000000")){
						Logger.d("[支付成功]"+currentPayway);
						
						// orderNo holds the UPOPWAPPAYURL value; the web view receives it under
						// the extra key "url", and request code 100 brings its result back to
						// onActivityResult.
						String orderNo=json.optString("UPOPWAPPAYURL");
						
						//请求回调
						startActivityForResult(new Intent(getActivity(), AliaPayWebView.class).putExtra("url",orderNo), 100);
					}else{
						// A rejected payment only shows the server's RSPMSG in an alert; the
						// screen stays so payment can be tried again.
						payErrorAlert(json.optString("RSPMSG"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					PL.d(tag, "[支付订单创建失败]"+new String(body),e);
				}
			
			}
			
			@Override
			public void onFailure(int statsCode,Header[] headers, byte[] body,	Throwable error) {
				 networkError(statsCode, error);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
			
		});
	}
	 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		 	super.onActivityResult(requestCode, resultCode, data);
		 	// requestCode is not checked, so any returned result lands here: result 200 sends 205
		 	// to the handler, and every other result, such as RESULT_CANCELED (0) after a back
		 	// press, sends 100.
		 	if(resultCode==200){
		 		//支付回調
		 		handler.sendEmptyMessage(205);
		 	}else{
		 		handler.sendEmptyMessage(100);
		 	}
		 	
	}
	 
	private void networkErrorAlert() {
		// Shows a fixed timeout message in an alert that the back key cannot dismiss.
		alert=new MyAlert(getActivity(), 1,"支付超時，請返回商戶查看支付結果.");
		alert.setConfirmBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
			}
		});
		alert.setCancelable(false);
		alert.show();
	}

	private void payErrorAlert(String str) {
		alert=new MyAlert(getActivity(), 1,str);
		alert.setConfirmBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				// The isShowing guard makes a second tap after dismissal do nothing.
				if(alert.isShowing()){
					alert.dismiss();
				}
			}
		});
		alert.setCancelable(false);
		alert.show();
	  
	}
	
	private String  toS(Object  o){
		// Null maps to an empty string, so callers can build text without a null check; anything
		// else uses its own toString.
		if(o==null){
			return "";
		}else{
			return o.toString(); 
		} 
	}
	
}
