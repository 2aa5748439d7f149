/*
 * Shows the driver's profile tab. It fills the header (verification label, account or real name,
 * avatar) and the task-reward entry from values cached in SPHelper, and opens the wallet, points,
 * level, invite, settings, charging-standard and reward pages on tap. sendRequest fetches the user
 * info. Its get path only refreshes the cache and the header, while its getStatus path, started by
 * tapping the avatar, also opens a profile or verification screen based on the returned status.
 * Both paths save the previous status as "oldStatus" first, so setUserData can post
 * ClearQueueEvent when the status changes to "Y". EventBus events trigger refetches and
 * reward-entry refreshes while the fragment is registered, from setUpData until onDestroy.
 */
package com.belredor.deliverydriver.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.MineAPI;
import com.belredor.deliverydriver.common.BFragment;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.ClearQueueEvent;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.RefreshTaskEvent;
import com.belredor.deliverydriver.model.updateUserInfoEvent;
import com.belredor.deliverydriver.ui.common.ImageLoaderOptions;
import com.belredor.deliverydriver.ui.home.ITabFragment;
import com.belredor.deliverydriver.ui.mine.carSticker.carStuckerApply.ApplyCarActivity;
import com.belredor.deliverydriver.ui.mine.carSticker.carStuckerApply.ApplyCarRecordActivity;
import com.belredor.deliverydriver.ui.mine.level.LevelActivity;
import com.belredor.deliverydriver.ui.mine.point.PointAcitivity;
import com.belredor.deliverydriver.ui.mine.share.ShareWebView;
import com.belredor.deliverydriver.ui.setting.SettingActivity;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.StringUtil;
import com.belredor.deliverydriver.utils.ToastUtil;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BFragment implements View.OnClickListener, ITabFragment {
    private static final String TAG = "MineFragment";
    private Context context;
    private ImageView mImageHead;
    private TextView mAttestationStatus;
    private TextView mAccount;
    private TextView mWallet;
    private TextView mPoint;
    private TextView mGrade;
    private TextView mInvite;
    private TextView mSetting;
    private TextView mChargeStandard;
    /**
     * Last verification status: setUserData reads it from the cache, and getStatus overwrites it
     * with the server value before choosing which screen to open.
     */
    private String status;
    /**
     * User-info endpoint shared by both fetch paths; get and getStatus differ only in what they do
     * with the response.
     */
    private String dataUrl = Config.namesPaceNew + "/v232/user/userinfo";
    /**
     * Ends with "account=" so the onClick reward case can append the userid directly.
     */
    private String taskreward = Config.namesPaceNew + "/v232/user/taskreward?account=";
    /**
     * Stays null until setUpView assigns it; setUserData, onClick and both fetch paths dereference
     * it, so they depend on setUpView having run.
     */
    private SPHelper spHelper = null;
    private View mAward;
    private ImageView redDot;
    private ImageView shenqStickRedDot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the failure toasts in get and getStatus, which use this instead of calling
        // getActivity() again.
        context = getActivity();

        // Inflated with a null root, so the layout's root layout params are not applied from a
        // parent.
        return inflater.inflate(R.layout.activity_mine, null, false);
    }

    @Override
    public void setUpView(View view) {
        // Must come first: the visibility checks below and the sendRequest call at the end read
        // from it.
        spHelper = SPHelper.make(getActivity());
        mImageHead = (ImageView) view.findViewById(R.id.mImageHead);
        mAttestationStatus = (TextView) view.findViewById(R.id.mAttestationStatus);
        mAccount = (TextView) view.findViewById(R.id.mAccount);
        mWallet = (TextView) view.findViewById(R.id.mWallet);
        mPoint = (TextView) view.findViewById(R.id.mPoint);
        mGrade = (TextView) view.findViewById(R.id.mGrade);
        mInvite = (TextView) view.findViewById(R.id.mInvite);
        mSetting = (TextView) view.findViewById(R.id.mSetting);
        redDot = (ImageView) view.findViewById(R.id.redDot);
        mChargeStandard = (TextView) view.findViewById(R.id.mChargeStandard);
        mAward = view.findViewById(R.id.mAward);

        // The reward entry shows only when the cached taskRewardType is nonzero, and its red dot
        // only when taskRewardIsOpen is nonzero. Both default to 0, so with nothing cached the
        // entry stays hidden. The RefreshTaskEvent handler repeats this check and must be kept in
        // step with it.
        if (spHelper.getIntData("taskRewardType",0) != 0) {
            mAward.setVisibility(View.VISIBLE);
            if (spHelper.getIntData("taskRewardIsOpen",0) != 0) {
                redDot.setVisibility(View.VISIBLE);
            } else {
                redDot.setVisibility(View.GONE);
            }
        } else {
            mAward.setVisibility(View.GONE);
        }

        mImageHead.setOnClickListener(this);
        mWallet.setOnClickListener(this);
        mPoint.setOnClickListener(this);
        mGrade.setOnClickListener(this);
        mInvite.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mChargeStandard.setOnClickListener(this);
        mAward.setOnClickListener(this);

        // Argument 0 takes the get path, which refreshes the cache and the header without opening
        // any screen.
        sendRequest(0);
    }

    @Override
    public void setUpData() {
        // Registration pairs with the unregister in onDestroy; the three onEventMainThread
        // handlers receive events only between the two.
        EventBus.getDefault().register(this);
        setUserData();
    }

    /**
     * Maps the cached status to a label: N, I, W and Y each get their own text. Only Y shows the
     * real name, recolours the label and swaps the head background. Any other value, including
     * empty, leaves the label as it was and shows the userid.
     */
    private void setUserData() {
        // Value saved by get or getStatus just before they overwrote "status", so comparing it
        // with the current status shows whether the last fetch changed it.
        String status1 = spHelper.getStringData("oldStatus", "");
        status = spHelper.getStringData("status", "");

        if ("N".equals(status)) {
            mAttestationStatus.setText("去认证");
            mAccount.setText(spHelper.getStringData("userid", ""));
        } else if ("I".equals(status)) {
            mAttestationStatus.setText("审核中");
            mAccount.setText(spHelper.getStringData("userid", ""));
        } else if ("W".equals(status)) {
            mAttestationStatus.setText("未审核");
            mAccount.setText(spHelper.getStringData("userid", ""));
        } else if ("Y".equals(status)) {
            mAttestationStatus.setText("已认证");
            // 如果有name 就显示name
            String realName = spHelper.getStringData("realName", "");
            if (StringUtil.isEmpty(realName)) {
                mAccount.setText(spHelper.getStringData("userid", ""));
            } else {
                mAccount.setText(realName);
            }

            mAttestationStatus.setTextColor(getResources().getColor(R.color.bt_orange_pressed));
            mImageHead.setBackgroundResource(R.drawable.head);
            // Fires only on a change into Y. For example, oldStatus "I" and status "Y" posts
            // ClearQueueEvent, but "Y" and "Y" posts nothing.
            if (!status1.equals(status)) {
                EventBus.getDefault().post(new ClearQueueEvent());
            }
        } else {
            mAccount.setText(spHelper.getStringData("userid", ""));
        }

        String faceUrl = spHelper.getStringData("faceUrl", "");
        // Besides empty, the literal text "null" is rejected, so a cached value like that never
        // reaches the image loader and the current head image stays.
        if (faceUrl != null && !"".equals(faceUrl) && !"null".equals(faceUrl)) {
            ImageLoader.getInstance().displayImage(faceUrl, mImageHead, ImageLoaderOptions.initOption());
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mImageHead:
                // An avatar tap uses the getStatus path, which after a successful fetch opens
                // MineActivity or AuthenticateActivity.
                sendRequest(1);
                break;
            case R.id.mWallet:

                // The wallet page gets the cached authorization and token as query parameters; if
                // either is missing, its parameter is sent empty.
                String wallet_url = Config.H5Url + "driver_merge/class/banche/myinfo/wallet.html?origin=hd&authorization=" +
                        spHelper.getStringData("authorization", "") + "&" + "token=" + spHelper.getStringData("token", "");
                Log.i("MineFragment", "open wallet");
                WebViewActivity.actionActivity(getActivity(), "我的钱包", wallet_url, true);
                break;
            case R.id.mPoint:
                startActivity(new Intent(getActivity(), PointAcitivity.class));
                break;
            case R.id.mGrade:
                startActivity(new Intent(getActivity(), LevelActivity.class));
                break;

            case R.id.mInvite:
                // Invite works only when the cached isOpenReward is nonzero; both fetch paths
                // store that flag on every successful response. Otherwise a short toast is shown.
                if (spHelper.getIntData("isOpenReward",0) != 0) {

                    String url = "";
                    // Config.isReleaseMode picks the release or the test share page; both pages
                    // get the cached account appended.
                    if (Config.isReleaseMode) {
                        url = "https://www.wy56.com/share/guestIndex.html?account=" + spHelper.getStringData("account", "");
                    } else {
                        url = "https://www.wy56.com/test/h5/share/guestIndex.html?account=" + spHelper.getStringData("account", "");
                    }

                    // addAuth is applied before addOrign here, while the mAward case applies them
                    // in the reverse order.
                    String finalUrl = ApiParamsHelper.addOrign(ApiParamsHelper.addAuth(url));

                    Intent intent = new Intent(getActivity(), ShareWebView.class);
                    intent.putExtra("title", "邀请好友");
                    intent.putExtra("url", finalUrl);
                    startActivity(intent);

                } else {
                    ToastUtil.showToastShort(getActivity(),"暂不支持邀请好友");
                }
                break;
            case R.id.mSetting:
                // Settings receives the cached userid as the "userid" extra.
                String userid = spHelper.getStringData("userid", "");
                startActivity(new Intent(getActivity(), SettingActivity.class).putExtra("userid", userid));
                break;
            case R.id.mChargeStandard:
                // The charging-standard page is built on the base from Config.getNewUrlII rather
                // than on Config.H5Url, which the wallet page uses.
                String url = Config.getNewUrlII() + "/h5/driver_merge/class/banche/myinfo/chargingStandard.html";
                Intent intent2 = new Intent(getActivity(), WebViewActivity.class);
                intent2.putExtra("title", "收费标准");
                intent2.putExtra("url", url);
                startActivity(intent2);
                break;

            case R.id.mAward:

                // The userid is appended directly to taskreward, producing
                // "…/taskreward?account=<userid>" before the origin and auth parameters are added.
                String url1 = taskreward + spHelper.getStringData("userid","");
                Intent intent3 = new Intent(getActivity(),WebViewActivity.class);
                String finalUrl1 = ApiParamsHelper.addAuth(ApiParamsHelper.addOrign(url1));
                intent3.putExtra("title","任务奖励");
                intent3.putExtra("url",finalUrl1);
                startActivity(intent3);

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in setUpData.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(ClickEvent event) {

        // A ClickEvent triggers the silent get path, refreshing the cache and the header.
        sendRequest(0);
    }

    @Subscribe
    public void onEventMainThread(RefreshTaskEvent event) {
        // Same visibility rules as in setUpView. Both fetch paths post RefreshTaskEvent after
        // storing the reward fields, so the entry and its red dot follow the latest response.
        if (spHelper.getIntData("taskRewardType",0) != 0) {
            mAward.setVisibility(View.VISIBLE);
            if (spHelper.getIntData("taskRewardIsOpen",0) != 0) {
                redDot.setVisibility(View.VISIBLE);
            } else {
                redDot.setVisibility(View.GONE);
            }
        } else {
            mAward.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onEventMainThread(updateUserInfoEvent event) {

        // A user-info update also triggers the silent get path.
        sendRequest(0);
    }

    // getFragment()这个方法是获取所在Fragment的实例
    @Override
    public BFragment getFragment(){
        return this;
    }


    // 查询车贴申请记录：code == 2000000 且 id > 0 时打开申请记录页，否则打开申请页
    private void getApplyDerail(){
        // The loading indicator is dismissed first in both callbacks, so it closes on both success
        // and network failure.
        showLoading();
        MineAPI.getInstance().getApplyDerail(spHelper.getStringData("account", ""),new AjaxCallBack<HttpResult>(){
            @Override
            public void onSuccess(HttpResult result) {
                dismissLoading();

                JSONObject obj;

                try {
                    // A body that does not parse as JSON returns without a toast, and the loading
                    // indicator is already gone.
                    obj = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // Any code other than 2000000 shows the server's "msg" text as a toast.
                if (obj.optInt("code") != 2000000) {
                    Toast.makeText(getActivity(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject objData = obj.optJSONObject("data");
                // optInt returns 0 when "id" is absent, so a missing id counts as no record and
                // opens ApplyCarActivity.
                int id = objData.optInt("id");

                if (id > 0) {
                    openActivityNotClose(ApplyCarRecordActivity.class,null);
                } else {
                    openActivityNotClose(ApplyCarActivity.class,null);
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                Toast.makeText(getActivity(), "网络有误", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * isClick 0 takes the silent get path; any other value takes getStatus, which also opens a
     * screen. The "account" parameter is filled from the cached "userid" key, not from "account".
     */
    private void sendRequest(int isClick) {
        AjaxParams params = new AjaxParams();
        params.put("account", spHelper.getStringData("userid", ""));
        ApiParamsHelper.addUserType(params);
        if (isClick == 0) {
            get(dataUrl, params);
        } else {
            getStatus(dataUrl, params);
        }


    }

    private void getStatus(String url, AjaxParams params) {
        String status1 = spHelper.getStringData("status", "");
        // The current status is saved as oldStatus before the response overwrites it, so
        // setUserData can detect a change into Y.
        spHelper.setStringData("oldStatus", status1);

        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        // Response handling: a parse failure or a code other than 2000000 returns silently.
        // Otherwise the profile fields are cached, the reward entry is refreshed and a screen is
        // opened.
        FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(httpResult.baseJson);
                } catch (JSONException e) {
                }
                if (obj == null) {
                    return;
                }

                int code = obj.optInt("code");
                if (code == 2000000){
                    JSONObject tObject = obj.optJSONObject("data");
                    String faceurl = tObject.optString("faceUrl");
                    // An empty or "null" faceUrl keeps the previously cached avatar instead of
                    // clearing it.
                    if (faceurl != null && !"".equals(faceurl) && !"null".equals(faceurl)) {
                        spHelper.setStringData("faceUrl", faceurl);
                    }

                    spHelper.setIntData("isOpenInviteShare",tObject.optInt("isOpenInviteShare"));
                    spHelper.setIntData("isOpenCalculateWaitfee",tObject.optInt("isOpenCalculateWaitfee"));
                    spHelper.setIntData("isOpenReward",tObject.optInt("isOpenReward"));

                    String carName = tObject.optString("carName");
                    spHelper.setStringData("carName", carName);

                    String idCard = tObject.optString("idCard");
                    String carType = tObject.optString("carName");
                    spHelper.setStringData("carName", carType);

                    String carNum = tObject.optString("carNum");
                    spHelper.setStringData("carNum", carNum);

                    // idCard follows the same rule: only a real value replaces the cached one.
                    if (idCard != null && !"".equals(idCard) && !"null".equals(idCard)) {
                        spHelper.setStringData("idCard", idCard);
                    }
                    // Status is stored as returned, even when empty. An empty status sends the
                    // code below to AuthenticateActivity, and setUserData then shows the userid.
                    spHelper.setStringData("status", tObject.optString("status"));

                    String name = tObject.optString("name");
                    // A missing, empty or "null" name falls back to the cached userid, so realName
                    // is filled whenever a userid is cached.
                    if (name == null || "null".equals(name) || StringUtil.isEmpty(name)) {
                        name = spHelper.getStringData("userid", "");
                    }
                    spHelper.setStringData("realName", name);
                    spHelper.setStringData("id", tObject.optString("id"));
                    // 任务奖励字段
                    if (tObject.has("taskRewardType")) {
                        int taskRewardType = tObject.optInt("taskRewardType");
                        if (taskRewardType != 0) {
                            spHelper.setIntData("taskRewardType",taskRewardType);
                        }
                    }

                    // taskRewardIsOpen is written whenever present, including 0, so the red dot
                    // can be switched off by the server.
                    if (tObject.has("taskRewardIsOpen")) {
                        int taskRewardIsOpen = tObject.optInt("taskRewardIsOpen");
                        spHelper.setIntData("taskRewardIsOpen",taskRewardIsOpen);
                    }

                    if (tObject.has("carPasteTaskRedPointFlag")) {
                        // Only a true flag is stored; a false value leaves any cached true in
                        // place.
                        boolean redPointFlag = tObject.optBoolean("carPasteTaskRedPointFlag");
                        if (redPointFlag) {
                            spHelper.setBooleanData("carPasteTaskRedPointFlag",redPointFlag);
                        }

                    }

                    // This fragment's own RefreshTaskEvent subscriber re-applies the reward entry
                    // visibility from the values just stored.
                    EventBus.getDefault().post(new RefreshTaskEvent());

                    status = tObject.optString("status");
                    // The user left the page while the request was out: the cache is updated, no page opens.
                    if (!isAdded()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(status) && ("Y".equals(status) || "I".equals(status))) {
                        startActivityForResult(new Intent(getActivity(), MineActivity.class), 0);
                    } else {
                        startActivityForResult(new Intent(getActivity(), AuthenticateActivity.class), 0);
                    }

                    // Refreshes the header from the just-stored cache; it runs only when the
                    // fragment is still added, because of the early return above.
                    setUserData();
                }

            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {

                // Failure shows a generic network-error toast, using the context captured in
                // onCreateView.
                Toast.makeText(context, "网络有误", Toast.LENGTH_SHORT).show();
            }


        }, 0);

    }

    /**
     * Caches the same user-info fields as getStatus and refreshes the header, but never opens a
     * screen. It is used on first setup and for ClickEvent and updateUserInfoEvent.
     */
    private void get(String url, AjaxParams params) {
        String status1 = spHelper.getStringData("status", "");
        // As in getStatus, the previous status is saved first so setUserData can compare it with
        // the new one.
        spHelper.setStringData("oldStatus", status1);

        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(httpResult.baseJson);
                } catch (JSONException e) {
                }
                // A parse failure returns with no toast and no cache change.
                if (obj == null) {
                    return;
                }

                int code = obj.optInt("code");
                if (code == 2000000){
                    JSONObject tObject = obj.optJSONObject("data");
                    // carName and carNum are stored as returned, even when empty, replacing any
                    // cached value.
                    String carName = tObject.optString("carName");
                    spHelper.setStringData("carName", carName);

                    String carNum = tObject.optString("carNum");
                    spHelper.setStringData("carNum", carNum);

                    String faceurl = tObject.optString("faceUrl");
                    if (faceurl != null && !"".equals(faceurl) && !"null".equals(faceurl)) {
                        spHelper.setStringData("faceUrl", faceurl);
                    }
                    String idCard = tObject.optString("idCard");
                    if (idCard != null && !"".equals(idCard) && !"null".equals(idCard)) {
                        spHelper.setStringData("idCard", idCard);
                    }
                    spHelper.setStringData("status", tObject.optString("status"));

                    // Same fallback as in getStatus: realName becomes the userid when the name is
                    // missing, empty or "null".
                    String name = tObject.optString("name");
                    if (name == null || "null".equals(name) || StringUtil.isEmpty(name)) {
                        name = spHelper.getStringData("userid", "");
                    }
                    spHelper.setStringData("realName", name);
                    spHelper.setStringData("id", tObject.optString("id"));
                    // 任务奖励字段
                    if (tObject.has("taskRewardType")) {
                        int taskRewardType = tObject.optInt("taskRewardType");
                        // As in getStatus, a zero taskRewardType does not overwrite a cached
                        // nonzero one.
                        if (taskRewardType != 0) {
                            spHelper.setIntData("taskRewardType",taskRewardType);
                        }
                    }

                    if (tObject.has("taskRewardIsOpen")) {
                        int taskRewardIsOpen = tObject.optInt("taskRewardIsOpen");
                        spHelper.setIntData("taskRewardIsOpen",taskRewardIsOpen);
                    }

                    if (tObject.has("carPasteTaskRedPointFlag")) {
                        boolean redPointFlag = tObject.optBoolean("carPasteTaskRedPointFlag");
                        if (redPointFlag) {
                            spHelper.setBooleanData("carPasteTaskRedPointFlag",redPointFlag);
                        }

                    }

                    // Posted before setUserData, so the reward entry and the header both reflect
                    // this response.
                    EventBus.getDefault().post(new RefreshTaskEvent());
                    setUserData();
                    // These three flags are stored after the header refresh. setUserData does not
                    // read them, but the invite tap reads isOpenReward later.
                    spHelper.setIntData("isOpenInviteShare",tObject.optInt("isOpenInviteShare"));
                    spHelper.setIntData("isOpenCalculateWaitfee",tObject.optInt("isOpenCalculateWaitfee"));
                    spHelper.setIntData("isOpenReward",tObject.optInt("isOpenReward"));
                }

            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {

                // Same generic network-error toast as getStatus; the cache and the header keep
                // their previous values.
                Toast.makeText(context, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);

    }


}
