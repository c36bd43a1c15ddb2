// Stand-in for the app's backend: the nurse requests (发布需求: a user asks for a nurse, nurses reply) and
// the article search of the backend replacement.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Seed section "nurse_requests": [{id, bill_sn, user_id, addtime (PHP seconds), serviesclass (star
 * 1..6), wage "min-max", nationplace (or null), age "from-to" (or null), begin_date, end_date
 * (yyyyMMdd), address, summary (or null), seen_replies (how many replies the user has seen), replies
 * [{uid (a nurse), content, addtime}]}]; a request with replies is answered (bill_status 1). The
 * nurses' replies come from the nurse terminal, which is not part of this app: they are seeded. New
 * requests are added by mm.sendRequest. Notice.search reads the "notices" section of
 * {@link NoticeActions}.
 */
public class NurseRequestActions implements ActionArea {

    /** suggested nurses shown with a request */
    private static final int MAX_SUGGESTED = 6;

    @Override
    public void register(ActionRegistry registry) {
        registry.add("mm.sendRequest", this::sendRequest);
        registry.add("mm.getRequestList", this::requestList);
        registry.add("mm.getRequestInfo", this::requestInfo);
        registry.add("Notice.search", this::searchNotices);
    }

    /**
     * Posts a request for the logged-in user (SendRequestActivity → CodeContent {code 200, content
     * bill_sn}): serviesclass, wage "min-max", service_date "yyyyMMdd-yyyyMMdd", address, and the
     * optional nationplace, age "from-to", summary. A refused request: another code, the reason in
     * content and msg.
     */
    private Reply sendRequest(ApiRequest req, Store store) {
        String userId = req.uid();
        if (UserActions.findUser(store, userId) == null) {
            return refused(401, "请先登录");
        }
        int star = req.intParam("serviesclass", 0);
        if (star < 1 || star > 6) {
            return refused(400, "请选择月嫂星级");
        }
        long[] wage = range(req.param("wage"));
        long[] dates = range(req.param("service_date"));
        String address = req.param("address");
        if (wage == null || wage[0] > wage[1]) {
            return refused(400, "月工资范围格式应为 最低-最高");
        }
        if (dates == null || dates[0] >= dates[1]) {
            return refused(400, "服务日期应为 开始-结束, 开始早于结束");
        }
        if (ApiRequest.isBlank(address)) {
            return refused(400, "请填写服务地址");
        }
        String age = req.param("age");
        if (age != null && range(age) == null) {
            return refused(400, "年龄范围格式应为 起始-结束");
        }

        JsonArray all = store.array("nurse_requests");
        int id = all.size() + 1;
        String sn = "XQ" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id);
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("bill_sn", sn);
        r.addProperty("user_id", userId);
        r.addProperty("addtime", System.currentTimeMillis() / 1000L);
        r.addProperty("serviesclass", star);
        r.addProperty("wage", wage[0] + "-" + wage[1]);
        r.addProperty("nationplace", blankToNull(req.param("nationplace")));
        r.addProperty("age", age);
        r.addProperty("begin_date", dates[0]);
        r.addProperty("end_date", dates[1]);
        r.addProperty("address", address.trim());
        r.addProperty("summary", blankToNull(req.param("summary")));
        r.addProperty("seen_replies", 0);
        r.add("replies", new JsonArray());
        all.add(r);
        return ServiceActions.result(ServiceActions.CODE_OK, sn, null);
    }

    /**
     * The logged-in user's requests, newest first (List&lt;NurseRequest&gt; {id, bill_sn, addtime,
     * bill_status (0 待回复, 1 已回复), newreplay (replies not seen yet), replays}).
     */
    private Reply requestList(ApiRequest req, Store store) {
        UserActions.loggedIn(req, store);
        String userId = req.uid();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : store.array("nurse_requests")) {
            JsonObject r = e.getAsJsonObject();
            if (userId.equals(Store.str(r, "user_id"))) {
                mine.add(r);
            }
        }
        // newest first; within one second the later request first
        Collections.reverse(mine);
        mine.sort((a, b) -> Long.compare(b.get("addtime").getAsLong(), a.get("addtime").getAsLong()));
        JsonArray reply = new JsonArray();
        for (JsonObject r : mine) {
            int replies = r.getAsJsonArray("replies").size();
            JsonObject o = new JsonObject();
            o.add("id", r.get("id"));
            o.add("bill_sn", r.get("bill_sn"));
            o.add("addtime", r.get("addtime"));
            o.addProperty("bill_status", replies > 0 ? 1 : 0);
            o.addProperty("newreplay", replies - r.get("seen_replies").getAsInt());
            o.addProperty("replays", replies);
            reply.add(o);
        }
        return Reply.json(reply);
    }

    /**
     * One of the logged-in user's requests (RequestDetailActivity → NurseRequestResult {summary,
     * u_serviesclass, age, address, u_wage, u_nationplace, begin_date, end_date, mmlist [Nurse],
     * replay [{portrait, realname, addtime, uid, content}]}): bill_sn. age is the oldest age asked for
     * (the end of the range), 0 when none; mmlist holds the nurses that meet the request. Its replies
     * count as seen from then on.
     */
    private Reply requestInfo(ApiRequest req, Store store) {
        String sn = req.require("bill_sn");
        JsonObject r = store.find("nurse_requests", "bill_sn", sn);
        if (r == null || !Store.str(r, "user_id").equals(req.uid())) {
            throw new ApiException(404, "需求不存在: " + sn);
        }
        JsonArray replies = r.getAsJsonArray("replies");
        r.addProperty("seen_replies", replies.size());

        long[] age = range(Store.str(r, "age"));
        JsonObject o = new JsonObject();
        o.addProperty("summary", Store.str(r, "summary"));
        o.add("u_serviesclass", r.get("serviesclass"));
        o.addProperty("age", age == null ? 0 : age[1]);
        o.addProperty("address", Store.str(r, "address"));
        o.addProperty("u_wage", Store.str(r, "wage"));
        o.addProperty("u_nationplace", Store.str(r, "nationplace"));
        o.add("begin_date", r.get("begin_date"));
        o.add("end_date", r.get("end_date"));
        o.add("mmlist", suggestedNurses(req, store, r));
        JsonArray replay = new JsonArray();
        for (JsonElement e : replies) {
            JsonObject reply = e.getAsJsonObject();
            JsonObject nurse = store.find("nurses", "uid", Store.str(reply, "uid"));
            JsonObject x = new JsonObject();
            x.addProperty("portrait", nurse == null ? null : req.url(Store.str(nurse, "portrait")));
            x.addProperty("realname", nurse == null ? null : Store.str(nurse, "u_name"));
            x.add("addtime", reply.get("addtime"));
            x.add("uid", reply.get("uid"));
            x.addProperty("content", Store.str(reply, "content"));
            replay.add(x);
        }
        o.add("replay", replay);
        return Reply.json(o);
    }

    /** the nurses of the request's star whose wage, age and native place fit it */
    private static JsonArray suggestedNurses(ApiRequest req, Store store, JsonObject r) {
        long[] wage = range(Store.str(r, "wage"));
        long[] age = range(Store.str(r, "age"));
        String place = Store.str(r, "nationplace");
        int star = r.get("serviesclass").getAsInt();
        JsonArray found = new JsonArray();
        for (JsonElement e : store.array("nurses")) {
            JsonObject n = e.getAsJsonObject();
            int w = n.get("u_wage").getAsInt();
            int a = n.get("age").getAsInt();
            if (found.size() < MAX_SUGGESTED
                    && n.get("u_serviesclass").getAsInt() == star
                    && w >= wage[0] && w <= wage[1]
                    && (age == null || (a >= age[0] && a <= age[1]))
                    && (place == null || Store.str(n, "u_nationplace").contains(place))) {
                found.add(ServiceActions.nurseItem(req, n));
            }
        }
        return found;
    }

    /**
     * Articles whose title or summary holds the keyword, newest first, page by page
     * (NoticeSearchActivity → List&lt;Notice&gt; {article_id, title, summary, image_url, add_time}):
     * keyword, page, page_size.
     */
    private Reply searchNotices(ApiRequest req, Store store) {
        String keyword = req.require("keyword").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("notices")) {
            JsonObject n = e.getAsJsonObject();
            String title = Store.str(n, "title");
            String summary = Store.str(n, "summary");
            if ((title != null && title.contains(keyword)) || (summary != null && summary.contains(keyword))) {
                found.add(n);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("add_time").getAsLong(), a.get("add_time").getAsLong()));
        JsonArray reply = new JsonArray();
        for (JsonObject n : req.page(found)) {
            reply.add(NoticeActions.item(req, n));
        }
        return Reply.json(reply);
    }

    /** CodeContent with the reason in content (SendRequestActivity shows content) and msg */
    private static Reply refused(int code, String reason) {
        return ServiceActions.result(code, reason, reason);
    }

    /** "a-b" as {a, b}; null when absent or not two numbers */
    private static long[] range(String value) {
        if (ApiRequest.isEmpty(value)) {
            return null;
        }
        String[] parts = value.split("-");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new long[] {Long.parseLong(parts[0].trim()), Long.parseLong(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String blankToNull(String s) {
        return ApiRequest.isBlank(s) ? null : s.trim();
    }
}
