/*
 * Shows a profile panel that displays an avatar, a status label and a name or id line, all read
 * from values kept through SPHelper, and opens other screens when its entries are tapped.
 * onContentCreate inflates the layout, then initViews looks up the views and setListener makes
 * this fragment the one click handler for all of them. initData refills the panel on every resume.
 * It also saves the status code in a field, so onClick picks its target screen from the value read
 * at the latest resume.
 */
package com.belredor.deliverydriver.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseFragment;
import com.belredor.deliverydriver.ui.common.ImageLoaderOptions;
import com.belredor.deliverydriver.ui.mine.coupon.CouponActivity;
import com.belredor.deliverydriver.ui.mine.level.LevelActivity;
import com.belredor.deliverydriver.ui.mine.msg.MsgCenterActivity;
import com.belredor.deliverydriver.ui.mine.point.PointAcitivity;
import com.belredor.deliverydriver.ui.mine.wallet.WalletActivity;
import com.belredor.deliverydriver.ui.setting.SettingActivity;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.StringUtil;

public class MineCenterFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivFace = null;
    private TextView tvCheckTo = null;
    private TextView tvCount = null;
    /**
     * Last status code read by initData. It is null until the first resume; onClick copes with
     * that because its checks use TextUtils.isEmpty and call equals on the constant.
     */
    private String status;

    private TextView tv_wallet = null;
    private TextView tv_point = null;
    private TextView tv_grade = null;
    private TextView tv_invite = null;
    private TextView tv_msg = null;
    private TextView tv_setting = null;
    private TextView tv_contact = null;

    /**
     * Stored under the "msgNum" key each time the message entry is tapped.
     */
    private int msgNum = 0;
    private SPHelper spHelper = null;

    @Override
    protected void onContentCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Fragment中加载相应的View
        addContentView(R.layout.main_left_view);
        // Must be set before onResume runs initData, which reads every displayed value through
        // this helper.
        spHelper = SPHelper.make(getActivity());
        initViews();
    }

    private void initViews() {
        // Each lookup expects the inflated layout to contain that id. A missing id leaves the
        // field null, and setListener then throws when it registers the listener.
        ivFace = (ImageView) vgContainer.findViewById(R.id.iv_face);
        tvCheckTo = (TextView) vgContainer.findViewById(R.id.tv_tocheck);
        tvCount = (TextView) vgContainer.findViewById(R.id.tv_count);

        tv_wallet = (TextView) vgContainer.findViewById(R.id.tv_wallet);
        tv_point = (TextView) vgContainer.findViewById(R.id.tv_point);
        tv_grade = (TextView) vgContainer.findViewById(R.id.tv_grade);

        tv_setting = (TextView) vgContainer.findViewById(R.id.tv_setting);
        tv_contact = (TextView) vgContainer.findViewById(R.id.tv_contact);
        tv_invite = (TextView) vgContainer.findViewById(R.id.tv_invite);
        tv_msg = (TextView) vgContainer.findViewById(R.id.tv_msg);

        setListener();
    }

    private void setListener() {
        ivFace.setOnClickListener(this);
        tvCheckTo.setOnClickListener(this);
        tvCount.setOnClickListener(this);

        tv_wallet.setOnClickListener(this);
        tv_point.setOnClickListener(this);

        tv_grade.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        tv_contact.setOnClickListener(this);
        tv_invite.setOnClickListener(this);
        tv_msg.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than once at creation means values changed while another screen
        // was on top appear when the user comes back.
        initData();
    }

    private void initData() {
        String faceUrl = spHelper.getStringData("faceUrl", "");
        // Skips the image load when the stored URL is null, empty or the literal text "null". The
        // "" default covers a missing key.
        if (faceUrl != null && !"".equals(faceUrl) && !"null".equals(faceUrl)) {
            ImageLoader.getInstance().displayImage(faceUrl, ivFace, ImageLoaderOptions.initOption());
            ivFace.setBackgroundResource(R.drawable.oval_white_shape);
        }
        status = spHelper.getStringData("status", "");
        // A status outside N, I, W and Y, such as the "" default, reaches the last branch. There
        // only the id line is set, and the label keeps whatever text it had. For "Y" with an empty
        // realName, the id is shown instead of a name.
        if ("N".equals(status)) {
            tvCheckTo.setText("去认证");
            tvCount.setText(spHelper.getStringData("userid", ""));
        } else if ("I".equals(status)) {
            tvCheckTo.setText("审核中");
            tvCount.setText(spHelper.getStringData("userid", ""));
        } else if ("W".equals(status)) {
            tvCheckTo.setText("未审核");
            tvCount.setText(spHelper.getStringData("userid", ""));
        } else if ("Y".equals(status)) {
            tvCheckTo.setText("已认证");
            String realName = spHelper.getStringData("realName", "");
            if (StringUtil.isEmpty(realName)) {
                tvCount.setText(spHelper.getStringData("userid", ""));
            } else {
                tvCount.setText(realName);
            }
        } else {
            tvCount.setText(spHelper.getStringData("userid", ""));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_wallet:
                intent = new Intent(getActivity(), WalletActivity.class);
                startActivity(intent);
                doOverridePendingTransition();
                break;
            case R.id.tv_point:
                intent = new Intent(getActivity(), PointAcitivity.class);
                startActivity(intent);
                doOverridePendingTransition();
                break;
            case R.id.tv_grade:
                intent = new Intent(getActivity(), LevelActivity.class);
                startActivity(intent);
                doOverridePendingTransition();
                break;
            case R.id.tv_setting:
                String userId = spHelper.getStringData("userid", "");
                intent = new Intent(getActivity(), SettingActivity.class);
                // Sends the stored user id as an extra under the same key it is read from.
                intent.putExtra("userid", userId);
                startActivity(intent);
                doOverridePendingTransition();
                break;
            case R.id.tv_contact:
                Intent phoneIntent = new Intent(
                        "android.intent.action.DIAL", Uri.parse("tel:" + "4000000000"));
                startActivity(phoneIntent);
                break;
            case R.id.tv_invite:
                intent = new Intent(getActivity(), CouponActivity.class);
                startActivity(intent);
                doOverridePendingTransition();
                break;
            case R.id.tv_msg:
                // Marks messages as read and stores msgNum before the message centre opens.
                spHelper.setBooleanData("read", true);
                spHelper.setIntData("msgNum", msgNum);
                intent = new Intent(getActivity(), MsgCenterActivity.class);
                startActivity(intent);
                doOverridePendingTransition();
                break;

            case R.id.tv_tocheck:
                // Status "Y" or "I" opens MineActivity. Any other value, including null or "",
                // opens AuthenticateActivity. Both are started for a result with request code 0.
                if (!TextUtils.isEmpty(status) && ("Y".equals(status) || "I".equals(status))) {
                    intent = new Intent(getActivity(), MineActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    intent = new Intent(getActivity(), AuthenticateActivity.class);
                    startActivityForResult(intent, 0);
                }
                doOverridePendingTransition();
                break;
        }
    }
}
