/*
 * Lets a driver change an order's four extra charges (waiting, toll, truckage and parking) and
 * submit them after a reminder dialog. On start it reads the order data from the launching Intent
 * and builds the views. It gives each charge field a text watcher and minus/plus buttons, then
 * fetches the per-order cost config. That config supplies the current amounts, which become both
 * the live values and a fixed "old" snapshot, and the maxima that cap each field. Every edit
 * recomputes the shown total as the base amount minus the snapshot plus the live values.
 * Confirming posts the raw field texts. A separate path sends a new destination picked through an
 * address search screen.
 */
package com.belredor.deliverydriver.ui.order;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.DriverOtherCostConfigModel;
import com.belredor.deliverydriver.data.SearchLocation;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.RefreshFragmentEvent;
import com.belredor.deliverydriver.model.RefreshTransportEvent;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.ToastUtil;
import com.belredor.deliverydriver.widgets.dialog.Alert2Dialog;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyFeeActivity extends BaseActivity {
	private EditText waitAmountEd,tollAmountEd, truckageAmountEd,parkAmountEd;
	private int payer;
	private String orderNum;
	/**
	 * Live values of the four charges, written by the watchers and the minus/plus buttons and read
	 * by every total; an empty field counts as 0.
	 */
	private double waitAmount,tollAmount,truckageAmount,parkAmount;
	/**
	 * Snapshot of the charges as loaded from the config, set once per successful load; the total
	 * subtracts it from baseAmount before adding the live values, so fields the driver has not
	 * touched cancel out.
	 */
	private double oldWaitAmount,oldTollAmount,oldTruckageAmount,oldParkAmount;
	/**
	 * Order price passed in by the caller, defaulting to 0; it is shown struck through as the
	 * original price and is the starting point of every recomputed total.
	 */
	private double baseAmount;
	private View confitView;
	private TextView subWaitAmount,addWaitAmount;
	private TextView modefyAmountTv,baseAmountTv,subTollAmount,addTollAmount,subParkAmount,addParkAmount;
	/**
	 * Every price is shown with exactly two decimals, e.g. 110 becomes "110.00" and 7.5 becomes
	 * "7.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Assigned only when the config request succeeds; the watchers and the plus buttons read its
     * maxima from it.
     */
    private DriverOtherCostConfigModel driverOtherCostConfigModel;
    private Button confirm;
	private String updateOtherCost = Config.namesPaceNew+"/v310/order/updateOtherCost";
	private String getDriverOtherCostConfig = Config.namesPaceNew+"/v310/order/getDriverOtherCostConfig";
	private SPHelper sp;
	private TextView subTruckageAmount,addTruckageAmount;
	private String address,addressName;//目的地地址
	private double lat, lng;
	private String changedestination = Config.namesPaceNew+"/v230/order/changedestination";
	private String formerAddress;//之前的目的地地址
	private TextView former_point,change_point;
	private ImageView former_point_image,change_image;
	private int num;
	/**
	 * Ties the address search started in toChange to the result handled in onActivityResult.
	 */
	private static final int REQUEST_CODE_ADDRESS = 5;

	private String TAG = "ChangePointActivity";
	private Alert2Dialog alertDialog5;
	private View tollAmountView,tollAmountLine;
	private boolean isWayPoint; //true 是途径点，false 是终点
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.modify_fee_view);
		sp = SPHelper.make(getApplicationContext());
		
		// initData must run first because initView reads payer and baseAmount and starts the
		// config request with orderNum.
		initData();
		initView();
	}
	
	private void initData(){
		// payer defaults to 1 when absent; only the value 2 makes the toll row visible in
		// initView.
		payer = getIntent().getIntExtra("payer", 1);
		orderNum = getIntent().getStringExtra("orderNum");
		baseAmount = getIntent().getDoubleExtra("baseAmount", 0);
		formerAddress = getIntent().getStringExtra("address");
		isWayPoint = getIntent().getBooleanExtra("isWayPoint", false);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to the address search is used; the picked address, name and
		// coordinates are kept for changedestination, and the label shows them as "name(address)".
		if(requestCode == REQUEST_CODE_ADDRESS && resultCode == RESULT_OK){

			SearchLocation poiInfo = (SearchLocation) data.getSerializableExtra("RESULT_POIINFO");
			address = poiInfo.address;
			addressName = poiInfo.addressName;
			lng = poiInfo.lng;
			lat = poiInfo.lat;
			change_point.setText(addressName +"("+address+")");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void toChange(View v){
		// The chosen location comes back through onActivityResult under REQUEST_CODE_ADDRESS.
		Intent localIntent = new Intent(activity, AddressSearchActivity.class);
		startActivityForResult(localIntent,REQUEST_CODE_ADDRESS);
	}

	private String amountText(double amount){
		// Whole values drop the decimal part, and others keep Java's default double text: 12.0
		// gives "12", while 12.5 gives "12.5".
		return amount == (int)amount ? (int)amount+"" : amount+"";
	}

	/**
	 * Text that is not a number, such as "." or "abc", yields 0 instead of throwing, so a partly
	 * typed field never stops the watchers.
	 */
	private double amountOf(String text){
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	private void getDriverOtherCostConfig() {
		AjaxParams params = new AjaxParams();
		params.put("orderNum", orderNum);
		showLoading();
		// The GET sends only orderNum; the loading indicator shown above is dismissed in both the
		// success and the failure callback.
		FinalHttp.fp.get(getDriverOtherCostConfig, params,
				new AjaxCallBack<HttpResult>() {

					@Override
					public void onSuccess(HttpResult r) {
						dismissLoading();
						LogUtil.d(TAG, "result->" + r.baseJson);
						
						JSONObject json;
						try {
							json = new JSONObject(r.baseJson);
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						// Only the code 2000000 takes the success path. Any other code shows the
						// server's msg. A body that is not JSON is dropped after its stack trace
						// is printed, and the fields stay empty.
						if (json.optInt("code") == 2000000) {
							json.optJSONObject("data");
							Gson gson = new Gson();
							// The model is assigned before any field text is set below, because
							// each setText fires that field's watcher, which reads the model's
							// maxima.
							driverOtherCostConfigModel = gson.fromJson(json.optString("data"), DriverOtherCostConfigModel.class);
							// The config's enable flag alone decides whether confitView is shown.
							if(driverOtherCostConfigModel.isEnableFlag()){
								confitView.setVisibility(View.VISIBLE);
							}else{
								confitView.setVisibility(View.GONE);
							}
							waitAmount = driverOtherCostConfigModel.getWaitAmount();
							tollAmount = driverOtherCostConfigModel.getTollAmount();
							truckageAmount = driverOtherCostConfigModel.getTruckageAmount();
							parkAmount = driverOtherCostConfigModel.getParkAmount();
							// Old and live values start out equal, so while the fields are filled
							// below, every watcher computes a total of exactly baseAmount.
							oldWaitAmount = waitAmount;
							oldTollAmount = tollAmount;
							oldTruckageAmount = truckageAmount;
							oldParkAmount = parkAmount;

							// A zero amount leaves the field empty with only a hint, so its value
							// stays 0 through the watcher's empty-text branch.
							if(waitAmount == 0){
								waitAmountEd.setHint("若有请填写");
							}else{
								// Whole amounts are written without decimals and others in full,
								// and the watcher then parses that text.
								waitAmountEd.setText(amountText(waitAmount));
								// Moves the cursor to the end of the filled text so typing
								// continues after it.
								waitAmountEd.setSelection(waitAmountEd.getText().length());;
							}
							if(tollAmount == 0){
								tollAmountEd.setHint("若有请填写");
							}else{
								tollAmountEd.setText(amountText(tollAmount));
								tollAmountEd.setSelection(tollAmountEd.getText().length());;
							}
							if(truckageAmount == 0){
								truckageAmountEd.setHint("若有请填写");
							}else{
								truckageAmountEd.setText(amountText(truckageAmount));
								truckageAmountEd.setSelection(truckageAmountEd.getText().length());;
							}
							if(parkAmount == 0){
								parkAmountEd.setHint("若有请填写");
							}else{
								parkAmountEd.setText(amountText(parkAmount));
								parkAmountEd.setSelection(parkAmountEd.getText().length());;
							}
							// The labels are reset to the plain base amount after filling, which
							// matches what the watchers just computed because nothing has been
							// edited yet.
							modefyAmountTv.setText("￥"+df.format(baseAmount));
							baseAmountTv.setText("原价￥"+df.format(baseAmount));
							confirm.setText("确认修改为"+df.format(baseAmount)+"元");
						} else {
							Toast.makeText(activity,
									json.optString("msg"),
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int errorNo, Throwable strMsg) {
						dismissLoading();
						Toast.makeText(activity,"网络有误", Toast.LENGTH_SHORT)
								.show();
					}

				}, 0);
	}
	
	private void updateOtherCost() {
		AjaxParams params = new AjaxParams();
		params.put("orderNum", orderNum);
		// The raw field texts are sent rather than the parsed doubles, so an empty field is posted
		// as an empty string.
		params.put("tollAmount", tollAmountEd.getText().toString());
		params.put("truckageAmount", truckageAmountEd.getText().toString());
		params.put("parkAmount", parkAmountEd.getText().toString());
		params.put("waitAmount", waitAmountEd.getText().toString());
		showLoading();
		FinalHttp.fp.post(updateOtherCost, params,
				new AjaxCallBack<HttpResult>() {

					@Override
					public void onSuccess(HttpResult r) {
						dismissLoading();
						LogUtil.d(TAG, "result->" + r.baseJson);
						
						JSONObject json;
						try {
							json = new JSONObject(r.baseJson);
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						// On success the activity reports RESULT_OK and closes; on a server error
						// it stays open with the entered values.
						if (json.optInt("code") == 2000000) {
							Toast.makeText(activity,
									"修改成功",
									Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(activity,
									json.optString("msg"),
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int errorNo, Throwable strMsg) {
						dismissLoading();
						// A transport failure only shows a generic toast; the fields and the live
						// values are left unchanged.
						Toast.makeText(activity,"网络有误", Toast.LENGTH_SHORT)
								.show();
					}

				}, 0);
	}
	@Override
	protected void doFinish() {
		// Closing through doFinish always reports RESULT_OK, whether or not an update was saved.
		setResult(RESULT_OK);
		super.doFinish();
	}
	private void changedestination() {
		// Both the address and its name from the search result must be non-empty; otherwise a
		// toast asks for a destination and nothing is sent.
		if(address==null||"".equals(address)||addressName==null||"".equals(addressName)){
			Toast.makeText(activity,
					"请先选择新的目的地",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		AjaxParams params = new AjaxParams();
		// The driver account comes from SPHelper, defaulting to an empty string; num and the
		// coordinates are sent as their plain decimal text.
		params.put("account", sp.getStringData("account", ""));
		params.put("orderNum", orderNum);
		params.put("num", num+"");
		params.put("address", address);
		params.put("addressName", addressName);
		params.put("lat", lat+"");
		params.put("lng", lng+"");
		// Unlike the two fee requests, this one shows no loading indicator.
		FinalHttp.fp.post(changedestination, params,
				new AjaxCallBack<HttpResult>() {

					@Override
					public void onSuccess(HttpResult r) {
						LogUtil.d(TAG, "result->" + r.baseJson);
						
						JSONObject json;
						try {
							json = new JSONObject(r.baseJson);
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						if (json.optInt("code") == 2000000) {
							// On success two EventBus events go out so subscribers elsewhere can
							// refresh, one of them tagged "ongoing", and then the screen closes.
							EventBus.getDefault().post(new RefreshTransportEvent());
							EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
							finish();
						} else {
							Toast.makeText(activity,
									json.optString("msg"),
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int errorNo, Throwable strMsg) {
						Toast.makeText(activity,"网络有误", Toast.LENGTH_SHORT)
								.show();
					}

				}, 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Submitting goes through the reminder dialog first, and only its right button calls
	 * updateOtherCost. The message embeds the total label, whose text already starts with the
	 * currency sign.
	 */
	public void confirm(View v){
		showAlertDialog5("收款提醒","本单修改后的价格为"+modefyAmountTv.getText().toString()+"元,请务必和客户确认费用，否则将受到平台惩罚。");
	}
	
	private void initView() {
		tvTitle.setText("修改费用");

		confitView = findViewById(R.id.confitView);
		
		waitAmountEd = (EditText)findViewById(R.id.waitAmountEd);
		waitAmountEd.requestFocus();
		waitAmountEd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		          LogUtil.d(TAG, ": ");
		    }
		            
		    @Override
		     public void beforeTextChanged(CharSequence s, int start, int count,
		               int after) {
		          LogUtil.d(TAG, ": ");
		     }  
		             
		    @Override
		    public void afterTextChanged(Editable s) {
		    	LogUtil.d(TAG, ": ");
		    	String value = waitAmountEd.getText().toString();
		    	// Empty text means 0; otherwise the parsed value is capped at the config maximum.
		    	// Capping calls setText, which runs this watcher again, but on that pass the value
		    	// equals the maximum, so no further setText happens and the recursion stops.
		    	if(value==null||"".equals(value)){
					waitAmount = 0;
				}else{
					waitAmount = amountOf(value);
					if(waitAmount>driverOtherCostConfigModel.getMaxWaitAmount()){
						waitAmount = driverOtherCostConfigModel.getMaxWaitAmount();
						ToastUtil.showToastLong(getApplicationContext(),"已达最大上限");
						waitAmountEd.setText(amountText(waitAmount));
						waitAmountEd.setSelection(waitAmountEd.getText().length());
					}
				}
		    	// Total = baseAmount − snapshot sum + live sum. With base 100, a snapshot of wait
		    	// 10 and park 5, and wait raised to 20, this gives 100 − 15 + 20 + 5 = 110, shown
		    	// as "￥110.00" and repeated on the confirm button.
		    	modefyAmountTv.setText("￥"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount));
		    	confirm.setText("确认修改为"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount)+"元");
		    }
        });
		
		tollAmountEd = (EditText)findViewById(R.id.tollAmountEd);
		tollAmountEd.requestFocus();
		tollAmountEd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		          LogUtil.d(TAG, ": ");
		    }
		            
		    @Override
		     public void beforeTextChanged(CharSequence s, int start, int count,
		               int after) {
		          LogUtil.d(TAG, ": ");
		     }  
		             
		    @Override
		    public void afterTextChanged(Editable s) {
		    	LogUtil.d(TAG, ": ");
		    	String value = tollAmountEd.getText().toString();
		    	// Same empty, parse and cap steps as the waiting watcher, checked against the toll
		    	// maximum.
		    	if(value==null||"".equals(value)){
		    		tollAmount = 0;
		    	}else{
		    		tollAmount = amountOf(value);
		    		if(tollAmount>driverOtherCostConfigModel.getMaxTollAmount()){
		    			tollAmount = driverOtherCostConfigModel.getMaxTollAmount();
						ToastUtil.showToastLong(getApplicationContext(),"已达最大上限");
						tollAmountEd.setText(amountText(tollAmount));
						tollAmountEd.setSelection(tollAmountEd.getText().length());
					}
		    	}
		    	modefyAmountTv.setText("￥"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount));
		    	confirm.setText("确认修改为"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount)+"元");
		    }
        });
		
		truckageAmountEd = (EditText)findViewById(R.id.truckageAmountEd);
		truckageAmountEd.requestFocus();
		truckageAmountEd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		          LogUtil.d(TAG, ": ");
		    }
		            
		    @Override
		     public void beforeTextChanged(CharSequence s, int start, int count,
		               int after) {
		          LogUtil.d(TAG, ": ");
		     }  
		             
		    @Override
		    public void afterTextChanged(Editable s) {
		    	LogUtil.d(TAG, ": ");
		    	String value = truckageAmountEd.getText().toString();
		    	// Same steps again, checked against the truckage maximum; the total uses the other
		    	// three live values as they stand.
		    	if(value==null||"".equals(value)){
		    		truckageAmount = 0;
		    	}else{
		    		truckageAmount = amountOf(value);
		    		if(truckageAmount>driverOtherCostConfigModel.getMaxTruckageAmount()){
		    			truckageAmount = driverOtherCostConfigModel.getMaxTruckageAmount();
						ToastUtil.showToastLong(getApplicationContext(),"已达最大上限");
						truckageAmountEd.setText(amountText(truckageAmount));
						truckageAmountEd.setSelection(truckageAmountEd.getText().length());
					}
		    	}
		    	modefyAmountTv.setText("￥"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount));
		    	confirm.setText("确认修改为"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount)+"元");
		    }
        });
		
		parkAmountEd = (EditText)findViewById(R.id.parkAmountEd);
		parkAmountEd.requestFocus();
		parkAmountEd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		          LogUtil.d(TAG, ": ");
		    }
		            
		    @Override
		     public void beforeTextChanged(CharSequence s, int start, int count,
		               int after) {
		          LogUtil.d(TAG, ": ");
		     }  
		             
		    @Override
		    public void afterTextChanged(Editable s) {
		    	LogUtil.d(TAG, ": ");
		    	String value = parkAmountEd.getText().toString();
		    	// Same steps for parking. Each watcher updates only its own live value, so the
		    	// total always combines the latest value of every field.
		    	if(value==null||"".equals(value)){
		    		parkAmount = 0;
		    	}else{
		    		parkAmount = amountOf(value);
		    		if(parkAmount>driverOtherCostConfigModel.getMaxParkAmount()){
		    			parkAmount = driverOtherCostConfigModel.getMaxParkAmount();
						ToastUtil.showToastLong(getApplicationContext(),"已达最大上限");
						parkAmountEd.setText(amountText(parkAmount));
						parkAmountEd.setSelection(parkAmountEd.getText().length());
					}
		    	}
				modefyAmountTv.setText("￥"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount));
		    	confirm.setText("确认修改为"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount)+"元");
		    }
        });
		former_point = (TextView)findViewById(R.id.former_point);

		change_point = (TextView)findViewById(R.id.change_point);

		tollAmountView = findViewById(R.id.tollAmountView);
		tollAmountLine = findViewById(R.id.tollAmountLine);

		// Only payer 2 reveals the toll row and its divider; for other payers both keep the
		// visibility set in the layout.
		if(payer==2){	
			tollAmountView.setVisibility(View.VISIBLE);
			tollAmountLine.setVisibility(View.VISIBLE);
		}
		
		modefyAmountTv = (TextView)findViewById(R.id.modefyAmountTv);
		baseAmountTv = (TextView)findViewById(R.id.baseAmountTv);
		
		confirm = (Button)findViewById(R.id.confirm);
		
		subTollAmount = (TextView)findViewById(R.id.subTollAmount);
		subTollAmount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The field text is parsed only when non-empty. An empty field keeps the live
				// value, which its watcher has already set to 0, and a tap at 0 does nothing.
				if(!tollAmountEd.getText().toString().equals("")){
					tollAmount = amountOf(tollAmountEd.getText().toString());
				}
				if(tollAmount==0){
					return;
				}
				tollAmount--;
				// setText runs the watcher, which reparses the new text and recomputes the total;
				// the two label updates below repeat that result.
				tollAmountEd.setText(amountText(tollAmount));
				tollAmountEd.setSelection(tollAmountEd.getText().length());
				modefyAmountTv.setText("￥"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount));
				confirm.setText("确认修改为"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount)+"元");
			}
		});
		
		addTollAmount = (TextView)findViewById(R.id.addTollAmount);
		addTollAmount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!tollAmountEd.getText().toString().equals("")){
					tollAmount = amountOf(tollAmountEd.getText().toString());
				}
				// The check is strict, so a value equal to the maximum still passes; the increment
				// then goes through setText, and the watcher caps it back at the maximum.
				if(tollAmount>driverOtherCostConfigModel.getMaxTollAmount()){
					ToastUtil.showToastLong(getApplicationContext(),"已达最大上限");
					return;
				}
				tollAmount++;
				tollAmountEd.setText(amountText(tollAmount));
				tollAmountEd.setSelection(tollAmountEd.getText().length());
				modefyAmountTv.setText("￥"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount));
				confirm.setText("确认修改为"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount)+"元");
			}
		});
		
		subParkAmount = (TextView)findViewById(R.id.subParkAmount);
		subParkAmount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same steps as the toll minus button, applied to the parking field and its live
				// value.
				if(!parkAmountEd.getText().toString().equals("")){
					parkAmount = amountOf(parkAmountEd.getText().toString());
				}
				if(parkAmount==0){
					return;
				}
				parkAmount--;
				parkAmountEd.setText(amountText(parkAmount));
				parkAmountEd.setSelection(parkAmountEd.getText().length());
				modefyAmountTv.setText("￥"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount));
				confirm.setText("确认修改为"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount)+"元");
			}
		});
		
		addParkAmount = (TextView)findViewById(R.id.addParkAmount);
		addParkAmount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!parkAmountEd.getText().toString().equals("")){
					parkAmount = amountOf(parkAmountEd.getText().toString());
				}
				// A value above the maximum only gets the toast; at exactly the maximum the
				// watcher caps the incremented text.
				if(parkAmount>driverOtherCostConfigModel.getMaxParkAmount()){
					ToastUtil.showToastLong(getApplicationContext(),"已达最大上限");
					return;
				}
				parkAmount++;
				parkAmountEd.setText(amountText(parkAmount));
				parkAmountEd.setSelection(parkAmountEd.getText().length());
				modefyAmountTv.setText("￥"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount));
				confirm.setText("确认修改为"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount)+"元");
			}
		});
		
		subTruckageAmount = (TextView)findViewById(R.id.subTruckageAmount);
		subTruckageAmount.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// Same steps as the other minus buttons, applied to the truckage field.
				if(!truckageAmountEd.getText().toString().equals("")){
					truckageAmount = amountOf(truckageAmountEd.getText().toString());
				}
				if(truckageAmount==0){
					return;
				}
				truckageAmount--;
				truckageAmountEd.setText(amountText(truckageAmount));
				truckageAmountEd.setSelection(truckageAmountEd.getText().length());
				modefyAmountTv.setText("￥"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount));
				confirm.setText("确认修改为"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount)+"元");
			}
		});
		
		addTruckageAmount = (TextView)findViewById(R.id.addTruckageAmount);
		addTruckageAmount.setOnClickListener(new View.OnClickListener() {
							
			@Override
			public void onClick(View v) {
				if(!truckageAmountEd.getText().toString().equals("")){
					truckageAmount = amountOf(truckageAmountEd.getText().toString());
				}
				// Same strict check as the other plus buttons, against the truckage maximum.
				if(truckageAmount>driverOtherCostConfigModel.getMaxTruckageAmount()){
					ToastUtil.showToastLong(getApplicationContext(),"已达最大上限");
					return;
				}
				truckageAmount++;
				truckageAmountEd.setText(amountText(truckageAmount));
				truckageAmountEd.setSelection(truckageAmountEd.getText().length());
				modefyAmountTv.setText("￥"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount));
				confirm.setText("确认修改为"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount)+"元");
			}
		});
		
		subWaitAmount = (TextView)findViewById(R.id.subWaitAmount);
		subWaitAmount.setOnClickListener(new View.OnClickListener() {
									
			@Override
			public void onClick(View v) {
				if(!waitAmountEd.getText().toString().equals("")){
					waitAmount = amountOf(waitAmountEd.getText().toString());
				}
				if(waitAmount==0){
					return;
				}
				// The plus button's visibility is decided from the value before the decrement:
				// shown when below the maximum, hidden otherwise.
				if(waitAmount<driverOtherCostConfigModel.getMaxWaitAmount()){
					addWaitAmount.setVisibility(View.VISIBLE);
				}else{
					addWaitAmount.setVisibility(View.INVISIBLE);
				}
				waitAmount--;

				waitAmountEd.setText(amountText(waitAmount));
				waitAmountEd.setSelection(waitAmountEd.getText().length());
				modefyAmountTv.setText("￥"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount));
				confirm.setText("确认修改为"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount)+"元");

			}
		});
		
		addWaitAmount = (TextView)findViewById(R.id.addWaitAmount);
		addWaitAmount.setOnClickListener(new View.OnClickListener() {
											
			@Override
			public void onClick(View v) {
				if(!waitAmountEd.getText().toString().equals("")){
					waitAmount = amountOf(waitAmountEd.getText().toString());
				}
				// A tap at the limit still increments, and the watcher pulls it back to the limit.
				if(waitAmount>driverOtherCostConfigModel.getMaxWaitAmount()){
					ToastUtil.showToastLong(getApplicationContext(),"已达最大上限");
					return;
				}
				waitAmount++;
				waitAmountEd.setText(amountText(waitAmount));
				waitAmountEd.setSelection(waitAmountEd.getText().length());

				modefyAmountTv.setText("￥"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount));
				confirm.setText("确认修改为"+df.format(baseAmount-(oldWaitAmount+oldParkAmount+oldTollAmount+oldTruckageAmount)+waitAmount+truckageAmount+parkAmount+tollAmount)+"元");
			}
		});
		
		// The labels start at the base amount and the original price gets a strike-through. The
		// watchers are already attached, so text set later by the config response flows through
		// them.
		modefyAmountTv.setText("￥"+df.format(baseAmount));
		baseAmountTv.setText("原价￥"+df.format(baseAmount));
		baseAmountTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// The config request starts last, after every view its callback touches has been looked
		// up.
		getDriverOtherCostConfig();
	}
	public void showAlertDialog5(String title,String message){
		// A new dialog is built on each call and kept in alertDialog5 so the cancel callback can
		// dismiss it; call() does nothing.
		alertDialog5 = new Alert2Dialog(this, title,message);
		alertDialog5.setRightBtnText("确认");
		alertDialog5.setLeftBtnText("返回");
		alertDialog5.setCallBack(new Alert2Dialog.CallBack(){
			@Override
			public void cancel() {
				alertDialog5.dismiss();

			}

			@Override
			public void callBack() {
				// The right button sends the update without dismissing the dialog itself.
				updateOtherCost();
			}

			@Override
			public void call() {
			}
		});
		alertDialog5.show();
	}
}
