/*
 * Collects an account name and password, logs in through login/login.do, and on success fills the
 * shared MPUser and replaces the MyHttpClient MD5 key before telling the host through the Handler.
 * The key is reset to a fixed default on every onResume, so the login request itself goes out with
 * that default, and only a successful login swaps in the decrypted signKey from the response. The
 * password is DES-encrypted with a fresh random eight-digit key that is sent next to it. Message
 * 10 reports a successful login and -1 a confirmed exit.
 */
package com.td.macaupay.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.td.macaupay.sdk.bean.MPOrder;
import com.td.macaupay.sdk.tool.httpclient.AsyncHttpResponseHandler;
import com.td.macaupay.sdk.tools.LSP;
import com.td.macaupay.sdk.tools.Logger;
import com.td.macaupay.sdk.tools.M;
import com.td.macaupay.sdk.tools.MPUser;
import com.td.macaupay.sdk.tools.MyHttpClient;
import com.td.macaupay.sdk.tools.PL;
import com.td.macaupay.sdk.util.CryptUtils;
import com.td.macaupay.sdk.util.DESCryptUtils;
import com.td.macaupay.sdk.view.MyAlert;

import java.util.HashMap;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @功能：支付的登錄入口
 */
@SuppressLint("ValidFragment")
public class MPLoginFragment extends MPBasicFragment implements View.OnClickListener {

	private Context ctx;
	private View view;
	private EditText et_acc;
	private EditText et_pwd;
	private String account;
	private String password;
	
	private LSP lsp;
	private TextView title;
	private MyAlert alert;
	private MPOrder order;
	private MPUser user;
	private Handler handler;
	
	/**
	 * The no-arg constructor leaves order, user and handler null, while onCreateView reads user
	 * and the exit alert posts to handler, so those paths need the three-argument constructor.
	 */
	public MPLoginFragment(){}
	
	public MPLoginFragment(MPOrder order,MPUser user,Handler handler){
	 	this.order=order;
	 	this.user = user;
		this.handler = handler;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity();
		lsp = LSP.getInstance(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		//默認的md5key
		MyHttpClient.setMd5Key("0123456789ABCDEF");
 	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(M.findIdByName(ctx, "mpsdk_login_layout", "layout"), null);
		view.findViewById(findId("apsdk_bt_login")).setOnClickListener(this);
		et_acc =(EditText) view.findViewById(findId("user_name"));
		//如果可以获取手机号码，直接在这里输入到账户栏内
		if(!TextUtils.isEmpty(user.getMallPhone())&&user.getMallPhone().length()>1){
			et_acc.setText(user.getMallPhone()+"");
		}
		
		et_pwd  =(EditText) view.findViewById(findId("user_password"));
		title =(TextView) view.findViewById(findId("common_title_name"));
		title.setText(getResources().getString(M.findIdByName(ctx, "mpsdk_str_app_name", "string")));
		view.findViewById(findId("mpsdk_login_register")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == findId("apsdk_bt_login")) {
			login();
		}else if(v.getId()==findId("titlebar_login")){
 			// Confirming the exit sends -1 to the handler; cancel just closes the alert.
 			alert=new MyAlert(getActivity(), 2,getActivity().getString(M.findIdByName(ctx, "mpsdk_str_exit_tip", "string")));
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
	}

	/**
	 * 登錄
	 */
	
	private void login() {
		
		// Only the account is trimmed and checked for empty; the password is sent as typed, even
		// when empty.
		account = et_acc.getText().toString().trim();
		 
		if(TextUtils.isEmpty(account)){
			showShortToast(getResources().getString(M.findIdByName(ctx, "mpsdk_input_acc", "string")));
			return;
		}
		
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("usrLgName", account);
		
		// nextInt(89999999) gives 0 to 89999998, so the key runs from 10000000 to 99999998 and
		// always has eight digits; for example 12345 becomes "10012345".
		String randomKey=(new Random().nextInt(89999999)+10000000)+"";
		password = et_pwd.getText().toString();
		// randomKey is sent in plain form beside the ciphertext, so both must come from this same
		// call.
		String s=DESCryptUtils.encrypt(password, randomKey);
		map.put("usrPwd",s);
		map.put("randomKey", randomKey);
		
		MyHttpClient.post(getActivity(), "login/login.do", map, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statsCode, Header[] headers,	byte[] body) {
				Logger.json(body);
				if (body != null) {
					try {
						JSONObject json = new JSONObject(new String(body));
						// This endpoint uses lowercase rspCod and rspMsg fields, with "000000" as
						// success.
						if (json.optString("rspCod").equals("000000")) {
							 user.setMobile(account);
							 user.setCustType(json.optInt("custType"));
							 user.setStatus(json.optInt("custStatus"));
							 user.setSignKey(json.optString("signKey"));
							 user.setName(json.optString("custName"));
							 user.setCerdNo(json.optString("custCredNo"));
							 user.setCustId(json.optString("custId"));
							 
							 // If decryption throws, the error is only printed, the default key
							 // set in onResume stays in place, and message 10 is still sent.
							 try {
								//设置解密后的key
								MyHttpClient.setMd5Key(CryptUtils.decrypt(user.getSignKey(), "0123456789ABCDEF"));
	 						 } catch (Exception e) {
								e.printStackTrace();
							 }
							 handler.sendEmptyMessage(10);
	 					} else {
							// On failure the server message is shown and the user stays on the
							// form; nothing is sent to the handler.
							showLongToast(json.optString("rspMsg"));
	 						dismissLoadingDialog();
						}
 					} catch (JSONException e) {
						// Unparseable JSON is only logged, with no toast and no handler message.
						e.printStackTrace();
						PL.d("LoginFragment", "[登录数据解析出错]", e);
					}
				}
			}
			
			@Override
			public void onFailure(int statsCode, Header[] headers, byte[] body, Throwable error) {
 					// The dialog is dismissed here and again in onFinish; dismissLoadingDialog
 					// checks isShowing first, so the second call has nothing to close.
 					dismissLoadingDialog();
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
				// Clearing the field in onFinish rather than in onSuccess or onFailure empties the
				// password after either outcome.
				et_pwd.setText(""); // 清除界面快取密碼
 			}

		});
	}
 
	public  String  tos(Object object){
		// Null becomes an empty string; anything else returns its own toString.
		if(object==null){
			return "";
		}
		return object.toString();
	}
}
