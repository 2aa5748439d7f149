/*
 * Share screen that receives a title, content and url as intent extras, hands them to a ShareUtils
 * instance, and closes once the user picks a target or backs out. startShareActivity is the entry
 * point and packs the extras under the same keys onCreate reads back. Each of the three share rows
 * calls share with its own number and then finishes. Activity results are forwarded to the same
 * ShareUtils.
 */
package com.belredor.deliverydriver.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.utils.ShareUtils;

public class ShareActivity extends Activity implements View.OnClickListener {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_URL = "url";
    private ShareUtils shareUtils;
    private LinearLayout mLlShareFriend;
    private LinearLayout mLlShareWeixin;
    private LinearLayout mLlShareQq;
    private View mVBack;
    private TextView mTvBack;
    private String shareTitle;
    private String shareContent;
    private String shareUrl;

    /**
     * No new-task flag is added, so context should be an Activity.
     */
    public static void startShareActivity(Context context, String title, String content, String url) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareTitle = getIntent().getStringExtra(EXTRA_TITLE);
        shareContent = getIntent().getStringExtra(EXTRA_CONTENT);
        shareUrl = getIntent().getStringExtra(EXTRA_URL);
        setContentView(R.layout.activity_share);
        // Built after the extras are read so it receives their values. A missing extra arrives
        // here as null.
        shareUtils = new ShareUtils(this, shareTitle, shareContent, shareUrl);
        initView();
    }

    private void initView() {
        mLlShareFriend = (LinearLayout) findViewById(R.id.ll_share_friend);
        mLlShareFriend.setOnClickListener(this);
        mLlShareWeixin = (LinearLayout) findViewById(R.id.ll_share_weixin);
        mLlShareWeixin.setOnClickListener(this);
        mLlShareQq = (LinearLayout) findViewById(R.id.ll_share_qq);
        mLlShareQq.setOnClickListener(this);
        mVBack = findViewById(R.id.v_back);
        mVBack.setOnClickListener(this);
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mTvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both back views only close the screen. The share rows map ll_share_friend to 1,
        // ll_share_weixin to 2 and ll_share_qq to 3, and each finishes right after calling share.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.v_back:
                finish();
                break;
            case R.id.ll_share_friend:
                shareUtils.share(1);
                finish();
                break;
            case R.id.ll_share_weixin:
                shareUtils.share(2);
                finish();
                break;
            case R.id.ll_share_qq:
                shareUtils.share(3);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // shareUtils is set in onCreate, so it already exists when any result arrives.
        shareUtils.onActivityResult(requestCode, resultCode, data);
    }
}
