/*
 * Central holder of server base addresses, derived endpoint paths, shared mutable flags, numeric
 * codes and two request helpers. The static block computes the addresses once at class load from
 * isReleaseMode, which is already true by then. Each base goes through backend(), so a system
 * property can redirect all of them to another host while the paths stay the same. Later changes
 * to isReleaseMode affect only the getters, not the fields computed here. isAppPage tells whether
 * a link belongs to these hosts.
 */
package com.belredor.deliverydriver.config;

import com.belredor.deliverydriver.http.okhttp.http.HttpRequest;
import com.belredor.deliverydriver.http.okhttp.http.requestCallback.ReqCallBack;

import java.util.HashMap;
import java.util.Map;

public class Config {

    public static boolean isReleaseMode = true;//发布模式
    public static String url;
    public static String H5Url;
    public static final String truckUrl;
    public static final String bache_url;
    public static String namesPace;
    public static String namesPaceNew;
    public static String namesPaceNewII;//新增的第二部分接口路径
    public static String UrlLoginNew;
    public static String namesPacePay;
    public static boolean finishRefresh;
    public static boolean myData;
    public static boolean getOrder;
    public static boolean get;
    public static boolean sendRefresh;
    public static boolean getRefresh;
    public static String time = "";
    public static String currentOrderNum = "";
    public static String namesPaceAboutUs;//关于我们页面
    public static String rewardIntroction;//钱包规则说明
    public static String URL_PETROLEUM_CARD;//加油卡
    public static final String URL_RECRUIT_DRIVER;//招募司机
    public static final String URL_SHARE_GET_PACKET;
    public static final String URL_ACTIVITE_CENTER;//活动中心
    public static final String URL_POST_RED_PACKET;//抢红包
    public static final String URL_POST_FIND;//我的发现
    public static final String URL_POST_SHARE_GET_RED_PACKET;//分享抢红包
    public static final String URL_POST_ADD_SHARE_LOG;//分享回调
    public static boolean isScreenClose = false;
    public static boolean iscloseDialog = true;
    public static boolean isRequese = false;
    public static boolean hasUnfinish = false;
    public static boolean isOffDuty = false;

    public static int refresh = 90 * 1000;

    public static boolean DEBUG = true;

    /**
     * 系统属性 deliverydriver.backend（如 http://127.0.0.1:8080）设置时，把 backend.example、api.example
     * 以及网页所在的 www.delivery.example、www.deliveryapp.example、driver.example、www.wy56.com 主机换成它，
     * 路径不变；未设置时地址不变。网页界面（WebViewActivity、ShareWebView）打开地址前也经过这里。
     */
    public static String backend(String url) {
        String host = System.getProperty("deliverydriver.backend");
        // replaceFirst with the anchored pattern swaps only the scheme and host at the start. For
        // example, with the property set, a release address ending in /front becomes the property
        // value followed by /front. URLs that don't match come back unchanged.
        return host == null || host.isEmpty() || url == null ? url : url.replaceFirst(APP_HOSTS, host);
    }

    /**
     * Declared before the static block uses it through backend(). It is a literal constant, so it
     * is ready at class load either way.
     */
    private static final String APP_HOSTS =
            "^https?://(backend\\.example|api\\.example|www\\.delivery\\.example|www\\.deliveryapp\\.example|driver\\.example|www\\.wy56\\.com)";

    /** url 是应用自己的网页：在上面这些主机上，或在 deliverydriver.backend 设置的主机上 */
    public static boolean isAppPage(String url) {
        String host = System.getProperty("deliverydriver.backend");
        // The optional tail ([/:?#].*)? requires the host to end right there, so a host that
        // merely starts with a listed name and continues with more letters does not match.
        return url != null && (url.matches(APP_HOSTS + "([/:?#].*)?")
                || host != null && !host.isEmpty() && (url + "/").startsWith(host + "/"));
    }

    public static String getUrl() {
        String url = "";
        // Test mode uses the same host with a /test path prefix, and the getters below follow the
        // same pattern.
        if (isReleaseMode) {
            url = "https://backend.example";
        } else {
            url = "https://backend.example/test";
        }
        return backend(url);
    }

    public static String getH5Url() {
        String url = "";
        if (isReleaseMode) {
            url = "https://backend.example/h5/";
        } else {
            url = "https://backend.example/test/h5/";
        }
        return backend(url);
    }

    public static String getTruckUrl() {
        String url = "";
        if (isReleaseMode) {
            url = "https://backend.example/truck-api";
        } else {
            url = "https://backend.example/test/truck-api";
        }
        return backend(url);
    }

    public static String getBache_url() {

        String url = "";
        if (isReleaseMode) {
            url = "https://backend.example/front";
        } else {
            url = "https://backend.example/test/front";
        }
        return backend(url);
    }
    public static String getNewUrlII() {
        String url = "";
        if (isReleaseMode) {
            url = "https://api.example";
        } else {
            url = "https://api.example/test";
        }
        return backend(url);
    }

    /**
     * http 请求类型
     */
    protected final static HttpRequest httpRequest = HttpRequest.getInstance();
    static {
        url = getUrl();
        H5Url = getH5Url();
        truckUrl = getTruckUrl();
        bache_url = getBache_url();
        // Paths are joined without checking the base, so url must not end with a slash. H5Url does
        // end with one, which is why its pages are appended with no leading slash.
        namesPace = url + "/cityExpress/api/ApiAction!";
        namesPaceNew = url + "/api";
        namesPaceNewII = getNewUrlII()+"/api";
        UrlLoginNew = namesPaceNew + "/v301/user/driverlogin";
        namesPacePay = url + "/cityExpress/pay/UnionPayAction!";
        namesPaceAboutUs = H5Url + "enterthefile/aboutus.html";
        rewardIntroction = H5Url + "enterthefile/driverWalletRule.html";
        URL_PETROLEUM_CARD = H5Url + "petroleumCard/index.html";
        //招募司机
        URL_RECRUIT_DRIVER = H5Url + "ecort/index.html";
        //分享抢红包
        URL_SHARE_GET_PACKET = H5Url+"Packet/index.html";
        //活动中心
        URL_ACTIVITE_CENTER = H5Url+"activeCenter/index.html";
        //抢红包
        URL_POST_RED_PACKET = namesPaceNew+"/v322/user/commentLotto";
        //我的发现
        URL_POST_FIND = namesPaceNew+"/v323/user/discoverList";
        //分享抢红包
        URL_POST_SHARE_GET_RED_PACKET = namesPaceNew+"/v323/user/redPacketLotto";
        //分享回调
        URL_POST_ADD_SHARE_LOG = namesPaceNew+"/v323/user/addShareLog";
    }

    public static final String LINK_CARPASTE_APPLY = "huodi://carpaste/apply";
    public static final String LINK_CARPASTE_TASK = "huodi://carpaste/task";

    public static final String PAYMODE = "00";

    public final static int FWDNBCW = 5000000;
    public final static int TYDSBZTM = 5000001;
    public final static int SJWZD = 5000002;
    public final static int YHXG = 5000100;
    public final static int SJHYJBSY = 5000101;
    public final static int YHMMMCW = 5000102;
    public final static int HHXXSX = 5000103;
    public final static int YHWDL = 5000104;
    public final static int SJJYMWX = 5000105;
    public final static int YHYJBSD = 5000106;
    public final static int YYCW = 4000000;
    public final static int CANCEL = 4030001;
    public final static int WARM = 4030002;
    public final static int WARM1 = 4030000;
    public final static int DYCG = 2000000;

    protected static void doPostRequest(String url, Map<String, Object> params, ReqCallBack<String> callBack) {
        // The raw HashMap cast means params must actually be a HashMap; any other Map type throws
        // ClassCastException.
        httpRequest.requestPostByAsyn(url, (HashMap) params, callBack);
    }

    protected static void doGetRequest(String url, Map<String, Object> params, ReqCallBack<String> callBack) {
        httpRequest.requestGetByAsyn(url, (HashMap) params, callBack);
    }

}
