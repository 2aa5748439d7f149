/*
 * Shows the four welcome images as pages of a ViewPager, each inflated from welcome_item. Opening
 * the screen clears the first flag in SPHelper, and tapping the last image opens the login web
 * page and finishes with a left slide animation.
 */
package com.belredor.deliverydriver.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.AuthAPI;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.common.MyViewAdapter;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class WelcomeActivity extends BaseActivity{

	private List<View> list;
	
	private MyViewAdapter mAdapter;
	
	private ViewPager mPager; 
	private int[] images = {
		R.drawable.welcome1,
		R.drawable.welcome2,
		R.drawable.welcome3,
		R.drawable.welcome4
	};
	
	private SPHelper sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		list = new ArrayList<>();
		sp = SPHelper.make(getApplicationContext());
		// Cleared on creation, so the flag stays cleared even if the user leaves before the last
		// page.
		sp.setBooleanData("first", false);
		initData();
		mAdapter = new MyViewAdapter(list);
		mPager = (ViewPager) findViewById(R.id.welcome_vp_img);
		mPager.setAdapter(mAdapter);
	}
	
	private void initData(){
		for (int i = 0; i < images.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.welcome_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.logo);
			iv.setImageResource(images[i]);
			// Only the last page's image gets a click listener, so earlier pages can only be
			// swiped.
			if (i == images.length-1) {
				view.findViewById(R.id.logo).setOnClickListener(this);
			}
			list.add(view);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.logo) {
			WebViewActivity.actionActivity(this, "登录", AuthAPI.getInstance().getLoginUrl(this),false);
			finish();
			// Called right after finish so the slide animation applies to this exit.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		// super.onClick still runs for every view, including ones other than the logo.
		super.onClick(v);
	}
	
}
