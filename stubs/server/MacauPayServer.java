/*
 * Stand-in for the MacauPay payment server (a billing service, not rebuilt). It serves the requests
 * the MacauPay SDK (com.td.macaupay.sdk) sends: it decodes the sText form field the way
 * tools.MyHttpClient builds it (URL-encoded Base64 of "k=v&...&sign=md5(fields + key)"), checks the
 * signature and keeps trades and withdrawals in memory. A trade it creates stays unpaid: only a test's
 * own call to setPaid(...) marks one paid. Mounted by server.BackendServer at /RMobPay/.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves MacauPay-style requests from in-memory state. register mounts one handler that closes
 * every exchange; serve dispatches on the path relative to base. wappay.html redirects to
 * 888889.tran only once the trade is paid; other .tran posts have their sText checked by decode
 * and are then answered by transaction code. Trades and withdrawals live in static concurrent maps
 * that every mounted instance shares, so an order id can be created only once. A trade goes from
 * UNPAID to PAID only through setPaid, and to REFUNDED through 810004; withdrawals stay UNPAID.
 * Amounts must be strings of 1 to 12 digits, and 810002 requires them to equal the order amount
 * exactly as text.
 */
public class MacauPayServer {

    /** The SDK's signing key (MyHttpClient's default md5 key). */
    static final String MD5_KEY = "0123456789ABCDEF";

    private static final String UNPAID = "00";
    private static final String PAID = "01";
    private static final String REFUNDED = "02";

    private static final Map<String, Map<String, String>> TRADES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> WITHDRAWALS = new ConcurrentHashMap<>();

    static void register(HttpServer server, final String base) {
        server.createContext(base, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex, base);
                } finally {
                    ex.close();
                }
            }
        });
    }

    /** Test hook: the only way a trade becomes paid. */
    public static void setPaid(String orderId) {
        TRADES.get(orderId).put("ORDSTATUS", PAID);
    }

    private static void serve(HttpExchange ex, String base) throws IOException {
        String path = ex.getRequestURI().getPath().substring(base.length());
        String serverUrl = "http://" + ex.getRequestHeaders().getFirst("Host") + base;
        if (path.equals("wappay.html")) {
            // The pay page: a paid trade goes on to the SDK's end-of-trade address, an unpaid one stays here.
            Map<String, String> trade = TRADES.get(query(ex).get("ORDERNUM"));
            if (trade != null && PAID.equals(trade.get("ORDSTATUS"))) {
                ex.getResponseHeaders().add("Location", serverUrl + "888889.tran");
                ex.sendResponseHeaders(302, -1);
            } else {
                send(ex, 200, "text/html", "<html><body><p>" + (trade == null ? "訂單不存在" : "訂單未支付") + "</p></body></html>");
            }
            return;
        }
        if (path.equals("888889.tran")) {
            send(ex, 200, "text/html", "<html><body><p>交易結束</p></body></html>");
            return;
        }
        if (!path.endsWith(".tran")) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        Map<String, String> req = decode(form(readAll(ex.getRequestBody())).get("sText"));
        Map<String, Object> answer = req == null ? refuse("100001", "簽名校驗失敗") : answer(path, req, serverUrl);
        send(ex, 200, "application/json", new Gson().toJson(answer));
    }

    private static Map<String, Object> answer(String tran, Map<String, String> req, String serverUrl) {
        String orderId = req.get("ORDERID");
        switch (tran) {
            case "810001.tran": { // 创建订单
                if (empty(orderId) || !isAmount(req.get("ORDERAMOUNT"))) {
                    return refuse("100002", "訂單參數錯誤");
                }
                Map<String, String> trade = new ConcurrentHashMap<>();
                trade.put("ORDAMT", req.get("ORDERAMOUNT"));
                trade.put("ORDERDATE", str(req.get("ORDERDATE")));
                trade.put("PRDNAME", str(req.get("PRDNAME")));
                trade.put("PRDDESC", str(req.get("PRDDESC")));
                trade.put("ORDSTATUS", UNPAID);
                if (TRADES.putIfAbsent(orderId, trade) != null) {
                    return refuse("002016", "訂單已存在");
                }
                return ok("00000");
            }
            case "810002.tran": { // 订单支付：给出支付页面地址，交易仍未支付
                Map<String, String> trade = TRADES.get(str(req.get("ORDERNUM")));
                if (trade == null) {
                    return refuse("002001", "訂單不存在");
                }
                if (!trade.get("ORDAMT").equals(req.get("ORDERAMT")) || !trade.get("ORDAMT").equals(req.get("PAYAMT"))) {
                    return refuse("100002", "支付金額與訂單不符");
                }
                if (!UNPAID.equals(trade.get("ORDSTATUS"))) {
                    return refuse("002017", "訂單已支付");
                }
                Map<String, Object> ok = ok("000000");
                ok.put("UPOPWAPPAYURL", serverUrl + "wappay.html?ORDERNUM=" + req.get("ORDERNUM"));
                return ok;
            }
            case "810003.tran": { // 订单查询
                Map<String, String> trade = TRADES.get(str(orderId));
                if (trade == null) {
                    return refuse("002001", "訂單不存在");
                }
                Map<String, Object> ok = ok("00000");
                ok.putAll(trade);
                Date now = new Date();
                ok.put("NOWDATE", new SimpleDateFormat("yyyyMMdd").format(now));
                ok.put("NOWTIME", new SimpleDateFormat("HHmmss").format(now));
                return ok;
            }
            case "810004.tran": { // 退款：仅限已支付的订单
                Map<String, String> trade = TRADES.get(str(orderId));
                if (trade == null) {
                    return refuse("002001", "訂單不存在");
                }
                if (!PAID.equals(trade.get("ORDSTATUS"))) {
                    return refuse("002018", "訂單未支付");
                }
                if (!isAmount(req.get("RFAMT")) || new BigInteger(req.get("RFAMT")).compareTo(new BigInteger(trade.get("ORDAMT"))) > 0) {
                    return refuse("100002", "退款金額錯誤");
                }
                trade.put("ORDSTATUS", REFUNDED);
                return ok("00000");
            }
            case "810005.tran": { // 提现申请：受理后保持处理中
                if (empty(orderId) || !isAmount(req.get("ORDERAMOUNT")) || empty(req.get("BANKPAYACNO"))) {
                    return refuse("100002", "提現參數錯誤");
                }
                Map<String, String> w = new LinkedHashMap<>();
                w.put("ORDSTATUS", UNPAID);
                w.put("ORDERDATE", str(req.get("ORDERDATE")));
                w.put("AMOUNT", req.get("ORDERAMOUNT"));
                w.put("BANKCODE", "");
                w.put("BANKPAYACNO", req.get("BANKPAYACNO"));
                w.put("BANKPAYUSERNM", str(req.get("BANKPAYUSERNM")));
                if (WITHDRAWALS.putIfAbsent(orderId, w) != null) {
                    return refuse("002016", "訂單已存在");
                }
                return ok("00000");
            }
            case "810006.tran": { // 提现查询
                Map<String, String> w = WITHDRAWALS.get(str(orderId));
                if (w == null) {
                    return refuse("002001", "訂單不存在");
                }
                Map<String, Object> ok = ok("00000");
                ok.putAll(w);
                return ok;
            }
            default:
                return refuse("100003", "交易碼不存在");
        }
    }

    /** sText -> fields; null when it can't be read or the signature doesn't match. */
    static Map<String, String> decode(String sText) {
        if (sText == null) {
            return null;
        }
        try {
            String text = new String(Base64.getMimeDecoder().decode(URLDecoder.decode(sText, "UTF-8")), StandardCharsets.UTF_8);
            int at = text.lastIndexOf("&sign=");
            if (at < 0 || !md5(text.substring(0, at) + MD5_KEY).equalsIgnoreCase(text.substring(at + 6))) {
                return null;
            }
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : text.substring(0, at).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            return fields;
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> ok(String code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("RSPCOD", code);
        m.put("RSPMSG", "交易成功");
        return m;
    }

    private static Map<String, Object> refuse(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("RSPCOD", code);
        m.put("RSPMSG", msg);
        return m;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    private static boolean isAmount(String s) {
        return s != null && s.matches("\\d{1,12}");
    }

    private static String str(String s) {
        return s == null || s.equals("null") ? "" : s;
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        return form(q == null ? "" : q);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
