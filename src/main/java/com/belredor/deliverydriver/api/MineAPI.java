/*
 * Singleton that builds request parameters for car sticker applications, uploads and tasks, for
 * withdrawal and for two recharge paths, then sends them through FinalHttp.fp. Every method sets
 * the hostname verifier on the shared SSLSocketFactory before its call. Each one passes the
 * caller's AjaxCallBack through unchanged, with 0 as the last argument, so parsing and error
 * handling stay with the caller. The paths are built once per instance from namesPaceNew, which
 * Config supplies.
 */
package com.belredor.deliverydriver.api;

import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.utils.StringUtil;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MineAPI extends Config {

    private static MineAPI api;

    public final String CARPASTE_APPLY = namesPaceNew + "/v310/carpaste/apply";
    public final String APPLY_DETAIL = namesPaceNew + "/v310/carpaste/applyDetail";
    public final String UPLOAD_DRAFT = namesPaceNew + "/v310/carpaste/uploadByDraft";
    public final String UPLOAD_SUBMIT = namesPaceNew + "/v310/carpaste/uploadBySubmit";
    public final String CAR_PASTEIFO = namesPaceNew + "/v310/carpaste/getCarPasteInfo";
    public final String CAR_PASTEIFO_TASK = namesPaceNew + "/v310/carpaste/getCarPasteTasks";
    public final String CAR_REWARDSET_DAY = namesPaceNew + "/v320/carpaste/getRewardSettlementDay";
    public final String CAR_PASTE_TASK_DETAIL = namesPaceNew + "/v310/carpaste/getCarPasteTaskDetail";
    public final String WITHDRAW = namesPaceNew + "/v320/app/word/withdraw";
    public final String RECHARGE = namesPaceNew + "/v235/pay/swtrecharge";
    public final String WXRECHARGE = namesPaceNew + "/v325/pay/wxH5Pay4Recharge";

    private MineAPI() {
    }

    public static MineAPI getInstance() {
        // Creates the single instance on the first call; later calls reuse it.
        api = api != null ? api : new MineAPI();
        return api;
    }

    public void getCarpasteApply(int id, String driverAccount, String receiver, String receiverTel, String receiverAddress, int sendType, String applyDesc, AjaxCallBack<HttpResult> callBack) {
        AjaxParams params = new AjaxParams();
        // The id is sent only when it is positive; 0 or a negative id leaves it out of the
        // request.
        if (id > 0) {
            params.put("id", String.valueOf(id));
        }
        params.put("driverAccount", driverAccount);//申请账号
        params.put("receiver", receiver);//收货人
        params.put("receiverTel", receiverTel);//收货人电话
        params.put("receiverAddress", receiverAddress);//收货地址
        // sendType is sent as its decimal string, e.g. 2 becomes "2".
        params.put("sendType", String.valueOf(sendType));
        params.put("applyDesc", applyDesc);//申请描述
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.post(CARPASTE_APPLY, params, callBack, 0);
    }

    //车贴申请详情
    public void getApplyDerail(String applyAccount, AjaxCallBack<HttpResult> callBack) {
        AjaxParams params = new AjaxParams();
        params.put("account", applyAccount);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.get(APPLY_DETAIL, params, callBack, 0);
    }

    //车贴上传草稿
    public void getUploadDraft(AjaxParams params, AjaxCallBack<HttpResult> callBack) {
        // The caller builds the whole parameter set; this method only sets the verifier and
        // chooses the endpoint.
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.post(UPLOAD_DRAFT, params, callBack, 0);
    }

    public void getUploadBySubmit(int id, String account, AjaxCallBack<HttpResult> callBack) {
        AjaxParams params = new AjaxParams();
        // Unlike the apply and info calls, this one always sends id, even when it is 0.
        params.put("id", String.valueOf(id));
        params.put("account", account);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.post(UPLOAD_SUBMIT, params, callBack, 0);
    }

    public void getCarPasteInfo(int id, String account, int uploadType, String taskTime, AjaxCallBack<HttpResult> callBack) {
        AjaxParams params = new AjaxParams();
        // The two lookups exclude each other: a positive id is sent alone and account, uploadType
        // and taskTime are ignored; otherwise account and uploadType are sent, and taskTime is
        // added only when non-empty. E.g. id 0, account A, uploadType 1 and a null taskTime give
        // account=A and uploadType=1.
        if (id > 0) {
            params.put("id", String.valueOf(id));
        } else {
            params.put("account", account);
            params.put("uploadType", String.valueOf(uploadType));
            if (!StringUtil.isEmpty(taskTime)) {
                params.put("taskTime", taskTime);
            }
        }
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.get(CAR_PASTEIFO, params, callBack, 0);
    }

    public void getCarPasteTask(String account, AjaxCallBack<HttpResult> callBack) {
        AjaxParams params = new AjaxParams();
        params.put("account", account);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.get(CAR_PASTEIFO_TASK, params, callBack, 0);
    }

    public void getRewardSettlementDay(AjaxCallBack<HttpResult> callBack) {
        // No parameters are needed, but an empty set is still passed to the GET.
        AjaxParams params = new AjaxParams();
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.get(CAR_REWARDSET_DAY, params, callBack, 0);
    }

    public void getCarPasteTaskDetail(String account,String taskMonth,int taskId,AjaxCallBack<HttpResult> callBack){
        AjaxParams params = new AjaxParams();
        params.put("account", account);
        params.put("taskMonth", taskMonth);
        // historyTaskId is added only for a positive taskId, while account and taskMonth are
        // always sent.
        if (taskId>0){
            params.put("historyTaskId", String.valueOf(taskId));
        }
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.get(CAR_PASTE_TASK_DETAIL, params, callBack, 0);
    }

    public void getWithdraw(AjaxCallBack<HttpResult> callBack){
        // Sends an empty parameter set; the endpoint alone identifies the request.
        AjaxParams params = new AjaxParams();
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.get(WITHDRAW, params, callBack, 0);
    }

    public void getRecharge(String amount,String account,AjaxCallBack<HttpResult> callBack){
        AjaxParams params = new AjaxParams();
        // amount and account are sent as given; this method does not check them.
        params.put("amount", amount);
        params.put("account", account);
        // businessType is fixed at "1" here, while the other recharge path below sends userType
        // instead.
        params.put("businessType", String.valueOf(1));
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.post(RECHARGE, params, callBack, 0);
    }

    public void getWxRecharge(String amount,String account,AjaxCallBack<HttpResult> callBack){
        AjaxParams params = new AjaxParams();
        params.put("amount", amount);
        params.put("account", account);
        // userType "D" matches the type that AuthAPI's login sends.
        params.put("userType", "D");
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.post(WXRECHARGE, params, callBack, 0);
    }
}
