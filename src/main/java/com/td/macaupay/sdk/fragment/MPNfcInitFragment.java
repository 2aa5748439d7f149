/*
 * Drives the SDK's start-up sign-in step and reports its outcome to the host only as empty
 * messages on the supplied Handler. onCreateView picks one path from values stored in Hawk. If no
 * server random is stored, it fetches and stores one. If an account and password are stored, it
 * logs in automatically. Otherwise it sends 211 at once. A successful login fills the shared
 * MPUser and installs the decrypted sign key in MyHttpClient before sending 212. A failed
 * random-key request shows an alert whose confirm button sends 311.
 */
package com.td.macaupay.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.td.macaupay.sdk.tool.httpclient.AsyncHttpResponseHandler;
import com.td.macaupay.sdk.tools.Logger;
import com.td.macaupay.sdk.tools.M;
import com.td.macaupay.sdk.tools.MPUser;
import com.td.macaupay.sdk.tools.MyHttpClient;
import com.td.macaupay.sdk.tools.storage.Hawk;
import com.td.macaupay.sdk.util.CryptUtils;
import com.td.macaupay.sdk.view.MyAlert;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MPNfcInitFragment extends MPBasicFragment {

	/**
	 * Receives the outcome codes 211, 212 and 311 as empty messages; no data ever travels with
	 * them.
	 */
	private Handler mHandler;
	private Context context;
	private View view;
	/**
	 * Shared with the caller and filled in place by a successful login, so the caller can read the
	 * customer fields once 212 arrives.
	 */
	private MPUser user;
	/**
	 * Used only as the login name for the isLogin.do check; autoLogin reads its name from storage
	 * instead.
	 */
	private String phone;

	/**
	 * Kept in a field so the confirm button's listener can dismiss the same alert it belongs to.
	 */
	MyAlert alert = null;

	@SuppressLint("ValidFragment")
	public MPNfcInitFragment(Handler mHandler, MPUser user,String phone){
		this.mHandler = mHandler;
		this.user=user;
		this.phone=phone;
	}


	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because onCreateView needs it to resolve layout and string ids by name
		// through M.
		context = getActivity();
	}

	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(M.findIdByName(context,"mpsdk_fm_splash_layout", "layout"), null);
		// The random-key fetch takes priority even over saved credentials, and its success sends
		// 211 rather than going on to autoLogin.
		if (!Hawk.contains("GET_SERVER_RANDOM")){
			getServerRandom();
		}else if(Hawk.contains("acc") && Hawk.contains("pwd")){

			autoLogin();
		}else{
			mHandler.sendEmptyMessage(211);
		}
		return view;
	}



	private void autoLogin() {
		HashMap<String, String> params = new HashMap<>();
		try {
			// Reads the key stored under "r". If any stored value is missing, the resulting
			// exception is caught below and the request is still posted with whatever fields were
			// already put.
			String randomKey = (String) Hawk.get("r");

			params.put("usrLgName", Hawk.get("acc").toString());
			params.put("usrPwd", Hawk.get("pwd").toString());
			try {
				params.put("p1", URLEncoder.encode(randomKey, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyHttpClient.post(getActivity(),"login/login.do", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Logger.json(responseBody);
				// A null body sends no message at all, unlike the other failure paths.
				if (responseBody != null) {
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						// Only the exact code "000000" counts as success; a missing rspCod gives
						// an empty string from optString and falls to the else branch.
						if (jsonObject.optString("rspCod").equals("000000")) {
							user.setMobile(jsonObject.optString("usrMobile"));
							user.setCustType(jsonObject.optInt("custType"));
							user.setStatus(jsonObject.optInt("custStatus"));
							user.setSignKey(jsonObject.optString("signKey"));
							user.setName(jsonObject.optString("custName"));
							user.setCerdNo(jsonObject.optString("custCredNo"));
							user.setCustId(jsonObject.optString("custId"));
							
							try {
								// If decryption throws, the error is only printed, the MD5 key is
								// left unchanged, and 212 is still sent.
								MyHttpClient.setMd5Key(CryptUtils.decrypt(user.getSignKey(), "0123456789ABCDEF"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							mHandler.sendEmptyMessage(212);
							
						} else {
							showLongToast(jsonObject.optString("rspMsg"));
							dismissLoadingDialog();
							mHandler.sendEmptyMessage(211);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						mHandler.sendEmptyMessage(211);
					}

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network failure closes any loading dialog and reports 211, the same code as a
				// rejected login.
				dismissLoadingDialog();
				mHandler.sendEmptyMessage(211);
			}
		});
	}

	private void getServerRandom(){
		MyHttpClient.post("app/loadRandomKey.do", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bs) {
				Logger.json(bs);

					try {
						JSONObject json = new JSONObject(new String(bs));
						if (json.optString("rspCod").equals("000000")) {
							String r = json.optString("data");
							try {
								String rr = CryptUtils.decrypt(r, "0123456789ABCDEF");
								// Once the value is stored, later starts skip this request; if
								// decryption throws, nothing is stored and no message is sent.
								Hawk.put("GET_SERVER_RANDOM", rr);
								mHandler.sendEmptyMessage(211);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// A rejected request only shows the server message and leaves the
							// Handler without any message.
							showLongToast(json.optString("rspMsg") + "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the inherited dialog closes whichever
				// way the request ends.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bs, Throwable error) {
				try {
					networkerror(statusCode);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	private void networkerror(int statusCode){
		// Status 0 means no HTTP response arrived, so it is shown as a timeout; any other code is
		// shown as a general network error.
		if (statusCode == 0) {
			alert = new MyAlert(getActivity(), 1, getResources().getString(M.findIdByName(context, "mpsdk_str_network_timeout", "string")));
		} else {
			alert = new MyAlert(getActivity(), 1, getResources().getString(M.findIdByName(context, "mpsdk_str_network_error", "string")));
		}

		alert.setConfirmBtnListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				alert.dismiss();
				mHandler.sendEmptyMessage(311);
			}
		});
		// Touches outside are ignored, so confirming is the only way to close the alert and send
		// 311.
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	private void verifyAccountStatus(){
		HashMap<String, String> params = new HashMap<>();
		params.put("usrLgName",phone);

		// On "000000" it fills user and sets the MD5 key the same way autoLogin does; a rejected
		// code or a network failure sends 211, and a null body or bad JSON sends nothing.
		MyHttpClient.post("login/isLogin.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Logger.json(responseBody);
				if (responseBody != null) {
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						if (jsonObject.optString("rspCod").equals("000000")) {

							user.setMobile(jsonObject.optString("usrMobile"));
							user.setCustType(jsonObject.optInt("custType"));
							user.setStatus(jsonObject.optInt("custStatus"));
							user.setSignKey(jsonObject.optString("signKey"));
							user.setName(jsonObject.optString("custName"));
							user.setCerdNo(jsonObject.optString("custCredNo"));
							user.setCustId(jsonObject.optString("custId"));
							try {
								MyHttpClient.setMd5Key(CryptUtils.decrypt(user.getSignKey(), "0123456789ABCDEF"));
							} catch (Exception e) {
								e.printStackTrace();
							}

							mHandler.sendEmptyMessage(212);

						} else {
							mHandler.sendEmptyMessage(211);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mHandler.sendEmptyMessage(211);
			}
		});
	}

}
