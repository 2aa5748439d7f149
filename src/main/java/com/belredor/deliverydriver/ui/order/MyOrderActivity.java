/*
 * Shows the driver's orders in four swipeable pages, one MyOrderFragment for each status code "G",
 * "T", "P" and "C". An underline indicator and four tab labels sit above the pages. Tapping a
 * label moves the pager. The page-change callback moves the selected state from the old label to
 * the new one and records it in cur. The starting page comes from the intent's "id" extra.
 */
package com.belredor.deliverydriver.ui.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.common.MyFragmentAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	private MyFragmentAdapter adapter;
	private ViewPager vp;
	private UnderlinePageIndicator mIndicator;
	private List<Fragment> list = new ArrayList<Fragment>();
	private TextView tv[] = new TextView[4];
	/**
	 * Index of the label currently marked selected; it starts at 0 to match the first page.
	 */
	int cur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.my_order_activity);
		initViews();
	}

	private void initViews() {
		tvTitle.setText("我的订单");
		MyOrderFragment item1 = new MyOrderFragment("G");
		MyOrderFragment item2 = new MyOrderFragment("T");
		MyOrderFragment item3 = new MyOrderFragment("P");
		MyOrderFragment item4 = new MyOrderFragment("C");
		list.add(item1);
		list.add(item2);
		list.add(item3);
		list.add(item4);
		adapter = new MyFragmentAdapter(getSupportFragmentManager(), list);
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(this);
		mIndicator = (UnderlinePageIndicator) findViewById(R.id.home_vp_indicator);
		mIndicator.setViewPager(vp);
		mIndicator.setSelectedColor(getResources().getColor(
				R.color.color_base));
		mIndicator.setFades(false);
		mIndicator.setOnPageChangeListener(this);
		// Tab views use consecutive ids starting at detail_tv_01
		for (int i = 0; i < tv.length; i++) {
			tv[i] = (TextView) findViewById(R.id.detail_tv_01 + i);
			tv[i].setOnClickListener(this);
		}
		tv[cur].setSelected(true);
		// A page change here fires onPageSelected, which moves the label highlight. With the
		// default 0 nothing changes, and label 0 stays selected as set above.
		mIndicator.setCurrentItem(getIntent().getIntExtra("id", 0));
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Clears the previous label before recording the new index, so only one label is selected
		// at a time.
		tv[cur].setSelected(false);
		cur = arg0;
		tv[arg0].setSelected(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_tv_01:
			// false jumps to the page without the scroll animation.
			vp.setCurrentItem(0, false);
			break;
		case R.id.detail_tv_02:
			vp.setCurrentItem(1, false);
			break;
		case R.id.detail_tv_03:
			vp.setCurrentItem(2, false);
			break;
		case R.id.detail_tv_04:
			vp.setCurrentItem(3, false);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

}
