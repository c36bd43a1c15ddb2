// Stand-in for the app's backend: the health record actions (育儿档案) of the backend replacement.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Seed section "health_records": [{id, user_id, type (0 mother, 1 baby), date (yyyyMMdd int),
 * content, is_notice (0/1), notice_time "HH:mm", create_datetime (ms string)}], each record kept for
 * its user (the request's uid). Every reply is {code, content} (DataResponseWrapper): code 200 with
 * the content, or another code with a message as content.
 */
public class HealthActions implements ActionArea {

    private static final int CODE_OK = 200;

    @Override
    public void register(ActionRegistry registry) {
        registry.add("User.getAllhealth", this::getAll);
        registry.add("User.get_health", this::getMonth);
        registry.add("User.createhealth", this::create);
        registry.add("User.updatehealth", this::update);
        registry.add("User.deletehealth", this::delete);
    }

    /** all of the user's records, by date (AllRecordsActivity → List&lt;HealthFileRecord&gt;) */
    private Reply getAll(ApiRequest req, Store store) {
        String uid = req.uid();
        if (UserActions.findUser(store, uid) == null) {
            return reply(401, "请先登录");
        }
        return reply(CODE_OK, records(store, uid, -1, -1));
    }

    /** the user's records of one type (type) and month (ym "yyyyMM") (HealthFileActivity) */
    private Reply getMonth(ApiRequest req, Store store) {
        String uid = req.uid();
        if (UserActions.findUser(store, uid) == null) {
            return reply(401, "请先登录");
        }
        return reply(CODE_OK, records(store, uid, req.intParam("type", 0), req.intParam("ym", -1)));
    }

    /**
     * A new record (content, type, date, is_notice, notice_time, create_datetime) → content = its new
     * id.
     */
    private Reply create(ApiRequest req, Store store) {
        String uid = req.uid();
        if (UserActions.findUser(store, uid) == null) {
            return reply(401, "请先登录");
        }
        String error = check(req);
        if (error != null) {
            return reply(400, error);
        }
        int id = store.nextId("health_records", "id");
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("user_id", Integer.parseInt(uid));
        r.addProperty("create_datetime", req.param("create_datetime"));
        fill(req, r);
        store.array("health_records").add(r);
        return reply(CODE_OK, Integer.toString(id));
    }

    /** changes the user's record id (content, type, date, is_notice, notice_time) → content = id */
    private Reply update(ApiRequest req, Store store) {
        String uid = req.uid();
        if (UserActions.findUser(store, uid) == null) {
            return reply(401, "请先登录");
        }
        JsonObject r = find(store, uid, req.require("id"));
        if (r == null) {
            return reply(404, "记录不存在");
        }
        String error = check(req);
        if (error != null) {
            return reply(400, error);
        }
        fill(req, r);
        return reply(CODE_OK, Store.str(r, "id"));
    }

    /** removes the user's record id → content = id */
    private Reply delete(ApiRequest req, Store store) {
        String uid = req.uid();
        if (UserActions.findUser(store, uid) == null) {
            return reply(401, "请先登录");
        }
        String id = req.require("id");
        JsonObject r = find(store, uid, id);
        if (r == null) {
            return reply(404, "记录不存在");
        }
        store.array("health_records").remove(r);
        return reply(CODE_OK, id);
    }

    /** the message refusing the record's fields, or null */
    private static String check(ApiRequest req) {
        if (ApiRequest.isBlank(req.param("content"))) {
            return "请输入提醒内容";
        }
        int type = req.intParam("type", -1);
        if (type != 0 && type != 1) {
            return "记录类型错误";
        }
        String date = req.require("date");
        if (!date.matches("\\d{8}")) {
            return "日期格式错误: " + date;
        }
        if (req.intParam("is_notice", 0) == 1 && (req.param("notice_time") == null
                || !req.param("notice_time").matches("\\d{2}:\\d{2}"))) {
            return "请选择提醒时间";
        }
        return null;
    }

    private static void fill(ApiRequest req, JsonObject r) {
        r.addProperty("content", req.param("content"));
        r.addProperty("type", req.intParam("type", 0));
        r.addProperty("date", Integer.parseInt(req.param("date")));
        r.addProperty("is_notice", req.intParam("is_notice", 0));
        if (req.param("notice_time") != null) {
            r.addProperty("notice_time", req.param("notice_time"));
        }
    }

    /** the user's records by date then id; type and ym -1 take all */
    private static JsonArray records(Store store, String uid, int type, int ym) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("health_records")) {
            JsonObject r = e.getAsJsonObject();
            if (uid.equals(Store.str(r, "user_id"))
                    && (type == -1 || r.get("type").getAsInt() == type)
                    && (ym == -1 || r.get("date").getAsInt() / 100 == ym)) {
                found.add(r);
            }
        }
        found.sort((a, b) -> a.get("date").getAsInt() != b.get("date").getAsInt()
                ? Integer.compare(a.get("date").getAsInt(), b.get("date").getAsInt())
                : Integer.compare(a.get("id").getAsInt(), b.get("id").getAsInt()));
        JsonArray out = new JsonArray();
        for (JsonObject r : found) {
            out.add(r.deepCopy());
        }
        return out;
    }

    /** the user's record id, or null */
    private static JsonObject find(Store store, String uid, String id) {
        JsonObject r = store.find("health_records", "id", id);
        return r != null && uid.equals(Store.str(r, "user_id")) ? r : null;
    }

    /** {code, content}: a String or a JsonElement */
    private static Reply reply(int code, Object content) {
        return Reply.fields("code", code, "content", content);
    }
}
