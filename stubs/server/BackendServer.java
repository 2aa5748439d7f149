/*
 * Stand-in for the app's backend (https://backend.example: /api, /h5/, /truck-api, /front; and
 * https://api.example), which can't be had here. A small HTTP server on the JDK's
 * com.sun.net.httpserver with Gson: state in memory, loaded from seed.json beside this file, and each
 * answer computed from that state and the request, in the envelope the app parses
 * ({code, msg, data}, code 2000000 on success; the bus calls under /truck-api answer {status, message,
 * data}, status "200" on success, and know the driver by the Authorization header). The H5 pages the
 * app opens are plain pages; the payment services (WeChat, balance, top-ups) answer unpaid until a
 * test calls markPaid. The MacauPay stand-in (MacauPayServer) is mounted at /RMobPay/.
 *
 * Start: java server.BackendServer [port [seed.json]] (port 8080, seed stubs/server/seed.json), then
 * run the app with -Ddeliverydriver.backend=http://127.0.0.1:8080 (config.Config reads it).
 * Tests: BackendServer.shared() (a free port; sets deliverydriver.backend).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {

    /** 结果码，与 config.Config 中的同名含义一致 */
    static final long OK = 2000000, ERR = 4000000, NOT_AT_DEST = 4030000, CANCELLED = 4030001, WARN = 4030002,
            NO_ORDER = 5000100, USED = 5000101, BAD_PWD = 5000102, NOT_LOGGED = 5000104, BAD_CODE = 5000105,
            EXPIRED = 5000106;
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static final String SEED = "stubs/server/seed.json";

    /** 一个接口：由请求和状态算出 data */
    interface Api {
        Object call(Req r);
    }

    /** 拒绝：以 code/msg 作答 */
    static final class Refused extends RuntimeException {
        final long code;

        Refused(long code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** 请求：查询串与表单（或 multipart）参数、上传的文件、调用方主机 */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final JsonObject top = new JsonObject();
        byte[] file;
        String fileName, base, auth, tail;
        boolean raw;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }

        int i(String k, int def) {
            double v = d(k);
            return Double.isNaN(v) ? def : (int) v;
        }
    }

    final Map<String, Api> api = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer http;
    private final AtomicInteger busy = new AtomicInteger();
    private final File seed;
    JsonObject st;
    String lastLogin = "";

    private BackendServer(int port, File seed) throws IOException {
        this.seed = seed;
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(r -> {
            busy.incrementAndGet();
            pool.execute(() -> {
                try {
                    r.run();
                } finally {
                    busy.decrementAndGet();
                }
            });
        });
        http.createContext("/", this::handle);
        MacauPayServer.register(http, "/RMobPay/");
        DriverEndpoints.register(this);
        OrderEndpoints.register(this);
        http.start();
    }

    private static BackendServer shared;

    /**
     * 测试共用的实例：config.Config 只在类加载时读一次 deliverydriver.backend，所以首次调用时在空闲端口
     * 启动并设置该属性，之后的调用只重新载入种子数据。
     */
    public static synchronized BackendServer shared() throws IOException {
        if (shared == null) {
            shared = new BackendServer(0, new File(SEED));
            System.setProperty("deliverydriver.backend", shared.url());
        } else {
            shared.reset();
        }
        return shared;
    }

    /** 等到没有正在应答的请求（至多 millis 毫秒）：测试结束前让应答在本测试内到达 */
    public void awaitIdle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (busy.get() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** 重新载入种子数据，清空上传与验证码 */
    public synchronized void reset() throws IOException {
        st = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement o : a(st, "orders")) {
            OrderEndpoints.reprice(o.getAsJsonObject());
        }
        files.clear();
        smsCodes.clear();
        lastLogin = "";
    }

    /** 内存中的全部状态（测试可像后台审核那样改它，例如把认证状态设为 Y） */
    public JsonObject state() {
        return st;
    }

    /** 计费服务的回调：订单（或充值流水号 transNo）已付款。只有测试自己调用 */
    public synchronized void markPaid(String orderOrTransNo, int payType) {
        JsonObject o = findOrder(orderOrTransNo);
        if (o != null) {
            if (!b(o, "isPay")) {
                OrderEndpoints.settle(this, o, payType);
            }
            return;
        }
        for (JsonElement d : a(st, "drivers")) {
            for (JsonElement e : a(d.getAsJsonObject(), "ie")) {
                JsonObject ie = e.getAsJsonObject();
                if (orderOrTransNo.equals(s(ie, "transNo")) && !"1".equals(s(ie, "tradeStatus"))) {
                    ie.addProperty("tradeStatus", "1");
                    ie.addProperty("status", "Y");
                    add(d.getAsJsonObject(), "amount", d(ie, "amount"));
                }
            }
        }
    }

    /** 货主取消订单 */
    public synchronized void cancelOrder(String orderNum) {
        JsonObject o = findOrder(orderNum);
        if (o != null) {
            o.addProperty("cancelled", true);
            o.addProperty("status", 3);
        }
    }

    /** 最近一次发给该手机号的短信验证码（短信服务不重建：验证码只记在这里并打印） */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = new BackendServer(port, new File(args.length > 1 ? args[1] : SEED));
        System.out.println("后台替身已启动: " + s.url() + "  (-Ddeliverydriver.backend=" + s.url() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Req r = parse(ex);
            if (path.startsWith("/upload/")) {
                byte[] f;
                synchronized (this) {
                    f = files.get(path.substring(8));
                }
                send(ex, f == null ? 404 : 200, "image/jpeg", f == null ? new byte[0] : f);
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/download/")) {
                byte[] apk = apk(path);
                String range = ex.getRequestHeaders().getFirst("Range");
                int from = range == null ? 0 : Math.min(apk.length, Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1")));
                send(ex, from > 0 ? 206 : 200, "application/vnd.android.package-archive", Arrays.copyOfRange(apk, from, apk.length));
            } else if (path.endsWith(".html") || Pages.isPage(path)) {
                send(ex, 200, "text/html;charset=utf-8", Pages.page(this, path, r).getBytes(StandardCharsets.UTF_8));
            } else {
                answer(ex, path, r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, String path, Req r) throws IOException {
        Api a = api.get(path);
        int slash = path.lastIndexOf('/');
        if (a == null && slash > 0) {
            a = api.get(path.substring(0, slash) + "/*");
            r.tail = path.substring(slash + 1);
        }
        JsonObject env = new JsonObject();
        int status = 200;
        if (a == null) {
            status = 404;
            env.addProperty("code", ERR);
            env.addProperty("msg", "接口不存在");
            env.add("data", new JsonObject());
        } else {
            synchronized (this) {
                try {
                    Object data = a.call(r);
                    if (r.raw) {
                        env = (JsonObject) data;
                    } else {
                        env.addProperty("code", OK);
                        env.addProperty("msg", "操作成功");
                        env.add("data", data == null ? new JsonObject() : G.toJsonTree(data));
                    }
                } catch (Refused e) {
                    env.addProperty("code", e.code);
                    env.addProperty("msg", e.getMessage());
                    env.add("data", new JsonObject());
                }
                for (Map.Entry<String, JsonElement> e : r.top.entrySet()) {
                    env.add(e.getKey(), e.getValue());
                }
            }
        }
        String body = G.toJson(env).replace("{base}", r.base);
        send(ex, status, "application/json;charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = host == null ? url() : "http://" + host;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        r.auth = auth == null ? "" : auth.replaceFirst("^Bearer\\s+", "").trim();
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) {
                multipart(body, m.group(1), r);
            }
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r);
        }
        return r;
    }

    private static void form(String s, Req r) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = decode(eq < 0 ? kv : kv.substring(0, eq)), v = eq < 0 ? "" : decode(kv.substring(eq + 1));
            if (!r.p.containsKey(k)) {
                r.p.put(k, v);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            int headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                r.file = data;
                r.fileName = fileName;
            } else if (name != null) {
                r.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** 服务端的图片（广告、发现页图标）：按名字取色的一块纯色 */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.55f, 0.9f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** 发布的安装包：一个 zip（APK 的格式），内含版本文件名与 64 KB 的 classes.dex */
    private static byte[] apk(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(path.substring(path.lastIndexOf('/') + 1).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[64 * 1024]);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers for the endpoints

    /** 保存上传的文件，返回取回它的地址 */
    String save(Req r) {
        if (r.file == null || r.file.length == 0) {
            throw new Refused(ERR, "请选择要上传的图片");
        }
        String ext = r.fileName != null && r.fileName.lastIndexOf('.') > 0 ? r.fileName.substring(r.fileName.lastIndexOf('.')) : ".jpg";
        String name = "u" + (files.size() + 1) + ext;
        files.put(name, r.file);
        return r.base + "/upload/" + name;
    }

    JsonObject findDriver(String account) {
        for (JsonElement e : a(st, "drivers")) {
            if (!account.isEmpty() && account.equals(s(e.getAsJsonObject(), "account"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** 请求的司机：按 account/phone/userid/driverAccount 参数，其次按 Authorization，再次为最近登录者 */
    JsonObject driver(Req r) {
        for (String k : new String[]{"account", "phone", "userid", "driverAccount"}) {
            if (!r.s(k).isEmpty()) {
                JsonObject d = findDriver(r.s(k));
                if (d == null) {
                    throw new Refused(NOT_LOGGED, "用户不存在");
                }
                return d;
            }
        }
        for (JsonElement e : a(st, "drivers")) {
            if (!r.auth.isEmpty() && r.auth.equals(s(e.getAsJsonObject(), "authorization"))) {
                return e.getAsJsonObject();
            }
        }
        JsonObject d = findDriver(lastLogin);
        if (d == null) {
            throw new Refused(NOT_LOGGED, "用户未登录");
        }
        return d;
    }

    /** 带 token 与 sign 的请求：token 须是登录时发的那个 */
    JsonObject signed(Req r) {
        JsonObject d = driver(r);
        if (r.s("sign").isEmpty() || s(d, "token").isEmpty() || !r.s("token").equals(s(d, "token"))) {
            throw new Refused(EXPIRED, "登录已失效，请重新登录");
        }
        return d;
    }

    JsonObject findOrder(String num) {
        for (JsonElement e : a(st, "orders")) {
            if (num.equals(s(e.getAsJsonObject(), "orderNum"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** 派给该司机的订单 */
    List<JsonObject> ordersOf(String account) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a(st, "orders")) {
            if (account.equals(s(e.getAsJsonObject(), "driver"))) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    JsonObject order(String num) {
        JsonObject o = findOrder(num);
        if (o == null) {
            throw new Refused(NO_ORDER, "订单不存在");
        }
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        try {
            return e == null || !e.isJsonPrimitive() ? 0 : e.getAsDouble();
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static JsonArray a(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonArray)) {
            o.add(k, new JsonArray());
        }
        return o.getAsJsonArray(k);
    }

    static void add(JsonObject o, String k, double v) {
        o.addProperty(k, round2(d(o, k) + v));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], G.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 两点间的直线距离（公里） */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, x = Math.sin((lat2 - lat1) * r / 2), y = Math.sin((lng2 - lng1) * r / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(x * x + Math.cos(lat1 * r) * Math.cos(lat2 * r) * y * y));
    }

    /** 分页：page 从 1 起；data 带 list、totalPage（pages、total 同值）、count、pageNo */
    static JsonObject page(List<JsonElement> all, int page, int size) {
        size = Math.max(1, size);
        page = Math.max(1, page);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(all.get(i));
        }
        int pages = (all.size() + size - 1) / size;
        return obj("list", list, "totalPage", pages, "pages", pages, "total", pages, "count", all.size(), "pageNo", page);
    }

    static List<JsonElement> newestFirst(JsonArray arr) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonElement e : arr) {
            l.add(0, e);
        }
        return l;
    }
}
