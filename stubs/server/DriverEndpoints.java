/*
 * Part of the backend stand-in (see BackendServer): the driver's account, profile and verification,
 * feedback, location reports, wallet, points and levels, messages, discover, red packets, coupons,
 * car stickers, and the truck-api/front calls of api.BCApi.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import static server.BackendServer.*;

/**
 * Registers each driver-side route as a lambda in the server's api map. Each lambda reads request
 * fields, looks up or changes driver JsonObjects in the shared state (s.st), and then either
 * returns the response data or throws Refused with an error code and a message. getSmsCode stores
 * a six-digit code for each phone in smsCodes and prints it to the console. checkCode must match
 * that code before checkcode, updatepassword or register succeed, and each of these removes the
 * code once it has been used. Money changes are recorded in the driver's "ie" array through ie():
 * credit() raises amount and totalRewardAmount, withdraw lowers amount, and recharge only records
 * an entry with a transNo without touching amount. truck-api routes go through bus, which finds
 * the driver by Authorization and wraps the result or the refusal as status/message/data; the
 * legacy cityExpress reg and updatepassword routes answer with resultcode 0 or 9 instead of
 * throwing.
 */
final class DriverEndpoints {

    private static final String A = "/api";
    private static final String[] PHOTOS = {"faceUrl", "idCardUrl", "idCardReverseUrl", "drivingLicenseUrl", "driverLicenseUrl", "carPhotoUrl"};
    private static final Random RND = new Random();

    private DriverEndpoints() {
    }

    static void register(final BackendServer s) {
        Map<String, Api> m = s.api;

        // ---- 登录、验证码、注册、改密、退出
        m.put(A + "/v301/user/driverlogin", r -> {
            JsonObject d = s.findDriver(r.s("account"));
            String pwd = r.s("password"), code = r.auth.isEmpty() ? r.s("authorization") : r.auth;
            boolean ok = d != null && (pwd.isEmpty() ? !code.isEmpty() && code.equals(s(d, "authorization")) : pwd.equals(s(d, "password")));
            if (!ok) {
                throw new Refused(BAD_PWD, "账号或密码错误");
            }
            d.addProperty("authorization", newToken());
            d.addProperty("token", newToken());
            s.lastLogin = s(d, "account");
            r.top.addProperty("id", i(d, "id"));
            return obj("authorization", s(d, "authorization"), "token", s(d, "token"), "account", s(d, "account"), "id", i(d, "id"));
        });
        m.put(A + "/v230/user/singlesignon", r -> {
            JsonObject d = s.driver(r);
            if (r.s("deviceComm").isEmpty()) {
                throw new Refused(ERR, "设备号不能为空");
            }
            d.addProperty("deviceComm", r.s("deviceComm"));
            return null;
        });
        m.put(A + "/v301/user/getSmsCode", r -> {
            String phone = r.s("phone");
            if (!phone.matches("1\\d{10}")) {
                throw new Refused(ERR, "手机号格式不正确");
            }
            boolean known = s.findDriver(phone) != null;
            if ("regist".equals(r.s("type")) && known) {
                throw new Refused(USED, "该手机号已注册");
            }
            if (!"regist".equals(r.s("type")) && !known) {
                throw new Refused(ERR, "该手机号未注册");
            }
            String code = String.format("%06d", RND.nextInt(1000000));
            s.smsCodes.put(phone, code);
            System.out.println("[短信] " + phone + " 验证码 " + code);
            return null;
        });
        // 登录页的验证码登录：验证码对了，发给页面这个司机的 authorization，页面再交给 android.commonLoginView
        m.put(A + "/v301/user/checkcode", r -> {
            checkCode(s, r.s("phone"), r.s("vcode"));
            JsonObject d = s.driver(r);
            s.smsCodes.remove(r.s("phone"));
            d.addProperty("authorization", newToken());
            return obj("authorization", s(d, "authorization"));
        });
        m.put(A + "/v301/user/updatepassword", r -> {
            checkCode(s, r.s("account"), r.s("vcode"));
            JsonObject d = s.findDriver(r.s("account"));
            if (d == null) {
                throw new Refused(ERR, "该手机号未注册");
            }
            d.addProperty("password", password(r.s("password")));
            s.smsCodes.remove(r.s("account"));
            return null;
        });
        m.put(A + "/v232/user/register", r -> {
            String phone = r.s("phone");
            checkCode(s, phone, r.s("vcode"));
            JsonObject d = newDriver(s, phone, password(r.s("password")));
            d.addProperty("deviceCommCode", r.s("deviceCommCode"));
            s.smsCodes.remove(phone);
            return null;
        });
        m.put(A + "/v222/user/logout", r -> {
            JsonObject d = s.signed(r);
            d.addProperty("authorization", "");
            d.addProperty("token", "");
            return obj("status", true);
        });
        m.put(A + "/v301/user/preventrefreshorder", r -> {
            JsonObject d = s.driver(r);
            if (s(d, "token").isEmpty()) {
                throw new Refused(EXPIRED, "登录已失效，请重新登录");
            }
            return obj("isFreeze", b(d, "isFreeze"));
        });

        // ---- 资料与认证
        m.put(A + "/v232/user/userinfo", r -> userInfo(s.driver(r)));
        m.put(A + "/v301/user/updateUserInfo", r -> {
            JsonObject d = s.driver(r);
            if (r.s("name").isEmpty() || r.s("carNumber").isEmpty()) {
                throw new Refused(ERR, "姓名和车牌号不能为空");
            }
            d.addProperty("name", r.s("name"));
            d.addProperty("gender", "M".equals(r.s("gender")) ? "M" : "F");
            d.addProperty("carNum", r.s("carNumber"));
            return obj("faceUrl", s(d, "faceUrl"), "carNum", s(d, "carNum"), "name", s(d, "name"), "gender", s(d, "gender"));
        });
        m.put(A + "/v230/user/uploadapproveimg", r -> {
            JsonObject d = s.driver(r);
            if (!Arrays.asList(PHOTOS).contains(r.s("imgType"))) {
                throw new Refused(ERR, "图片类型错误");
            }
            String url = s.save(r);
            d.addProperty(r.s("imgType"), url);
            r.top.addProperty("url", url);
            return obj("imgUrl", url);
        });
        m.put(A + "/v230/user/driverapprove", r -> {
            JsonObject d = s.driver(r);
            for (String k : PHOTOS) {
                if (s(d, k).isEmpty()) {
                    throw new Refused(ERR, "请上传完整的认证资料");
                }
            }
            if ("Y".equals(s(d, "status"))) {
                throw new Refused(ERR, "您已通过认证");
            }
            d.addProperty("status", "I");
            return null;
        });
        m.put(A + "/v301/user/suggestion", r -> {
            if (r.s("content").isEmpty()) {
                throw new Refused(ERR, "请输入反馈内容");
            }
            a(s.st, "feedback").add(obj("account", r.s("phone"), "content", r.s("content"), "time", now()));
            return null;
        });

        // ---- 配置与位置
        m.put(A + "/v230/order/pushpopupprop", r -> rules(s).get("pushPopupProp"));
        m.put(A + "/v230/order/evaluationlabels", r -> rules(s).get("evaluationLabels"));
        m.put(A + "/v232/user/homead", r -> rules(s).get("homead"));
        m.put(A + "/v301/app/version", r -> rules(s).get("appVersion"));
        m.put(A + "/v222/user/uploadlocation", r -> {
            JsonObject d = s.driver(r);
            String[] lng = r.s("lng").split(","), lat = r.s("lat").split(","), time = r.s("locationTime").split(","),
                    name = r.s("addressNames").split(",", -1);
            int n = 0;
            for (int i = 0; i < Math.min(lng.length, lat.length); i++) {
                if (lng[i].matches("-?\\d+(\\.\\d+)?") && lat[i].matches("-?\\d+(\\.\\d+)?")) {
                    a(d, "locations").add(obj("lng", lng[i], "lat", lat[i], "time", i < time.length ? time[i] : now(),
                            "address", i < name.length ? name[i] : "", "city", r.s("city"), "deviceId", r.s("deviceId")));
                    d.addProperty("lng", Double.parseDouble(lng[i]));
                    d.addProperty("lat", Double.parseDouble(lat[i]));
                    n++;
                }
            }
            return obj("count", n);
        });
        m.put(A + "/v321/user/driver/updateDriverWorkingStatus", r -> {
            JsonObject d = s.driver(r);
            if (!r.s("status").matches("[YN]") || !r.s("assignFlag").matches("[YN]")) {
                throw new Refused(ERR, "参数有误");
            }
            d.addProperty("workStatus", r.s("status"));
            d.addProperty("assignFlag", r.s("assignFlag"));
            return null;
        });
        // 班车接口凭 Authorization 认司机；truck-api 以 {status, message, data} 作答（status "200" 为成功）
        m.put("/truck-api/v002/bcOrderController/updateUserCid", r -> bus(s, r, d -> {
            d.addProperty("clientId", r.s("clientId"));
            return null;
        }));
        m.put("/truck-api/v002/bcOrderController/getGpsConfig", r -> bus(s, r, d -> rules(s).get("gpsConfig")));
        m.put("/front/location/addMoreLocation.mvc", r -> {
            a(bearer(s, r), "locations").add(obj("lng", r.s("longitude"), "lat", r.s("latitude"), "time", r.s("locationTime"), "address", r.s("address")));
            return null;
        });

        // ---- 钱包
        m.put(A + "/v301/user/myWallet", r -> {
            JsonObject d = s.driver(r);
            double wait = 0;
            for (JsonObject o : s.ordersOf(s(d, "account"))) {
                if (!b(o, "isPay") && !b(o, "cancelled") && i(o, "status") >= 9) {
                    wait += d(o, "driverAmount");
                }
            }
            return obj("amount", d(d, "amount"), "totalRewardAmount", d(d, "totalRewardAmount"), "income", d(d, "income"),
                    "waitIncome", round2(wait), "guarantyAmount", d(d, "guarantyAmount"), "integral", i(d, "integral"));
        });
        m.put(A + "/v301/user/getsysreduceamount", r -> obj("status", b(s.driver(r), "rewardStatus")));
        m.put(A + "/v301/user/iswithdrawday", r -> {
            int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            for (JsonElement e : a(rules(s), "withdrawDays")) {
                if (e.getAsInt() == day) {
                    return null;
                }
            }
            throw new Refused(ERR, "今天不是提现日");
        });
        m.put(A + "/v301/user/withdraw", r -> {
            JsonObject d = s.signed(r);
            double amount = r.d("amount");
            if (Double.isNaN(amount) || amount <= 0) {
                throw new Refused(ERR, "提现金额有误");
            }
            if (amount > d(rules(s), "withdrawMax")) {
                throw new Refused(ERR, "单次提现不能超过" + i(rules(s), "withdrawMax") + "元");
            }
            if (amount > d(d, "amount")) {
                throw new Refused(ERR, "余额不足");
            }
            if (r.s("cardNo").isEmpty() || r.s("bankName").isEmpty()) {
                throw new Refused(ERR, "请填写银行卡信息");
            }
            add(d, "amount", -amount);
            ie(d, "T", amount, "提现到" + r.s("bankName"), "W", "2").addProperty("cardNo", r.s("cardNo"));
            return obj("amount", d(d, "amount"));
        });
        m.put(A + "/v301/user/creditCardOpt", r -> {
            JsonArray cards = a(s.driver(r), "bankCards");
            JsonObject card = null;
            for (JsonElement e : cards) {
                if (r.s("cardNo").equals(s(e.getAsJsonObject(), "cardNo"))) {
                    card = e.getAsJsonObject();
                }
            }
            if ("D".equals(r.s("type"))) {
                cards.remove(card);
            } else if (card == null && !r.s("cardNo").isEmpty()) {
                cards.add(obj("name", r.s("name"), "bankName", r.s("bankName"), "account", r.s("phone"), "tel", r.s("tel"),
                        "cardType", r.s("cardType"), "cardNo", r.s("cardNo")));
            }
            return null;
        });
        m.put(A + "/v320/app/word/withdraw", r -> obj("desc", s(rules(s), "withdrawDesc")));
        m.put(A + "/v301/user/banklist", r -> rules(s).get("banks"));
        m.put(A + "/v301/user/mybankcard", r -> page(list(a(s.driver(r), "bankCards")), r.i("pageNum", 1), r.i("pageSize", 10)));
        m.put(A + "/v232/user/wallethistory", r -> {
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : newestFirst(a(s.driver(r), "ie"))) {
                if (r.s("type").equals(s(e.getAsJsonObject(), "type"))) {
                    l.add(e);
                }
            }
            return page(l, r.i("pageNum", 1), r.i("pageSize", 10));
        });
        // 充值：计费服务，生成未付款的流水，只有测试的 markPaid(transNo) 能使它到账
        m.put(A + "/v235/pay/swtrecharge", r -> obj("url", "{base}/h5/recharge/index.html?transNo=" + recharge(s, r, "银行卡充值")));
        m.put(A + "/v325/pay/wxH5Pay4Recharge", r -> obj("mwebUrl", "{base}/h5/comWXH5pay/index.html?transNo=" + recharge(s, r, "微信充值")));
        m.put("/cityExpress/pay/UnionPayAction!getTransNo.action", r -> obj("transNo", recharge(s, r, "银联充值")));

        // ---- 积分与等级
        m.put(A + "/v301/user/myIntegral", r -> obj("integral", i(s.driver(r), "integral")));
        m.put(A + "/v301/user/integralhistory", r -> page(newestFirst(a(s.driver(r), "points")), r.i("pageSize", 1), r.i("pageNum", 10)));
        m.put(A + "/v301/user/integralRules", r -> rules(s).get("integralRules"));
        m.put(A + "/v301/user/integralLevelRules", r -> rules(s).get("levels"));

        // ---- 消息、发现、红包、优惠券、邀请
        m.put(A + "/v301/user/myinformation", r -> r.p.containsKey("pageNo")
                ? page(list(a(s.st, "messages")), r.i("pageNo", 1), r.i("pageNum", 15))
                : page(list(a(s.st, "messages")), r.i("pageNum", 1), r.i("pageSize", 15)));
        m.put(A + "/v323/user/discoverList", r -> s.st.get("discover"));
        m.put(A + "/v323/user/addShareLog", r -> {
            add(s.driver(r), "shareCount", 1);
            return null;
        });
        m.put(A + "/v323/user/redPacketLotto", r -> {
            JsonObject d = s.driver(r);
            if (i(d, "shareLotto") >= i(d, "shareCount")) {
                throw new Refused(ERR, "分享后才能领取红包");
            }
            add(d, "shareLotto", 1);
            double prize = d(rules(s), "sharePrize");
            credit(d, prize, "分享红包");
            return obj("prizeValue", prize);
        });
        m.put(A + "/v322/user/commentLotto", r -> {
            JsonObject o = s.order(r.s("orderNum"));
            JsonObject d = s.findDriver(s(o, "driver"));
            if (d == null || !b(o, "isComment")) {
                throw new Refused(ERR, "评价后才能领取红包");
            }
            if (o.has("prizeValue")) {
                throw new Refused(ERR, "该订单的红包已领取");
            }
            double prize = round2(Math.max(0.1, d(o, "amount") * d(rules(s), "commentPrizeRate")));
            o.addProperty("prizeValue", prize);
            credit(d, prize, "评价红包 " + s(o, "orderNum"));
            return obj("prizeValue", prize);
        });
        m.put(A + "/v232/order/mycoupon", r -> page(newestFirst(a(s.driver(r), "coupons")), r.i("pageNo", 1), r.i("pageNum", 10)));
        m.put(A + "/v301/user/useShareCode", r -> {
            JsonObject d = s.driver(r);
            String code = r.s("sharecode");
            JsonObject c = rules(s).getAsJsonObject("shareCodes").getAsJsonObject(code);
            if (c == null) {
                throw new Refused(ERR, "兑换码无效");
            }
            if (a(d, "usedCodes").contains(new JsonPrimitive(code))) {
                throw new Refused(ERR, "该兑换码已使用");
            }
            a(d, "usedCodes").add(code);
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DAY_OF_MONTH, 30);
            a(d, "coupons").add(obj("id", a(d, "coupons").size() + 1, "value", i(c, "value"), "desc", s(c, "desc"), "status", "N",
                    "startTime", today(), "endTime", new SimpleDateFormat("yyyy-MM-dd").format(end.getTime())));
            return null;
        });
        m.put("/cityExpress/api/ApiAction!shareInfo.action", r -> {
            JsonObject d = s.driver(r);
            return obj("shareCode", s(d, "shareCode"), "shareIntegral", i(d, "shareIntegral"), "shareNum", i(d, "shareNum"),
                    "shareDesc", rules(s).get("shareDesc"));
        });

        // ---- 旧版注册与改密（resultcode 9 为成功）
        m.put("/cityExpress/api/ApiAction!api/reg.php", r -> {
            r.raw = true;
            if (s.findDriver(r.s("userid")) != null) {
                return obj("resultcode", 0, "msg", "该手机号已注册");
            }
            JsonObject d = newDriver(s, r.s("userid"), password(r.s("password")));
            return obj("resultcode", 9, "msg", "注册成功", "result", obj("userno", i(d, "id")));
        });
        m.put("/cityExpress/api/ApiAction!api/updatepassword.php", r -> {
            r.raw = true;
            JsonObject d = s.findDriver(r.s("userid"));
            if (d == null || r.s("newpassword").isEmpty()) {
                return obj("resultcode", 0, "msg", d == null ? "该手机号未注册" : "密码不能为空");
            }
            d.addProperty("password", r.s("newpassword"));
            return obj("resultcode", 9, "msg", "修改成功");
        });

        CarPaste.register(s);
    }

    /** 班车接口的司机：Authorization 须是登录时发的那个 */
    private static JsonObject bearer(BackendServer s, Req r) {
        for (JsonElement e : a(s.st, "drivers")) {
            if (!r.auth.isEmpty() && r.auth.equals(s(e.getAsJsonObject(), "authorization"))) {
                return e.getAsJsonObject();
            }
        }
        throw new Refused(NOT_LOGGED, "用户未登录");
    }

    /** truck-api 的应答 */
    private static Object bus(BackendServer s, Req r, Function<JsonObject, Object> f) {
        r.raw = true;
        try {
            Object data = f.apply(bearer(s, r));
            return obj("status", "200", "message", "操作成功", "data", data == null ? new JsonObject() : data);
        } catch (Refused e) {
            return obj("status", String.valueOf(e.code), "message", e.getMessage());
        }
    }

    static JsonObject rules(BackendServer s) {
        return s.st.getAsJsonObject("rules");
    }

    private static void checkCode(BackendServer s, String phone, String vcode) {
        if (vcode.isEmpty() || !vcode.equals(s.smsCodes.get(phone))) {
            throw new Refused(BAD_CODE, "验证码错误或已失效");
        }
    }

    private static String password(String pwd) {
        if (pwd.length() < 6) {
            throw new Refused(ERR, "密码不能少于6位");
        }
        return pwd;
    }

    private static JsonObject newDriver(BackendServer s, String phone, String pwd) {
        if (s.findDriver(phone) != null) {
            throw new Refused(USED, "该手机号已注册");
        }
        int id = 10001;
        for (JsonElement e : a(s.st, "drivers")) {
            id = Math.max(id, i(e.getAsJsonObject(), "id") + 1);
        }
        JsonObject d = obj("account", phone, "password", pwd, "id", id, "status", "N", "gender", "M", "amount", 0, "integral", 0,
                "shareCode", "D" + id, "createDate", now());
        a(s.st, "drivers").add(d);
        return d;
    }

    private static JsonObject userInfo(JsonObject d) {
        JsonObject u = new JsonObject();
        for (String k : new String[]{"account", "name", "gender", "status", "carName", "carNum", "idCard", "electLevelName",
                "faceUrl", "idCardUrl", "drivingLicenseUrl", "driverLicenseUrl", "carPhotoUrl"}) {
            u.addProperty(k, s(d, k));
        }
        for (String k : new String[]{"id", "electLevel", "isOpenInviteShare", "isOpenCalculateWaitfee", "isOpenReward",
                "taskRewardType", "taskRewardIsOpen"}) {
            u.addProperty(k, i(d, k));
        }
        u.addProperty("idCardReverse", s(d, "idCardReverseUrl"));
        u.addProperty("carPasteTaskRedPointFlag", b(d, "carPasteTaskRedPointFlag"));
        return u;
    }

    private static String recharge(BackendServer s, Req r, String descr) {
        JsonObject d = s.driver(r);
        double amount = r.d("amount");
        if (Double.isNaN(amount) || amount <= 0) {
            throw new Refused(ERR, "充值金额有误");
        }
        String transNo = "T" + System.currentTimeMillis() + a(d, "ie").size();
        JsonObject ie = ie(d, "C", amount, descr, "W", "2");
        ie.addProperty("transNo", transNo);
        ie.addProperty("orderNum", r.s("orderNumber"));
        return transNo;
    }

    /** 记一笔收支明细：type I 收入、C 充值、T 提现 */
    static JsonObject ie(JsonObject d, String type, double amount, String descr, String status, String tradeStatus) {
        JsonArray l = a(d, "ie");
        JsonObject e = obj("id", l.size() + 1, "account", s(d, "account"), "name", s(d, "name"), "type", type, "amount", round2(amount),
                "descr", descr, "status", status, "tradeStatus", tradeStatus, "createDate", now());
        l.add(e);
        return e;
    }

    /** 奖励进余额 */
    static void credit(JsonObject d, double amount, String descr) {
        add(d, "amount", amount);
        add(d, "totalRewardAmount", amount);
        ie(d, "I", amount, descr, "Y", "1");
    }

    static List<JsonElement> list(JsonArray arr) {
        List<JsonElement> l = new ArrayList<>();
        arr.forEach(l::add);
        return l;
    }
}
