/*
 * Lets the signed-in user send free-text feedback and closes the screen once the server accepts
 * it. onCreate adds the layout and wires the commit button. onClick checks the text and hands it
 * to request, which posts it together with the account stored in preferences. The reply must pass
 * a JSON check, is parsed into a JsonResult, and only code 2000000 finishes the activity; any
 * other code shows the server's message and leaves the screen open.
 */
package com.belredor.deliverydriver.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.DefaultData;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.ToastUtil;

public class FeedbackActivity extends BaseActivity{
	private  String	URL_FEEDBACK=Config.namesPaceNew+"/v301/user/suggestion";
	private EditText etContent;
	private Button	btCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before initViews, because the views looked up there only exist once this
		// layout has been added.
		addContentView(R.layout.feedback_activity);
		initViews();
	}

	private void initViews(){
		tvTitle.setText("意见反馈");
		etContent=(EditText)findViewById(R.id.feedback_et_content);
		btCommit=(Button)findViewById(R.id.bt_commit);
		// The activity itself is the listener, so commit clicks arrive in onClick below.
		btCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_commit:
			//提交请求
			String content=etContent.getText().toString().trim();
			// Whitespace-only input trims to empty and is rejected. The field's hint text is
			// reused as the prompt, so editing the hint in the layout changes this message too.
			if(TextUtils.isEmpty(content)){
				ToastUtil.showToastShort(activity, etContent.getHint().toString().trim());
				return;
			}
			request(content);
			break;
		default:
			break;
		}
		// Every click except the rejected empty commit is also passed on to the base class.
		super.onClick(v);
	}

	private void request(String content){
		AjaxParams ajaxParams = new AjaxParams();
		// The phone value is the "account" preference, or an empty string when none is stored.
		ajaxParams.put("phone", spHelper.getStringData("account", ""));
		ajaxParams.put("content", content);
		showLoading();
		FinalHttp.fp.post(URL_FEEDBACK,ajaxParams,new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				LogUtil.i("DEBUG", "result:" + t.baseJson);
				// Bodies that PatternUtil does not accept as JSON stop here with a format toast
				// and never reach Gson.
				if(!PatternUtil.isJson(t.baseJson)){
					ToastUtil.showToastShort(activity, "数据格式错误");
					dismissLoading();
					return;
				}
				Gson gson = new Gson();
				// The anonymous TypeToken keeps the DefaultData type argument, which erasure would
				// drop from a plain class literal.
				JsonResult<DefaultData> json=gson.fromJson(t.baseJson, new TypeToken<JsonResult<DefaultData>>(){}.getType());
				// Success closes the screen through doFinish after a thank-you toast.
				if(json!=null&&json.code==2000000L){
					ToastUtil.showToastShort(activity, "您的支持是我们进步的动力！");
					dismissLoading();
					doFinish();
				}else{
					ToastUtil.showToastShort(activity, json.msg + "");
				}
				dismissLoading();
			}
			@Override
			public void onFailure(int errorNo, Throwable strMsg) {
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, 0);
	}

}
