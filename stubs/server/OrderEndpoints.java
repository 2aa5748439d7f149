/*
 * Part of the backend stand-in (see BackendServer): orders and getting paid. An order's status moves
 * along the flow the app's screens read: 1 open, 5 accepted, 6 going to the sender, 7 loading,
 * 9 loaded, 10 in transit (stop by stop), 11 unloading at the last stop, 13 delivered (unpaid),
 * 17 finished; 3 cancelled by the shipper. WeChat and balance payments are a billing service: they
 * stay unpaid until a test calls BackendServer.markPaid; cash is recorded as the driver confirms it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static server.BackendServer.*;

final class OrderEndpoints {

    private static final String A = "/api";
    private static final String[] FEES = {"baseAmount", "waitFee", "tollAmount", "parkAmount", "truckageAmount", "tip",
            "nightAmount", "overDistanceAmount"};

    private OrderEndpoints() {
    }

    static void register(final BackendServer s) {
        Map<String, Api> m = s.api;

        // ---- 附近订单、今日概况、抢单
        m.put(A + "/v222/order/nearorder", r -> {
            String acc = r.s("account");
            JsonObject me = s.findDriver(acc);
            double lat = Double.isNaN(r.d("lat")) && me != null ? d(me, "lat") : r.d("lat");
            double lng = Double.isNaN(r.d("lng")) && me != null ? d(me, "lng") : r.d("lng");
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : a(s.st, "orders")) {
                JsonObject o = e.getAsJsonObject();
                if (i(o, "status") == 1 && !returned(o, acc)) {
                    JsonObject v = view(o, acc);
                    JsonObject start = o.getAsJsonObject("startAddress");
                    double km = km(lat, lng, d(start, "lat"), d(start, "lng"));
                    v.addProperty("distance", Double.isNaN(km) ? 0 : round2(km));
                    v.addProperty("distanceDesc", Double.isNaN(km) ? "" : km < 1 ? Math.round(km * 1000) + "米" : String.format("%.1f公里", km));
                    l.add(v);
                }
            }
            l.sort((x, y) -> Double.compare(d(x.getAsJsonObject(), "distance"), d(y.getAsJsonObject(), "distance")));
            return page(l, r.i("pageNo", 1), r.i("pageSize", 10));
        });
        m.put(A + "/v230/order/driver/todaysummary/*", r -> {
            JsonObject d = s.findDriver(r.tail);
            if (d == null) {
                throw new Refused(NOT_LOGGED, "用户不存在");
            }
            int finished = 0, ongoing = 0, wait = 0;
            JsonObject cur = null;
            for (JsonObject o : s.ordersOf(r.tail)) {
                if (ongoing(o)) {
                    ongoing++;
                    cur = cur == null ? o : cur;
                } else if (s(o, "finishTime").startsWith(today())) {
                    finished++;
                }
            }
            for (JsonElement e : a(d, "grabs")) {
                wait += i(e.getAsJsonObject(), "result") == 1 ? 1 : 0;
            }
            JsonObject out = obj("finishCount", finished, "ongoingCount", ongoing, "waitElectCount", wait, "quickLocUpload", ongoing > 0);
            if (cur != null) {
                out.addProperty("ongoingOrderNum", s(cur, "orderNum"));
                out.addProperty("ongoingStatus", i(cur, "status"));
                out.addProperty("ongoingPayer", i(cur, "payer"));
                out.addProperty("ongoingPayType", i(cur, "payType"));
            }
            return out;
        });
        m.put(A + "/v235/order/ishasnopaymentorder", r -> obj("isHasNoPaymentOrder", unpaid(s, s.driver(r))));
        m.put(A + "/v222/order/status/*", r -> {
            JsonObject o = s.order(r.tail);
            return obj("status", b(o, "cancelled") ? -1 : i(o, "status") == 1 ? 1 : 0);
        });
        m.put(A + "/v222/order/detail/driver/*", r -> view(s.order(r.tail), r.s("account").isEmpty() ? r.s("phone") : r.s("account")));
        m.put(A + "/v230/order/grab", r -> {
            JsonObject d = s.signed(r);
            JsonObject o = s.order(r.s("orderNum"));
            if (!"Y".equals(s(d, "status"))) {
                throw new Refused(ERR, "您的资料尚未审核通过，暂不能抢单");
            }
            if (b(d, "isFreeze")) {
                throw new Refused(ERR, "您的账号已被冻结");
            }
            if (unpaid(s, d)) {
                throw new Refused(WARN, "您有尚未收款的订单");
            }
            if (b(o, "cancelled")) {
                throw new Refused(ERR, "货主已取消该订单");
            }
            if (i(o, "status") != 1) {
                throw new Refused(ERR, "手慢了，订单已被抢");
            }
            if (!s(o, "carName").equals(s(d, "carName"))) {
                throw new Refused(ERR, "车型不符，不能抢该订单");
            }
            o.addProperty("driver", s(d, "account"));
            o.addProperty("status", 5);
            o.addProperty("isGrab", true);
            a(d, "grabs").add(obj("orderNum", s(o, "orderNum"), "result", 3, "time", now()));
            return null;
        });
        m.put(A + "/v321/order/confirmAssign", r -> {
            JsonObject o = mine(s, r);
            if (i(o, "confirmAssignFlag") != 1) {
                throw new Refused(ERR, "该订单无需确认");
            }
            o.addProperty("confirmAssignFlag", 2);
            return null;
        });

        // ---- 我的订单
        m.put(A + "/v230/order/driver/list/*", r -> {
            String acc = s(s.driver(r), "account");
            List<JsonElement> l = new ArrayList<>();
            if ("gradorderlog".equals(r.tail)) {
                for (JsonElement e : newestFirst(a(s.driver(r), "grabs"))) {
                    JsonObject g = e.getAsJsonObject(), o = s.findOrder(s(g, "orderNum"));
                    if (o != null) {
                        // 抢单记录只有结果，订单状态由 graborderstatus 另查
                        l.add(item(o, i(g, "result"), 0));
                    }
                }
            } else if (!Arrays.asList("ongoing", "finish", "cancel").contains(r.tail)) {
                throw new Refused(ERR, "参数有误");
            }
            for (JsonElement e : newestFirst(a(s.st, "orders"))) {
                JsonObject o = e.getAsJsonObject();
                boolean mine = acc.equals(s(o, "driver"));
                if ("ongoing".equals(r.tail) && mine && ongoing(o)
                        || "finish".equals(r.tail) && mine && !b(o, "cancelled") && i(o, "status") >= 13 && !ongoing(o)) {
                    l.add(item(o, 0, i(o, "status")));
                } else if ("cancel".equals(r.tail) && (mine && b(o, "cancelled") || !mine && returned(o, acc))) {
                    l.add(item(o, 0, 3));
                }
            }
            return page(l, r.i("pageNum", 1), r.i("pageSize", 10));
        });
        m.put(A + "/v230/order/graborderstatus", r -> {
            JsonObject o = s.order(r.s("orderNum"));
            return obj("status", b(o, "cancelled") ? 1 : i(o, "status"), "payer", i(o, "payer"), "payType", i(o, "payType"), "isPay", b(o, "isPay"));
        });

        // ---- 提货、装货、运输、卸货
        m.put(A + "/v230/order/driver/gotosender", r -> {
            JsonObject o = step(mine(s, r), 5);
            o.addProperty("status", 6);
            return null;
        });
        m.put(A + "/v230/order/driver/simpledetail", r -> simple(mine(s, r)));
        m.put(A + "/v230/order/driver/arrivesender", r -> {
            JsonObject o = mine(s, r);
            if (b(o, "cancelled") || i(o, "status") >= 13) {
                throw new Refused(CANCELLED, "订单已取消或已完成");
            }
            step(o, 6);
            double km = far(s, r, o.getAsJsonObject("startAddress"));
            if (km > 0 && !"true".equals(r.s("isForce"))) {
                throw new Refused(WARN, Double.isInfinite(km) ? "未能获取您的位置，确定已到达提货点吗？"
                        : String.format("您距离提货点还有%.1f公里，确定已到达吗？", km));
            }
            o.addProperty("status", 7);
            o.addProperty("arriveAt", System.currentTimeMillis());
            return null;
        });
        m.put(A + "/v230/order/uploadimage", r -> {
            JsonObject o = mine(s, r);
            if ("1".equals(r.s("type"))) {
                step(o, 7);
            } else if (!"2".equals(r.s("type")) || i(o, "status") < 11 || b(o, "cancelled")) {
                throw new Refused(ERR, "订单状态已变更，请刷新后重试");
            }
            String url = s.save(r);
            o.addProperty("1".equals(r.s("type")) ? "loadingUploadImg" : "completeUploadImg", url);
            return obj("imgUrl", url);
        });
        m.put(A + "/v222/order/load", r -> {
            JsonObject o = step(mine(s, r), 7);
            o.addProperty("loadingUploadImg", s.save(r));
            o.addProperty("status", 9);
            return obj("status", true);
        });
        m.put(A + "/v230/order/driver/loadcomplete", r -> {
            JsonObject o = step(mine(s, r), 7);
            if (s(o, "loadingUploadImg").isEmpty()) {
                throw new Refused(ERR, "请先拍照上传装货照片");
            }
            o.addProperty("status", 9);
            return null;
        });
        m.put(A + "/v230/order/driver/depart", r -> {
            JsonObject o = step(mine(s, r), 9);
            // 司机报称收了现金，货主却已在线付款
            boolean paidOnline = b(o, "isPay") && i(o, "payType") != 1 && r.i("payType", 0) == 1;
            if (!b(o, "isPay") && i(o, "payer") == 1 && r.i("payType", 0) == 1) {
                settle(s, o, 1);
            }
            o.addProperty("status", 10);
            o.addProperty("present", 1);
            o.addProperty("isArrive", false);
            return obj("isWxPay", paidOnline);
        });
        m.put(A + "/v230/order/arrivedestination", r -> {
            JsonObject o = step(mine(s, r), 10);
            int num = r.i("num", 0), total = stops(o).size();
            if (num != present(o) || b(o, "isArrive")) {
                throw new Refused(ERR, "请按顺序到达目的地");
            }
            double km = far(s, r, stops(o).get(num - 1));
            if (km > 0 && !"true".equals(r.s("isForce"))) {
                throw new Refused(NOT_AT_DEST, Double.isInfinite(km) ? "未能获取您的位置，确定已到达目的地吗？"
                        : String.format("您距离目的地还有%.1f公里，确定已到达吗？", km));
            }
            if (num == total) {
                o.addProperty("status", 11);
            } else {
                o.addProperty("isArrive", true);
            }
            o.addProperty("arriveAt", System.currentTimeMillis());
            return null;
        });
        m.put(A + "/v230/order/unload", r -> {
            JsonObject o = step(mine(s, r), 10, 11);
            if (i(o, "status") == 11) {
                finishDelivery(s, o);
            } else if (b(o, "isArrive") && r.i("num", 0) == present(o)) {
                o.addProperty("present", present(o) + 1);
                o.addProperty("isArrive", false);
                o.remove("arriveAt");
            } else {
                throw new Refused(ERR, "请先到达目的地" + present(o));
            }
            return null;
        });
        m.put(A + "/v222/order/unload", r -> {
            JsonObject o = step(mine(s, r), 9, 10, 11);
            o.addProperty("completeUploadImg", s.save(r));
            finishDelivery(s, o);
            return obj("status", true);
        });
        m.put("/cityExpress/api/ApiAction!scanOrder.action", r -> {
            JsonObject o = step(mine(s, r), 5, 6, 7, 9);
            if (r.s("expressCode").isEmpty() || !r.s("expressCode").equals(s(o, "expressCode"))) {
                throw new Refused(ERR, "取货码错误");
            }
            o.addProperty("status", 10);
            o.addProperty("present", 1);
            o.addProperty("isArrive", false);
            return null;
        });
        m.put(A + "/v230/order/changedestination", r -> {
            JsonObject o = step(mine(s, r), 9, 10);
            int num = r.i("num", 0);
            double lat = r.d("lat"), lng = r.d("lng");
            if (num < 1 || num > stops(o).size() || num < present(o) || num == present(o) && b(o, "isArrive")) {
                throw new Refused(ERR, "该目的地已不能修改");
            }
            if (r.s("addressName").isEmpty() || Double.isNaN(lat) || Double.isNaN(lng)) {
                throw new Refused(ERR, "请选择新的目的地");
            }
            JsonObject stop = stops(o).get(num - 1);
            stop.addProperty("addressName", r.s("addressName"));
            stop.addProperty("address", r.s("address"));
            stop.addProperty("customAddress", "");
            stop.addProperty("lat", lat);
            stop.addProperty("lng", lng);
            o.addProperty("isDestinationChanged", true);
            return null;
        });
        m.put(A + "/v222/order/driverreturn", r -> {
            JsonObject d = s.signed(r);
            JsonObject o = step(mine(s, r), 5, 6, 7);
            if (r.s("cancelReason").isEmpty()) {
                throw new Refused(ERR, "请填写改派原因");
            }
            if (!s(o, "loadingUploadImg").isEmpty()) {
                throw new Refused(ERR, "已上传装货照片，不能申请改派");
            }
            for (String k : new String[]{"driver", "present", "isArrive", "arriveAt", "isGrab"}) {
                o.remove(k);
            }
            o.addProperty("status", 1);
            o.addProperty("returnReason", r.s("cancelReason"));
            a(o, "returnedBy").add(s(d, "account"));
            return obj("status", true);
        });
        m.put(A + "/v230/order/evaluate", r -> {
            JsonObject o = mine(s, r);
            double score = r.d("driverEvaluationScore");
            if (i(o, "status") < 13 || b(o, "cancelled")) {
                throw new Refused(ERR, "订单完成后才能评价");
            }
            if (b(o, "isComment")) {
                throw new Refused(ERR, "您已评价过该订单");
            }
            if (Double.isNaN(score) || score <= 0 || score > 5) {
                throw new Refused(ERR, "请为货主评分");
            }
            o.addProperty("driverEvaluationScore", score);
            o.addProperty("driverComment", r.s("driverComment"));
            o.addProperty("driverLabel", r.s("driverLabel"));
            o.addProperty("isComment", true);
            return null;
        });
        m.put(A + "/v232/order/servicescompleted", r -> {
            JsonObject d = s.driver(r);
            int n = 0;
            for (JsonObject o : s.ordersOf(s(d, "account"))) {
                n += s(o, "finishTime").startsWith(today()) ? 1 : 0;
            }
            return obj("taskRewardType", i(d, "taskRewardType"), "winInfo", "您今天已完成" + n + "单，继续加油完成任务领取奖励！");
        });

        // ---- 收款
        m.put(A + "/v310/order/driverIncome", r -> income(s, s.order(r.s("orderNum"))));
        m.put(A + "/v324/order/payTypeList", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : a(DriverEndpoints.rules(s), "payTypes")) {
                out.add(obj("payType", e));
            }
            return out;
        });
        m.put(A + "/v222/pay/wxpayurl/*", r -> {
            JsonObject o = s.order(r.tail);
            if (b(o, "isPay")) {
                throw new Refused(ERR, "订单已支付");
            }
            return obj("url", "weixin://wxpay/bizpayurl?pr=" + s(o, "orderNum"));
        });
        m.put(A + "/v222/pay/wxpaystatus/*", r -> payView(s, s.order(r.tail)));
        m.put(A + "/v222/pay/wxpayamount/*", r -> payView(s, s.order(r.tail)));
        m.put(A + "/v310/order/payStatus", r -> {
            JsonObject o = s.order(r.s("orderNum"));
            return obj("isPay", b(o, "isPay"), "payType", i(o, "payType"), "payer", i(o, "payer"));
        });
        m.put(A + "/v320/order/balanceGathering", r -> {
            JsonObject o = s.order(r.s("orderNum"));
            if (i(o, "payType") != 3) {
                throw new Refused(ERR, "该订单不是余额支付");
            }
            o.addProperty("gatherAt", now());
            return obj("message", b(o, "isPay") ? "货主已使用余额付款" : "已通知货主使用余额付款，货主确认后即到账");
        });
        m.put(A + "/v230/order/driver/cashpaycomplete", r -> {
            JsonObject o = s.order(r.s("orderNum"));
            if (b(o, "isPay")) {
                return obj("isWxPay", i(o, "payType") != 1);
            }
            step(o, i(o, "payer") == 1 ? new int[]{9, 10, 11, 13} : new int[]{13});
            settle(s, o, 1);
            return obj("isWxPay", false);
        });
        m.put(A + "/v230/order/changepayer", r -> {
            JsonObject o = mine(s, r);
            if (b(o, "isPay") || !r.s("payer").matches("[12]")) {
                throw new Refused(ERR, "不能修改付款方");
            }
            o.addProperty("payer", r.i("payer", 2));
            return null;
        });
        m.put(A + "/v222/order/changepaytype", r -> {
            s.signed(r);
            JsonObject o = mine(s, r);
            if (b(o, "isPay") || r.i("payType", 0) != 1) {
                return obj("status", 0);
            }
            o.addProperty("payType", 1);
            o.addProperty("payTypeName", payName(1));
            return obj("status", 1);
        });
        m.put(A + "/v310/order/getDriverOtherCostConfig", r -> {
            JsonObject o = s.order(r.s("orderNum"));
            JsonObject c = DriverEndpoints.rules(s).getAsJsonObject("otherCost").deepCopy();
            c.addProperty("waitAmount", d(o, "waitFee"));
            for (String k : new String[]{"tollAmount", "parkAmount", "truckageAmount"}) {
                c.addProperty(k, d(o, k));
            }
            return c;
        });
        m.put(A + "/v310/order/updateOtherCost", r -> {
            JsonObject o = s.order(r.s("orderNum"));
            JsonObject c = DriverEndpoints.rules(s).getAsJsonObject("otherCost");
            if (!b(c, "enableFlag") || b(o, "isPay")) {
                throw new Refused(ERR, b(o, "isPay") ? "订单已支付，不能修改费用" : "暂不支持修改费用");
            }
            String[][] fees = {{"waitAmount", "waitFee", "等候费"}, {"tollAmount", "tollAmount", "路桥费"},
                    {"parkAmount", "parkAmount", "停车费"}, {"truckageAmount", "truckageAmount", "搬运费"}};
            double[] v = new double[fees.length];
            for (int k = 0; k < fees.length; k++) {
                v[k] = r.s(fees[k][0]).isEmpty() ? 0 : r.d(fees[k][0]);
                if (Double.isNaN(v[k]) || v[k] < 0) {
                    throw new Refused(ERR, fees[k][2] + "格式有误");
                }
                if (v[k] > d(c, "max" + Character.toUpperCase(fees[k][0].charAt(0)) + fees[k][0].substring(1))) {
                    throw new Refused(ERR, fees[k][2] + "已达最大上限");
                }
            }
            for (int k = 0; k < fees.length; k++) {
                o.addProperty(fees[k][1], round2(v[k]));
            }
            reprice(o);
            return null;
        });

        // ---- 旧版订单接口
        m.put("/cityExpress/api/ApiAction!orderList.action", r -> {
            String acc = s(s.driver(r), "account"), type = r.s("type");
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : newestFirst(a(s.st, "orders"))) {
                JsonObject o = e.getAsJsonObject();
                boolean mine = acc.equals(s(o, "driver")), cancelled = mine && b(o, "cancelled") || !mine && returned(o, acc);
                int st = i(o, "status");
                String tab = cancelled ? "C" : !mine ? "" : st >= 5 && st <= 9 ? "G" : st == 10 || st == 11 ? "T" : st >= 13 ? "P" : "";
                if (!tab.isEmpty() && tab.equals(type)) {
                    l.add(obj("id", s(o, "orderId"), "orderNum", s(o, "orderNum"), "type", i(o, "type") == 1 ? "Y" : "N", "status", tab,
                            "createDate", s(o, "createDate"), "reserveTime", s(o, "reserveTime"), "amount", s(o, "amount"),
                            "driverAmount", s(o, "driverAmount"), "carType", s(o, "carName"), "payType", s(o, "payType"),
                            "serviceBasic", s(o, "serviceBasic"), "isPay", yn(b(o, "isPay")), "isCancel", yn(cancelled),
                            "isDriverOk", yn(st >= 13), "isSenderOk", yn(b(o, "isPay")), "isRenturn", yn(returned(o, acc)),
                            "startaddress", o.get("startAddress"), "endaddress", o.get("endAddress"), "wayPoints", a(o, "wayPoints")));
                }
            }
            return page(l, r.i("pageNo", 1), r.i("pageNum", 10));
        });
        m.put("/cityExpress/api/ApiAction!orderDetail.action", r -> {
            JsonObject o = s.order(r.s("orderNum"));
            return obj("orderNum", s(o, "orderNum"), "useDate", s(o, "useDate"), "createDate", s(o, "createDate"),
                    "type", i(o, "type") == 1 ? "Y" : "N", "start", o.get("startAddress"), "end", o.get("endAddress"),
                    "passbys", a(o, "wayPoints"), "carType", s(o, "carName"), "insurance", s(o, "insurance"),
                    "goodType", s(o, "category"), "goodWeight", s(o, "goodsWeight"), "tip", s(o, "tip"), "oServices", s(o, "desc"),
                    "driverAmount", s(o, "driverAmount"), "baseAmount", s(o, "baseAmount"), "payType", s(o, "payType"),
                    "coupon", s(o, "coupon"), "amount", s(o, "amount"), "payAmount", String.valueOf(owes(o)), "status", s(o, "status"),
                    "isPay", yn(b(o, "isPay")), "isComment", yn(b(o, "isComment")), "senderName", s(o, "senderName"),
                    "senderTel", s(o, "senderAccount"), "isSenderCancel", yn(b(o, "cancelled")), "isDriverCancel", yn(a(o, "returnedBy").size() > 0));
        });
    }

    /** 运费合计、货主应付与司机所得 */
    static void reprice(JsonObject o) {
        double total = 0;
        for (String k : FEES) {
            total += d(o, k);
        }
        o.addProperty("amount", round2(total));
        o.addProperty("driverAmount", round2(total - d(o, "commission") - d(o, "insurance")));
    }

    static double owes(JsonObject o) {
        return round2(d(o, "amount") - d(o, "coupon") + d(o, "ownerInsurance"));
    }

    /** 付款入账：现金由司机收取，平台费从余额扣；线上付款把司机所得与奖励记入余额 */
    static void settle(BackendServer s, JsonObject o, int payType) {
        o.addProperty("isPay", true);
        o.addProperty("payType", payType);
        o.addProperty("payTypeName", payName(payType));
        o.addProperty("payTime", now());
        if (i(o, "status") == 13) {
            o.addProperty("status", 17);
        }
        JsonObject d = s.findDriver(s(o, "driver"));
        if (d == null) {
            return;
        }
        double net = d(o, "driverAmount"), reward = reward(s, payType);
        if (payType == 1) {
            double fee = round2(d(o, "commission") + d(o, "insurance"));
            add(d, "amount", -fee);
            DriverEndpoints.ie(d, "I", -fee, "现金单平台服务费 " + s(o, "orderNum"), "Y", "1");
        } else {
            add(d, "amount", net + reward);
            DriverEndpoints.ie(d, "I", net + reward, "订单收入 " + s(o, "orderNum"), "Y", "1");
        }
        add(d, "income", net + reward);
        add(d, "totalRewardAmount", reward);
    }

    private static void finishDelivery(BackendServer s, JsonObject o) {
        o.addProperty("status", b(o, "isPay") ? 17 : 13);
        o.addProperty("finishTime", now());
        JsonObject d = s.findDriver(s(o, "driver"));
        int points = i(DriverEndpoints.rules(s), "pointsPerOrder");
        add(d, "integral", points);
        a(d, "points").add(obj("score", points, "desc", "完成订单 " + s(o, "orderNum"), "time", now()));
    }

    private static double reward(BackendServer s, int payType) {
        return d(DriverEndpoints.rules(s), payType == 6 ? "wxPayReward" : payType == 3 ? "balancePayReward" : "cashPayReward");
    }

    private static String payName(int payType) {
        return payType == 1 ? "现金支付" : payType == 3 ? "余额支付" : "微信支付";
    }

    private static JsonObject income(BackendServer s, JsonObject o) {
        JsonObject x = new JsonObject();
        for (String k : new String[]{"baseAmount", "waitFee", "tollAmount", "parkAmount", "truckageAmount", "insurance", "nightAmount",
                "overDistanceAmount", "startPrice", "tip", "commission", "ownerInsurance"}) {
            x.addProperty(k, d(o, k));
        }
        double net = d(o, "driverAmount");
        x.addProperty("orderNum", s(o, "orderNum"));
        x.addProperty("status", i(o, "status"));
        x.addProperty("payer", i(o, "payer"));
        x.addProperty("payType", i(o, "payType"));
        x.addProperty("isPay", b(o, "isPay"));
        x.addProperty("ownerName", s(o, "senderName"));
        x.addProperty("ownerAccount", s(o, "senderAccount"));
        x.addProperty("ownerWxPayAmount", owes(o));
        x.addProperty("rewardAmount", b(o, "isPay") ? reward(s, i(o, "payType")) : 0);
        String[][] kinds = {{"wx", "6"}, {"balance", "3"}, {"cash", "1"}};
        for (String[] k : kinds) {
            double rw = reward(s, Integer.parseInt(k[1]));
            x.addProperty(k[0] + "PayReward", rw);
            x.addProperty(k[0] + "PayIncome", round2(net + rw));
        }
        return x;
    }

    /** 扫码付款的状态（PayStatusMode / ScannerPayMode 的字段） */
    private static JsonObject payView(BackendServer s, JsonObject o) {
        boolean paid = b(o, "isPay");
        double reward = paid ? reward(s, i(o, "payType")) : 0;
        return obj("status", paid, "amount", d(o, "amount"), "scanAmount", owes(o), "couponAmount", d(o, "coupon"),
                "couponType", d(o, "coupon") > 0 ? 1 : 0, "reduceAmount", 0, "reliefAmount", paid ? owes(o) : 0,
                "rewardAmount", reward, "totalIncome", paid ? round2(d(o, "driverAmount") + reward) : 0);
    }

    /** 当前站点的信息（GoToSenderModel / TransportModel / LoadingUpModel / UploadModel 的字段合在一起） */
    private static JsonObject simple(JsonObject o) {
        int status = i(o, "status");
        List<JsonObject> stops = stops(o);
        JsonObject at = status <= 7 ? o.getAsJsonObject("startAddress") : stops.get(Math.min(present(o), stops.size()) - 1);
        JsonObject x = at.deepCopy();
        boolean arrived = status == 7 || status == 11 || b(o, "isArrive");
        x.addProperty("status", status);
        x.addProperty("orderNum", s(o, "orderNum"));
        x.addProperty("payer", i(o, "payer"));
        x.addProperty("payType", i(o, "payType"));
        x.addProperty("isPay", b(o, "isPay"));
        x.addProperty("isArrive", arrived);
        x.addProperty("waitTime", arrived && o.has("arriveAt") ? (System.currentTimeMillis() - o.get("arriveAt").getAsLong()) / 1000 : 0);
        x.addProperty("presentDestination", Math.min(present(o), stops.size()));
        x.addProperty("totalDestination", stops.size());
        x.addProperty("sendTel", s(o.getAsJsonObject("startAddress"), "tel"));
        x.addProperty("ownerName", s(o, "senderName"));
        x.addProperty("ownerAccount", s(o, "senderAccount"));
        x.addProperty("loadingUploadImg", s(o, "loadingUploadImg"));
        x.addProperty("completeUploadImg", s(o, "completeUploadImg"));
        return x;
    }

    /** 订单详情（MainModelNew），isReturn 与 isGrab 对请求的司机而言 */
    private static JsonObject view(JsonObject o, String acc) {
        JsonObject v = o.deepCopy();
        v.remove("returnedBy");
        v.addProperty("isReturn", returned(o, acc) && !acc.equals(s(o, "driver")));
        // isGrab：可抢（抢单按钮可点）；指派单只派给协议车主，不可抢
        v.addProperty("isGrab", i(o, "status") == 1 && !b(o, "cancelled") && !b(o, "isAssign"));
        v.addProperty("isComment", b(o, "isComment"));
        v.addProperty("isWayPoint", a(o, "wayPoints").size() > 0);
        return v;
    }

    /** 订单列表的一行（OrderListModel） */
    private static JsonObject item(JsonObject o, int result, int status) {
        return obj("orderNum", s(o, "orderNum"), "status", status, "result", result, "payer", i(o, "payer"), "payType", i(o, "payType"),
                "isPay", b(o, "isPay") ? 1 : 0, "isComment", b(o, "isComment") ? 1 : 0, "amount", d(o, "amount"), "type", i(o, "type"),
                "assignType", i(o, "assignType"), "reserveTime", s(o, "reserveTime"), "createDate", s(o, "createDate"),
                "startAddress", place(o.getAsJsonObject("startAddress")), "endAddress", place(o.getAsJsonObject("endAddress")),
                "isWayPoint", a(o, "wayPoints").size() > 0);
    }

    private static String place(JsonObject addr) {
        return s(addr, "addressName").isEmpty() ? s(addr, "address") : s(addr, "addressName");
    }

    private static String yn(boolean v) {
        return v ? "Y" : "N";
    }

    /** 请求的司机自己的订单 */
    private static JsonObject mine(BackendServer s, Req r) {
        JsonObject d = s.driver(r), o = s.order(r.s("orderNum"));
        if (!s(d, "account").equals(s(o, "driver"))) {
            throw new Refused(ERR, "该订单不属于您");
        }
        return o;
    }

    /** 只在给定状态下可做的一步 */
    private static JsonObject step(JsonObject o, int... allowed) {
        if (b(o, "cancelled")) {
            throw new Refused(ERR, "货主已取消该订单");
        }
        for (int st : allowed) {
            if (i(o, "status") == st) {
                return o;
            }
        }
        throw new Refused(ERR, "订单状态已变更，请刷新后重试");
    }

    private static boolean ongoing(JsonObject o) {
        int st = i(o, "status");
        return !b(o, "cancelled") && (st >= 5 && st <= 11 || st == 13 && !b(o, "isPay"));
    }

    private static boolean returned(JsonObject o, String acc) {
        return a(o, "returnedBy").contains(new JsonPrimitive(acc));
    }

    private static boolean unpaid(BackendServer s, JsonObject d) {
        for (JsonObject o : s.ordersOf(s(d, "account"))) {
            if (i(o, "status") == 13 && !b(o, "isPay")) {
                return true;
            }
        }
        return false;
    }

    /** 途经点在前、终点在后 */
    private static List<JsonObject> stops(JsonObject o) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a(o, "wayPoints")) {
            l.add(e.getAsJsonObject());
        }
        l.add(o.getAsJsonObject("endAddress"));
        return l;
    }

    private static int present(JsonObject o) {
        return Math.max(1, i(o, "present"));
    }

    /** 司机与该点相距超出到达半径的公里数（未超出为 0，位置不明为无穷大） */
    private static double far(BackendServer s, Req r, JsonObject at) {
        double lat = r.d("lat"), lng = r.d("lng");
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return Double.POSITIVE_INFINITY;
        }
        double km = km(lat, lng, d(at, "lat"), d(at, "lng"));
        return km > d(DriverEndpoints.rules(s), "arriveRadiusKm") ? round2(km) : 0;
    }
}
