/*
 * Shows a reward amount passed as a string extra, with a hint chosen by reward type and a coloured
 * notice that the money was stored in the wallet. Callers start it through the static starters,
 * which put the amount and optional type into the intent. onCreate runs initView before initData
 * because initData writes into the views that initView looks up. Tapping the go button posts
 * TabChangeEvent(0) and closes the screen.
 */
package com.belredor.deliverydriver.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.model.TabChangeEvent;
import com.belredor.deliverydriver.utils.DipUtil;
import com.belredor.deliverydriver.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;

public class RedPacketInfoActivity extends BaseActivity implements View.OnClickListener {
    public static final String INTENT_KEY_RED_PACKET = "key_red_packet";
    public static final String INTENT_KEY_RED_PACKET_TYPE = "key_red_packet_type";
    public static final int TYPE_SHARE = 1;
    public static final int TYPE_COMMENT = 0;
    private TextView mTvRedPacket;
    private TextView mTvMyWallet;
    private TextView mTvRedPacketGo;
    private LinearLayout mDrawerLayout;
    private String redPacket;
    private TextView tvHint;
    private int redPacketType;

    /**
     * Without a type extra, initData falls back to TYPE_COMMENT, so this starter always shows the
     * comment hint.
     */
    public static void startRedPacketActivity(Context context, String redPacket) {
        Intent intent = new Intent(context, RedPacketInfoActivity.class);
        intent.putExtra(INTENT_KEY_RED_PACKET, redPacket);
        context.startActivity(intent);
    }

    public static void startRedPacketActivity(Context context, String redPacket, int type) {
        Intent intent = new Intent(context, RedPacketInfoActivity.class);
        intent.putExtra(INTENT_KEY_RED_PACKET, redPacket);
        intent.putExtra(INTENT_KEY_RED_PACKET_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_red_packet_info);
        initView();
        initData();
    }

    private void initData() {
        redPacket = getIntent().getStringExtra(INTENT_KEY_RED_PACKET);
        redPacketType = getIntent().getIntExtra(INTENT_KEY_RED_PACKET_TYPE, TYPE_COMMENT);
        // A missing amount becomes "0.0", so setRedPacket receives a non-null value from this
        // path.
        if (redPacket == null)
            redPacket = "0.0";
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (!StringUtil.isEmpty(redPacket))
            setRedPacket(redPacket);
        initMyWallet();
    }

    private void initView() {
        tvTitle.setText("红包奖励");
        mTvRedPacket = (TextView) findViewById(R.id.tv_red_packet);
        mTvRedPacket.setOnClickListener(this);
        mTvMyWallet = (TextView) findViewById(R.id.tv_my_wallet);
        mTvMyWallet.setOnClickListener(this);
        mTvRedPacketGo = (TextView) findViewById(R.id.tv_red_packet_go);
        mTvRedPacketGo.setOnClickListener(this);
        mDrawerLayout = (LinearLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setOnClickListener(this);
        // tvHint holds the view with id tv_title and receives the hint text, while the inherited
        // tvTitle shows the screen title.
        tvHint = (TextView) findViewById(R.id.tv_title);
    }

    private void setRedPacket(String redPacket) {
        if (redPacket == null)
            return;
        // Any type other than TYPE_SHARE, including absent or unknown values, gets the
        // comment-reward hint.
        if (redPacketType == TYPE_SHARE) {
            tvHint.setText("恭喜获得我要56分享红包！");
        } else {
            tvHint.setText("恭喜获得我要56评价红包！");
        }
        // Text is two spaces, the amount, then a space and the unit; for "12.5" indices 0-2 get
        // 16sp, 2-6 get 48sp and 6-8 get 16sp, and 4 + length is always the string's end.
        SpannableStringBuilder ssb = new SpannableStringBuilder("  " + redPacket + " 元");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(DipUtil.sp2px(this,48));
        AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(DipUtil.sp2px(this,16));
        // If setting a span throws, the exception is swallowed and the text is still set below,
        // with whatever spans were already applied.
        try {
            ssb.setSpan(ass, 2, 2+redPacket.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(ass2, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(DipUtil.sp2px(this,16)), 2+redPacket.length(), 4+redPacket.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {

        }
        mTvRedPacket.setText(ssb);
    }

    private void initMyWallet() {
        try {
            String str = "已存入“我的钱包”";
            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_color_my_wallet));
            // Indices 3 to 9 cover the quoted wallet name including both quote marks, which is the
            // whole tail of the 9-character string.
            ssb.setSpan(colorSpan, 3, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvMyWallet.setText(ssb);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // Only the go button acts; the other views registered in initView reach this switch and do
        // nothing.
        switch (v.getId()) {
            case R.id.tv_red_packet_go:
                EventBus.getDefault().post(new TabChangeEvent(0));
                finish();
                break;
        }
    }
}
