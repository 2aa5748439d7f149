/*
 * Gives the payment fragments shared helpers: a dialog created in onCreate, id lookup by name,
 * toasts and network-failure messages. Subclasses call showLoadingDialog when a request starts and
 * dismissLoadingDialog when it ends, so onCreate must have run first to create the dialog. Toasts
 * are skipped once the fragment has no activity.
 */
package com.td.macaupay.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.td.macaupay.sdk.tools.Logger;
import com.td.macaupay.sdk.tools.M;
import com.td.macaupay.sdk.view.MyDialog;

public class MPBasicFragment extends Fragment{

	 protected MyDialog dialog;
	 private Context  context;
	 
	 @Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		dialog = new MyDialog(getActivity());
		// Touches outside cannot close the dialog, so it stays up until dismissLoadingDialog runs.
		dialog.setCanceledOnTouchOutside(false);
		context = getActivity();
		
	}
	 
	protected int findId(String name){
		return M.findIdByName(getActivity(), name, "id");
	}
	 
	protected synchronized void showLoadingDialog(){
		try {
			// Any exception from show() is printed and swallowed instead of reaching the caller,
			// such as a request's start callback.
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void dismissLoadingDialog(){
		try {
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	//网络错误处理
	protected void networkError(int status,Throwable error){
		Logger.d("[networkError]="+status+" "+error.getMessage());
		try {
			// Status 0 gets the long timeout message; any other status, for example 500, gets the
			// short network-error message.
			if(status==0){
				showLongToast(getActivity().getString(M.findIdByName(getActivity(), "mpsdk_str_network_timeout", "string")));
			}else{
				showShortToast(getActivity().getString(M.findIdByName(getActivity(), "mpsdk_str_network_error", "string")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	protected  void showShortToast(String txt){
		if(txt==null)return;
		// Returns silently when detached, since getActivity() is then null and a Toast needs a
		// context.
		if(getActivity()==null)return;
		Toast.makeText(getActivity(),txt, Toast.LENGTH_SHORT).show();
	}

	protected  void showLongToast(String txt){
		if(txt==null)return;
		if(getActivity()==null)return;
		Toast.makeText(getActivity(),txt, Toast.LENGTH_LONG).show();
	} 
	 
}
