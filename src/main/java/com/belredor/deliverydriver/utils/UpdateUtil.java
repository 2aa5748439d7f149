/*
 * Checks the installed version against the server and offers an update. checkUpdate reads the
 * installed versionCode and sends it with the user type and device type. The callback decides
 * among a toast, silence and the dialog. The SPHelper instance holds the "dontUpdate" flag, which
 * the dialog's buttons write and the check reads, and the "updateFileName" used for installing.
 * Toasts appear only when showTip is true, so automatic checks stay silent.
 */
package com.belredor.deliverydriver.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.service.UpdateService;
import com.belredor.deliverydriver.widgets.dialog.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本：向服务端取当前版本，比安装的版本新时弹出更新框（AlertDialog），
 * 点“更新”由 UpdateService 下载安装包，下载完点进度条安装。
 * 选“暂不更新”后记下 dontUpdate，以后自动检查不再弹出（强制更新和手动检查除外）。
 */
public class UpdateUtil {

    /**
     * GET，参数 userType、deviceType=1（安卓）、versionCode；
     * 应答 data：versionCode（int）、versionName、url（安装包地址）、updateLog、isForce。
     */
    private static final String URL_VERSION = Config.namesPaceNew + "/v301/app/version";

    /**
     * Used for the package lookup, the toasts and as the dialog owner, so it must stay alive until
     * the request returns.
     */
    private final Activity activity;
    private final SPHelper sp;

    public UpdateUtil(Activity activity) {
        this.activity = activity;
        this.sp = SPHelper.make(activity);
    }

    /**
     * @param showTip      为 true 时，已是最新版本或检查失败要提示（设置页手动检查）
     * @param ignoreNotNow 为 true 时，忽略之前选的“暂不更新”
     */
    public void checkUpdate(final boolean showTip, final boolean ignoreNotNow) {
        // Captured before the request so the callback compares against the same value. It is 0
        // when the package cannot be found, so any server versionCode above 0 counts as newer.
        final int currentCode = getVersionCode();
        AjaxParams params = new AjaxParams();
        ApiParamsHelper.addUserType(params);
        params.put("deviceType", "1");
        params.put("versionCode", String.valueOf(currentCode));
        FinalHttp.fp.get(URL_VERSION, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                JSONObject data;
                try {
                    JSONObject obj = new JSONObject(result.baseJson);
                    // Only the code 2000000 is accepted. Any other code, a missing data object or
                    // unparsable JSON all lead to the same failure toast.
                    data = obj.optInt("code") == 2000000 ? obj.optJSONObject("data") : null;
                } catch (JSONException e) {
                    data = null;
                }
                if (data == null) {
                    tip(showTip, "检查更新失败");
                    return;
                }
                // A missing versionCode reads as 0. For example, server 12 against installed 12
                // gives "已是最新版本", and server 13 goes on to the dialog.
                if (data.optInt("versionCode") <= currentCode) {
                    tip(showTip, "已是最新版本");
                    return;
                }
                boolean isForce = data.optBoolean("isForce");
                // The saved choice blocks the dialog only for an optional update on a check that
                // does not ignore it. A forced update or ignoreNotNow=true always reaches
                // showDialog.
                if (!isForce && !ignoreNotNow && sp.getBooleanData("dontUpdate", false)) {
                    return;
                }
                // Missing fields become "" through optString, so the dialog can show empty text.
                showDialog(data.optString("url"), data.optString("versionName"), data.optString("updateLog"), isForce);
            }

            @Override
            public void onFailure(int which, Throwable t) {
                tip(showTip, "网络有误");
            }
        }, 0);
    }

    private void showDialog(final String url, final String versionName, String updateLog, boolean isForce) {
        // The response can arrive after the activity has started closing. The dialog is skipped
        // then, because its window needs a live activity.
        if (activity.isFinishing()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog(activity,
                "版本号：" + versionName + "\n\n更新内容：\n\n" + updateLog, isForce);
        dialog.setDownloadInfo(url, versionName);
        dialog.setCallBack(new AlertDialog.CallBack() {
            @Override
            public void callBack() {
                // Choosing to update clears the earlier "not now" choice, so a later optional
                // version is offered again.
                sp.setBooleanData("dontUpdate", false);
                UpdateService.startDownloadService(activity, url, versionName);
            }

            @Override
            public void cancel() {
                // From now on, automatic checks with ignoreNotNow=false stay silent for non-forced
                // versions.
                sp.setBooleanData("dontUpdate", true);
            }

            @Override
            public void updatecomplete() {
                // Installs the file saved under "updateFileName" in SPHelper, which is "" if that
                // key was never written.
                dialog.install(sp.getStringData("updateFileName", ""));
            }
        });
        dialog.show();
    }

    private void tip(boolean show, String msg) {
        // The activity check keeps a late response from showing a toast for a screen that is
        // closing.
        if (show && !activity.isFinishing()) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Read from PackageManager on each check, and 0 on NameNotFoundException.
     */
    private int getVersionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
