/*
 * Part of the backend stand-in (see BackendServer): the H5 pages the app opens in its WebViews, as plain pages
 * with a title and the links and buttons that call the JS bridge of the screen that opens them, with arguments
 * taken from the page's own address (its URL, the account) and title:
 * - common.WebViewActivity ("android"): the login page's forms call commonLoginView(account, password,
 *   authorization, isCheckPwd): the password form with isCheckPwd 1; the SMS-code form asks for a code
 *   (getSmsCode), checks it (checkcode, which answers the driver's authorization) and then calls it with that
 *   authorization and isCheckPwd 0. The activity centre calls backToApp, JSToAppOfCarsticker, JSToAppReceiving
 *   and backToMainTab; the red-packet page JSToAppShareWithSomething; the recruiting page share; "about us"
 *   openBrower; the wallet rules pageBack; the wallet getUserKey.
 * - ui.home.BancheWebViewActivity ("android"), the bus home driver_merge/index.html: getUserKey, isShowTitle,
 *   qrCode, wxShare, JSToAppLogout, and a picture field (the screen's file chooser).
 * - ui.mine.share.ShareWebView ("Android"), the invite pages share/guestIndex.html and share/driverIndex.html:
 *   JSToAppShare(type, channel, title, content).
 * A page whose address carries the driver's account and password (the bus home) or authorization (the wallet)
 * hands the app the driver's keys on load, as android.getUserKey(sessionId, authorization).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static server.BackendServer.*;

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

    /** 查询串里的参数（页面从自己的地址取） */
    private static final String ACCOUNT = "new URLSearchParams(location.search).get('account')";
    private static final String CLEAN_URL = "location.origin + location.pathname";

    /** 页面上调用 App 的 JS 桥的按钮与链接，按页面（地址结尾） */
    private static final String[][] CALLS = {
            {"activeCenter/index.html", button("返回", "android.backToApp()") + button("车贴申请", "android.JSToAppOfCarsticker('1')")
                    + button("车贴任务", "android.JSToAppOfCarsticker('2')") + button("去接单", "android.JSToAppReceiving()")
                    + button("我的订单", "android.backToMainTab('1')")},
            {"Packet/index.html", packetShare("分享到朋友圈", 0) + packetShare("分享给微信好友", 1) + packetShare("分享到QQ", 2)},
            {"ecort/index.html", button("分享", "android.share(document.title, '邀请您加入司机队伍', " + CLEAN_URL + ")")},
            {"aboutus.html", button("在浏览器中打开", "android.openBrower(location.href)")},
            {"myinfo/wallet.html", "<p><a href=\"/h5/enterthefile/driverWalletRule.html\">奖励说明</a></p>"},
            {"driverWalletRule.html", button("返回", "android.pageBack()")},
            {"driver_merge/index.html", button("货的/班车", "android.isShowTitle('true')") + button("扫一扫", "android.qrCode()")
                    + button("分享给微信好友", "android.wxShare('1', document.title, '班车司机招募', " + CLEAN_URL + ")")
                    + button("分享到朋友圈", "android.wxShare('2', document.title, '班车司机招募', " + CLEAN_URL + ")")
                    + "<p>上传凭证 <input name=\"picture\" type=\"file\" accept=\"image/*\"></p>" + button("退出登录", "android.JSToAppLogout()")},
            {"share/guestIndex.html", inviteShare(2)}, {"share/driverIndex.html", inviteShare(1)}};

    private Pages() {
    }

    private static String button(String label, String call) {
        return "<p><button type=\"button\" onclick=\"" + call + ";\">" + label + "</button></p>";
    }

    /** 分享领红包：tag 0 朋友圈、1 微信好友、2 QQ；分享带账号的本页地址 */
    private static String packetShare(String label, int tag) {
        return button(label, "android.JSToAppShareWithSomething('" + tag + "', " + CLEAN_URL + " + '?account=' + " + ACCOUNT
                + ", document.title, '分享就能领红包')");
    }

    /** 邀请：type 1 邀请司机、2 邀请货主；channel 2 微信好友、1 朋友圈、3 QQ */
    private static String inviteShare(int type) {
        String call = "Android.JSToAppShare('" + type + "', '%s', document.title, '注册就送积分')";
        return button("微信好友", String.format(call, 2)) + button("朋友圈", String.format(call, 1)) + button("QQ", String.format(call, 3));
    }

    /** 地址带着司机的账号与密码或 authorization 时，这位已登录的司机 */
    private static JsonObject signedIn(BackendServer s, Req r) {
        for (JsonElement e : a(s.st, "drivers")) {
            JsonObject d = e.getAsJsonObject();
            String auth = s(d, "authorization");
            if (!auth.isEmpty() && (auth.equals(r.s("authorization"))
                    || r.s("account").equals(s(d, "account")) && !r.s("psw").isEmpty() && r.s("psw").equals(s(d, "password")))) {
                return d;
            }
        }
        return null;
    }

    /** 接口主机上以网页打开的地址（不以 .html 结尾的那几个） */
    static boolean isPage(String path) {
        return path.equals("/api/v232/user/taskreward") || path.equals("/api/v230/order/trace") || path.equals("/api/v230/order/waitingffee");
    }

    static String page(BackendServer s, String path, Req r) {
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
                    + "<p><button type=\"submit\">登录</button></p></form>"
                    + "<form onsubmit=\"return codeLogin(this);\">"
                    + "<p><input name=\"phone\" type=\"tel\" placeholder=\"手机号\"> <button type=\"button\""
                    + " onclick=\"post('/api/v301/user/getSmsCode', {phone: this.form.phone.value, type: 'login'});\">获取验证码</button></p>"
                    + "<p><input name=\"vcode\" type=\"number\" placeholder=\"验证码\"></p>"
                    + "<p><button type=\"submit\">验证码登录</button></p></form>"
                    + "<script>function post(path, form) {"
                    + " return fetch(path, {method: 'POST', body: new URLSearchParams(form)}).then(function (r) { return r.json(); })"
                    + ".then(function (j) { if (j.code != 2000000) alert(j.msg); return j; }); }\n"
                    + "function codeLogin(f) { post('/api/v301/user/checkcode', {phone: f.phone.value, vcode: f.vcode.value})"
                    + ".then(function (j) { if (j.code == 2000000) android.commonLoginView(f.phone.value, '', j.data.authorization, 0); });"
                    + " return false; }</script>";
        }
        for (String[] c : CALLS) {
            if (path.endsWith(c[0])) {
                body += c[1];
            }
        }
        String onload = "";
        JsonObject d;
        synchronized (s) {
            d = path.endsWith("driver_merge/index.html") || path.endsWith("myinfo/wallet.html") ? signedIn(s, r) : null;
        }
        if (d != null) {
            onload = " onload=\"android.getUserKey('" + UUID.randomUUID() + "', '" + s(d, "authorization") + "');\"";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body" + onload + ">" + body + "</body></html>";
    }
}
