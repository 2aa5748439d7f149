/*
 * Part of the backend stand-in (see BackendServer): car stickers. An application (checkFlag 3 under
 * review, 2 approved, 1 rejected, 4 signed) is reviewed by the back office (a test sets checkFlag in
 * state()); photo records (uploadType 1 receipt, 2 monthly task; checkFlag 4 draft, 3 submitted) are
 * kept per driver; the monthly task's days come from rules.carPaste.taskDays.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Map;

import static server.BackendServer.*;

/**
 * Registers car-sticker endpoints under /api that read and change a driver's carPasteApply object
 * and carPasteRecords list in the BackendServer state. A new application is refused unless none
 * exists or the previous one has checkFlag 1, in which case its id is reused; other new ids come
 * from incrementing the shared "seq" counter. A photo upload fills the record given by id, or else
 * the last draft (checkFlag 4) of that uploadType, or a new record; submit moves it to checkFlag 3
 * and, for uploadType 1, sets the application to 4. The monthly task views walk
 * rules.carPaste.taskDays in the current or requested month, match records by their taskTime date,
 * and give days with no submitted record 100, 101 or 102 by comparing that date with today.
 */
final class CarPaste {

    private static final String A = "/api";

    private CarPaste() {
    }

    static void register(final BackendServer s) {
        Map<String, Api> m = s.api;
        m.put(A + "/v310/carpaste/apply", r -> {
            JsonObject d = s.driver(r);
            JsonObject ap = d.getAsJsonObject("carPasteApply");
            if (ap != null && i(ap, "checkFlag") != 1) {
                throw new Refused(ERR, "您已提交过车贴申请");
            }
            if (r.s("receiver").isEmpty() || r.s("receiverTel").isEmpty() || !r.s("sendType").matches("[12]")) {
                throw new Refused(ERR, "请填写完整的申请信息");
            }
            d.add("carPasteApply", obj("id", ap != null ? i(ap, "id") : next(s), "checkFlag", 3, "applyTime", now(),
                    "receiver", r.s("receiver"), "receiverTel", r.s("receiverTel"), "receiverAddress", r.s("receiverAddress"),
                    "sendType", r.i("sendType", 1), "applyDesc", r.s("applyDesc"), "carTypeName", s(d, "carName"),
                    "expressName", "", "expressNum", "", "checkDesc", ""));
            return null;
        });
        m.put(A + "/v310/carpaste/applyDetail", r -> {
            JsonObject ap = s.driver(r).getAsJsonObject("carPasteApply");
            return ap != null ? ap : obj("id", 0);
        });
        m.put(A + "/v310/carpaste/uploadByDraft", r -> {
            JsonObject d = s.driver(r);
            int type = r.i("uploadType", 0);
            String img = r.s("imgType");
            if (type != 1 && type != 2 || !img.matches("left|right|back")) {
                throw new Refused(ERR, "参数有误");
            }
            JsonObject rec = r.i("id", 0) > 0 ? record(d, r.i("id", 0)) : null;
            for (JsonElement e : a(d, "carPasteRecords")) {
                JsonObject x = e.getAsJsonObject();
                if (rec == null && r.i("id", 0) <= 0 && i(x, "checkFlag") == 4 && i(x, "uploadType") == type) {
                    rec = x;
                }
            }
            if (rec == null) {
                rec = obj("id", next(s), "driverAccount", s(d, "account"), "uploadType", type, "taskTime", today(),
                        "taskDate", dayName(Calendar.getInstance()), "historyTaskId", 0, "rewardMonth", month(Calendar.getInstance()));
                a(d, "carPasteRecords").add(rec);
            } else if (i(rec, "checkFlag") == 2 || i(rec, "checkFlag") == 3) {
                throw new Refused(ERR, "照片已提交审核，不能修改");
            }
            String url = s.save(r);
            rec.addProperty(img + "Img", url);
            rec.addProperty(img + "CheckFlag", 0);
            rec.addProperty("checkFlag", 4);
            return obj("id", i(rec, "id"), "imgUrl", url, "imgType", img);
        });
        m.put(A + "/v310/carpaste/uploadBySubmit", r -> {
            JsonObject d = s.driver(r);
            JsonObject rec = record(d, r.i("id", 0));
            if (s(rec, "leftImg").isEmpty() || s(rec, "rightImg").isEmpty()) {
                throw new Refused(ERR, "请上传左右两侧的车贴照片");
            }
            rec.addProperty("checkFlag", 3);
            rec.addProperty("uploadTime", now());
            JsonObject ap = d.getAsJsonObject("carPasteApply");
            if (i(rec, "uploadType") == 1 && ap != null) {
                ap.addProperty("checkFlag", 4);
            }
            return null;
        });
        m.put(A + "/v310/carpaste/getCarPasteInfo", r -> {
            JsonObject d = s.driver(r);
            if (r.i("id", 0) > 0) {
                return record(d, r.i("id", 0));
            }
            JsonObject found = null;
            for (JsonElement e : a(d, "carPasteRecords")) {
                JsonObject x = e.getAsJsonObject();
                if (i(x, "uploadType") == r.i("uploadType", 1) && (r.s("taskTime").isEmpty() || r.s("taskTime").equals(s(x, "taskTime")))) {
                    found = x;
                }
            }
            return found != null ? found : obj("id", 0, "checkFlag", 0, "historyTaskId", 0, "rewardMonth", month(Calendar.getInstance()));
        });
        m.put(A + "/v310/carpaste/getCarPasteTasks", r -> {
            JsonObject d = s.driver(r);
            Calendar c = Calendar.getInstance();
            int today = c.get(Calendar.DAY_OF_MONTH), finished = 0, expired = 0;
            StringBuilder days = new StringBuilder();
            for (JsonElement e : taskDays(s)) {
                c.set(Calendar.DAY_OF_MONTH, e.getAsInt());
                days.append(days.length() > 0 ? "、" : "").append(dayName(c));
                JsonObject rec = task(d, c);
                boolean done = rec != null && (i(rec, "checkFlag") == 2 || i(rec, "checkFlag") == 3);
                finished += done ? 1 : 0;
                expired += !done && e.getAsInt() < today ? 1 : 0;
            }
            JsonObject cur = obj("taskDay", days.toString(), "currentYearMonth", month(c), "finishTaskCount", finished,
                    "expireCount", expired, "totalTaskCount", taskDays(s).size(), "rewardAmount", d(DriverEndpoints.rules(s).getAsJsonObject("carPaste"), "rewardAmount"));
            return obj("currentTask", cur, "historyTask", a(d, "historyTask"));
        });
        m.put(A + "/v320/carpaste/getRewardSettlementDay", r -> obj("word", s(DriverEndpoints.rules(s), "rewardSettlementWord")));
        m.put(A + "/v310/carpaste/getCarPasteTaskDetail", r -> {
            JsonObject d = s.driver(r);
            String month = r.s("taskMonth");
            for (JsonElement e : a(d, "historyTask")) {
                if (r.i("historyTaskId", 0) > 0 && i(e.getAsJsonObject(), "id") == r.i("historyTaskId", 0)) {
                    month = s(e.getAsJsonObject(), "rewardMonth");
                }
            }
            Calendar c = Calendar.getInstance();
            String[] ym = month.split("年");
            if (ym.length == 2 && ym[0].matches("\\d{4}") && ym[1].matches("\\d{1,2}")) {
                c.set(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]) - 1, 1);
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : taskDays(s)) {
                c.set(Calendar.DAY_OF_MONTH, e.getAsInt());
                JsonObject rec = task(d, c);
                JsonObject x = rec != null ? rec.deepCopy() : obj("id", 0, "driverAccount", s(d, "account"), "uploadType", 2);
                if (rec == null || i(rec, "checkFlag") == 4) {
                    // 没提交的任务日：当天 102 待上传，之后 101 未激活，已过 100 未上传
                    int cmp = date(c).compareTo(today());
                    x.addProperty("checkFlag", cmp == 0 ? 102 : cmp > 0 ? 101 : 100);
                }
                x.addProperty("taskDate", dayName(c));
                x.addProperty("taskTime", date(c));
                out.add(x);
            }
            return out;
        });
    }

    private static int next(BackendServer s) {
        add(s.st, "seq", 1);
        return i(s.st, "seq");
    }

    private static JsonObject record(JsonObject d, int id) {
        for (JsonElement e : a(d, "carPasteRecords")) {
            if (i(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        throw new Refused(ERR, "记录不存在");
    }

    /** 某个任务日的车贴照片记录 */
    private static JsonObject task(JsonObject d, Calendar c) {
        JsonObject found = null;
        for (JsonElement e : a(d, "carPasteRecords")) {
            if (i(e.getAsJsonObject(), "uploadType") == 2 && date(c).equals(s(e.getAsJsonObject(), "taskTime"))) {
                found = e.getAsJsonObject();
            }
        }
        return found;
    }

    private static JsonArray taskDays(BackendServer s) {
        return a(DriverEndpoints.rules(s).getAsJsonObject("carPaste"), "taskDays");
    }

    private static String date(Calendar c) {
        return String.format("%tF", c);
    }

    private static String dayName(Calendar c) {
        return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "号";
    }

    private static String month(Calendar c) {
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1);
    }
}
