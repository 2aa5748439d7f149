/*
 * Shows the driver's points, current and next level, and the table of level rules. initData loads
 * the avatar and binds the list, then request(1) fetches the points. Only when that succeeds does
 * it call request(0) for the rules, so point is set before setLevel reads it. setLevel walks the
 * rules in order, finds the band holding point, and fills the level texts, icons and progress bar,
 * using showNextLevel to look up the name for the following level code.
 */
package com.belredor.deliverydriver.ui.mine.level;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.data.Level;
import com.belredor.deliverydriver.data.LevelPointModel;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.common.ImageLoaderOptions;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.PreciseCompute;
import com.belredor.deliverydriver.utils.StringUtil;
import com.belredor.deliverydriver.utils.ToastUtil;
import com.belredor.deliverydriver.view.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;
import java.util.List;

public class LevelActivity extends BaseActivity {
    private static final String TAG = "LevelActivity";
    private static final String URL_LEVEL_RULE = Config.namesPaceNew + "/v301/user/integralLevelRules"; // 规则
    private static final String URL_POINT = Config.namesPaceNew + "/v301/user/myIntegral"; // 积分
    private ImageView ivAvatar;
    private TextView tvName, tvPoint, tvLevelNow, tvLevelNext, tvLevelNotice;
    private NumberProgressBar pb;
    private ListView lv;
    private List<Level> datas;
    private LevelAdapter adapter;
    /**
     * Points from the last points request, clamped at zero; setLevel reads this value.
     */
    private float point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.level_activity);
        initViews();
        initData();
    }

    private void initViews() {
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPoint = (TextView) findViewById(R.id.tv_point);
        tvLevelNow = (TextView) findViewById(R.id.tv_level_now);
        tvLevelNext = (TextView) findViewById(R.id.tv_level_next);
        tvLevelNotice = (TextView) findViewById(R.id.tv_level_notice);
        lv = (ListView) findViewById(R.id.lv);
        pb = (NumberProgressBar) findViewById(R.id.pb);
    }

    private void initData() {
        String strFaceUrl = spHelper.getStringData("faceUrl", "");
        // An empty URL or the literal text "null" leaves the default avatar in place.
        if (!StringUtil.isEmpty(strFaceUrl) && !"null".equals(strFaceUrl)) {
            ImageLoader.getInstance().displayImage(strFaceUrl, ivAvatar, ImageLoaderOptions.initOption());
            ivAvatar.setBackgroundResource(R.drawable.oval_white_shape);
        }

        tvTitle.setText("我的等级");
        datas = new ArrayList<Level>();
        adapter = new LevelAdapter(activity, datas);
        lv.setAdapter(adapter);
        // Points must load first, because the rules response is what calls setLevel, and setLevel
        // uses point.
        request(1);
    }

    /**
     * 请求网络数据
     *
     * @param which
     *            0 获取等级规则 1 获取积分
     */
    private void request(int which) {
        AjaxParams params = new AjaxParams();
        String strUrl = "";
        // Any which other than 0 or 1 leaves strUrl empty and params blank.
        switch (which) {
            case 0:
                params.put("type", "D");
                strUrl = URL_LEVEL_RULE;
                break;
            case 1:
                // The points request sends the stored account and token; both requests send type
                // "D".
                params.put("phone", spHelper.getStringData("account", ""));
                params.put("token", spHelper.getStringData("token", ""));
                params.put("type", "D");
                strUrl = URL_POINT;
                break;
        }

        // When request(1) succeeds it calls request(0), which shows loading again before the first
        // call's dismissLoading runs.
        showLoading();
        FinalHttp.fp.get(strUrl, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
                LogUtil.i(TAG, "result:" + t.baseJson);
                if (!PatternUtil.isJson(t.baseJson)) { // 数据验证
                    ToastUtil.showToastShort(activity, "数据格式错误");
                    dismissLoading();
                    return;
                }

                Gson gson;
                JsonResult jsonResult = null;
                // The branch follows t.which, compared with the same 0 or 1 passed as the
                // request's last argument, so each body is parsed into its own type.
                if (t.which == 0) {
                    gson = new Gson();
                    jsonResult = gson.fromJson(t.baseJson, new TypeToken<JsonResult<List<Level>>>() {
                    }.getType());
                    if (jsonResult != null && jsonResult.code == 2000000L) {
                        // A missing or empty rule list leaves the previous rows and labels
                        // untouched.
                        if (jsonResult.data != null && ((List<Level>) jsonResult.data).size() > 0) {
                            datas.clear();
                            datas.addAll((List<Level>) jsonResult.data);
                            adapter.notifyDataSetChanged();
                            setLevel(datas);
                        }
                    } else {
                        ToastUtil.showToastShort(activity, jsonResult.msg + "");
                    }
                } else if (t.which == 1) {
                    gson = new Gson();
                    jsonResult = gson.fromJson(t.baseJson, new TypeToken<JsonResult<LevelPointModel>>() {
                    }.getType());
                    if (jsonResult != null && jsonResult.code == 2000000L) {
                        LevelPointModel levelPointModel = (LevelPointModel) jsonResult.data;
                        point = levelPointModel.integral;
                        // Negative points are shown and compared as 0.
                        if (point < 0) point = 0;
                        request(0);
                    } else {
                        ToastUtil.showToastShort(activity, jsonResult.msg + "");
                    }
                }
                dismissLoading();
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, which);
    }

    /**
     * 设置等级
     *
     * @param datas
     */
    private void setLevel(List<Level> datas) {
        String text = "当前等级积分：" + PreciseCompute.formatMoney(point) + "分";
        tvPoint.setText(text);
        // Rules are checked in list order, and the first one that matches wins.
        for (int i = 0; i < datas.size(); i++) {
            Level level = datas.get(i);
            // For the last rule only start counts: any point at or above it is the top level,
            // whatever end holds. Example: a last rule starting at 3000 with point 3500 fills the
            // bar 100 of 100 and hides the next-level label. A point below start falls through to
            // the band check below.
            if (i == datas.size() - 1) { // 最后一级时
                if (point >= level.start) {
                    String notice = "您已达到最高等级";
                    tvLevelNotice.setText(notice);
                    tvName.setText(level.name);
                    tvLevelNow.setText(level.name);
                    pb.setMax(100.0F);
                    pb.setProgress(100.0F);
                    tvLevelNow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v4, 0, 0, 0);
                    tvLevelNext.setVisibility(View.INVISIBLE);
                    return;
                }

            }

            // Both ends are inclusive, so a point equal to one band's end and the next band's
            // start matches the earlier band. If no band holds point, neither the labels nor the
            // bar change.
            if (point >= level.start && point <= level.end) {
                // The gap is a float because point is a float. Example: a band ending at 1000 with
                // point 750 puts 250.0 in the text.
                String notice = "距离下一级还需等级积分" + (level.end - point) + "分";
                tvLevelNotice.setText(notice);
                tvName.setText(level.name);
                tvLevelNow.setText(level.name);
                // Codes A to C also pass the following code to showNextLevel. D and unknown codes
                // leave the next-level label as it was.
                if ("A".equals(level.level)) {
                    showNextLevel("B");
                    tvLevelNow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v1, 0);
                    tvLevelNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v2, 0, 0, 0);
                } else if ("B".equals(level.level)) {
                    showNextLevel("C");
                    tvLevelNow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v2, 0, 0, 0);
                    tvLevelNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v3, 0, 0, 0);
                } else if ("C".equals(level.level)) {
                    showNextLevel("D");
                    tvLevelNow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v3, 0, 0, 0);
                    tvLevelNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v4, 0, 0, 0);
                } else if ("D".equals(level.level)) {
                    tvLevelNow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v4, 0, 0, 0);
                } else {
                    tvLevelNow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v4, 0, 0, 0);
                    tvLevelNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v4, 0, 0, 0);
                }
                // 进度条显示当前所在等级的积分范围
                pb.setMax(Float.valueOf(level.end));
                pb.setProgress(Float.valueOf(point));
                return;
            }
        }
    }

    /**
     * 设置下一等级名称
     *
     * @param level
     */
    private void showNextLevel(String level) {
        // Scans the loaded rules for the first one with the given code; if none matches,
        // tvLevelNext keeps its old text.
        for (Level data : datas) {
            if (level.equals(data.level)) {
                tvLevelNext.setText(data.name);
                break;
            }
        }
    }
}
