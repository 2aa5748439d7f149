/*
 * Part of the backend stand-in (see BackendServer): the H5 pages the app opens in its WebView, as plain
 * pages with a title. The password login page's form calls the app's JS bridge the way
 * common.WebViewActivity expects: android.commonLoginView(account, password, authorization, isCheckPwd).
 */
package server;

final class Pages {

    private static final String[][] TITLES = {
            {"pwdLogin.html", "登录"}, {"myinfo/wallet.html", "我的钱包"}, {"chargingStandard.html", "收费标准"},
            {"activeCenter/index.html", "活动中心"}, {"Packet/index.html", "分享领红包"}, {"driverWalletRule.html", "奖励说明"},
            {"aboutus.html", "关于我们"}, {"comWXH5pay/index.html", "微信充值"}, {"recharge/index.html", "银行卡充值"},
            {"shenqKnow.html", "申请须知"}, {"renwuKnow.html", "任务须知"}, {"DriverShareDriver.html", "分享有礼"},
            {"DriverShareGuest.html", "邀请好友"}, {"driver_merge/index.html", "班车"}, {"orderDetail.html", "订单详情"},
            {"box.html", "货箱"}, {"notarizationDetals.html", "公证详情"}, {"accounts.html", "我的账户"},
            {"qrCodeNotarization.html", "扫码公证"}, {"ecort/index.html", "招募司机"}, {"petroleumCard/index.html", "加油卡"},
            {"share/driverIndex.html", "分享有礼"}, {"share/guestIndex.html", "邀请好友"},
            {"driver-register-agreement.html", "司机注册协议"}, {"driver-operating-instruction.html", "司机操作规范"},
            {"driver-transport-protocal.html", "货物运输协议"}, {"/api/v232/user/taskreward", "任务奖励"}, {"/api/v230/order/trace", "订单轨迹"}, {"/api/v230/order/waitingffee", "等候费"}};

    private Pages() {
    }

    /** 接口主机上以网页打开的地址（不以 .html 结尾的那几个） */
    static boolean isPage(String path) {
        return path.equals("/api/v232/user/taskreward") || path.equals("/api/v230/order/trace") || path.equals("/api/v230/order/waitingffee");
    }

    static String page(String path) {
        String title = path.substring(path.lastIndexOf('/') + 1);
        for (String[] t : TITLES) {
            if (path.endsWith(t[0])) {
                title = t[1];
            }
        }
        String body = "<h3>" + title + "</h3>";
        if (path.endsWith("/login/pwdLogin.html")) {
            body += "<form onsubmit=\"android.commonLoginView(this.account.value, this.password.value, '', 1); return false;\">"
                    + "<p><input name=\"account\" type=\"tel\" placeholder=\"手机号\"></p>"
                    + "<p><input name=\"password\" type=\"password\" placeholder=\"密码\"></p>"
                    + "<p><button type=\"submit\">登录</button></p></form>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
    }
}
