// Stand-in for the app's backend: the bookable services (nurses, experts, postnatal services), their
// reservations and favourites, of the backend replacement.
//
// Shared action names: Goods.getList / Goods.getInfo are registered HERE and answer the postnatal
// services (postnatalsrv DataService: store_id + category_id, goods_id); the mall screens use Product.*
// and do not send Goods.*. If the mall ever needs Goods.*, dispatch inside these handlers by the
// parameters instead of registering the name twice. User.addFavorite is registered here too (only the
// postnatal/expert DataServices send it; the mall sends User.addFavoriteGoods).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Seed sections:
 * <ul>
 * <li>"service_stores": [{store_id, store_name}] (nurse, expert and postnatal stores; a home bundle's
 * target is one of these ids);</li>
 * <li>"service_categories": [{cat_id, cat_name}] (postnatal 21-23, experts 31-33);</li>
 * <li>"nurses": [NurseDetail fields + store_id] (mm.*);</li>
 * <li>"experts": [ExpertDetail fields] (specialist.*, only is_show 1 are listed);</li>
 * <li>"postnatal_services": [{goods_id, store_id, cate_id, goods_name, price, market_price,
 * default_image, summary, stock, description}] (Goods.*).</li>
 * </ul>
 * State kept from requests (sections created on first use; the user's orders and favourites lists
 * read them):
 * <ul>
 * <li>"reservations": {uid: [{reservation_sn, type (mm/specialist/goods), service_id:int, name,
 * add_time:long s, reservation_time:long s, reservation_amount:float, finish_status:int 0, consignee,
 * user_name, phone, address, user_remark, source, rating (mm), cate_name (goods, specialist), job
 * (specialist)}]}, newest last: the ServiceOrder fields each order tab reads are stored ready;</li>
 * <li>"favorites": [{user_id, type, item_id:int, add_time:long s}], newest last, shared with the
 * mall's goods (MallActions, type "rycg"); here type "goods" (postnatal service), "specialist"
 * (expert) and "mm" (nurse). The list entry of an item is {@link #nurseItem}, {@link #expertItem} or
 * {@link #serviceItem}.</li>
 * </ul>
 */
public class ServiceActions implements ActionArea {

    /** the success code the app's CodeContent readers test */
    static final int CODE_OK = 200;

    @Override
    public void register(ActionRegistry registry) {
        registry.add("mm.getList", this::nurseList);
        registry.add("mm.getInfo", this::nurseInfo);
        registry.add("specialist.getList", this::expertList);
        registry.add("specialist.getInfo", this::expertInfo);
        registry.add("Goods.getList", this::serviceList);
        registry.add("Goods.getInfo", this::serviceInfo);
        registry.add("User.addFavorite", this::addFavorite);
        registry.add("Reservation.createOrder", this::createOrder);
    }

    // ---------------------------------------------------------------- nurses

    /**
     * The store's nurses (NurseLstActivity → List&lt;Nurse&gt;): store_id, serviesclass (star 1..6,
     * optional), wage "min:max" (optional), page, page_size.
     */
    private Reply nurseList(ApiRequest req, Store store) {
        String storeId = req.require("store_id");
        int star = req.intParam("serviesclass", 0);
        int[] wage = wageRange(req.param("wage"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("nurses")) {
            JsonObject n = e.getAsJsonObject();
            int w = n.get("u_wage").getAsInt();
            if (storeId.equals(Store.str(n, "store_id"))
                    && (star <= 0 || n.get("u_serviesclass").getAsInt() == star)
                    && (wage == null || (w >= wage[0] && w <= wage[1]))) {
                found.add(n);
            }
        }
        JsonArray reply = new JsonArray();
        for (JsonObject n : req.page(found)) {
            reply.add(nurseItem(req, n));
        }
        return Reply.json(reply);
    }

    /** one nurse in full (NurseDetailActivity → NurseDetail): uid */
    private Reply nurseInfo(ApiRequest req, Store store) {
        // the app sends the nurse id as "uid" (the logged-in user goes as login_uid)
        JsonObject n = store.find("nurses", "uid", req.require("uid"));
        if (n == null) {
            throw new ApiException(404, "月嫂不存在");
        }
        JsonObject o = n.deepCopy();
        o.remove("store_id");
        req.absolute(o, "portrait");
        return Reply.json(o);
    }

    /** a nurse as a list entry (Nurse) */
    public static JsonObject nurseItem(ApiRequest req, JsonObject n) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"uid", "u_name", "u_wage", "u_nationplace", "u_zodiac", "u_serviesclass", "age"}) {
            o.add(key, n.get(key));
        }
        o.addProperty("portrait", req.url(Store.str(n, "portrait")));
        return o;
    }

    /** "min:max" as {min, max}; null when absent */
    private static int[] wageRange(String wage) {
        if (ApiRequest.isEmpty(wage)) {
            return null;
        }
        String[] parts = wage.split(":");
        try {
            int min = parts[0].isEmpty() ? 0 : Integer.parseInt(parts[0].trim());
            int max = parts.length < 2 || parts[1].isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(parts[1].trim());
            return new int[] {min, max};
        } catch (NumberFormatException e) {
            throw new ApiException("参数 wage 格式应为 最低:最高 : " + wage);
        }
    }

    // ---------------------------------------------------------------- experts

    /**
     * The store's experts shown to users (ExpertLstActivity → List&lt;Expert&gt;): store_id,
     * category_id (optional), page, page_size.
     */
    private Reply expertList(ApiRequest req, Store store) {
        String storeId = req.require("store_id");
        String cateId = req.param("category_id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("experts")) {
            JsonObject x = e.getAsJsonObject();
            if (storeId.equals(Store.str(x, "store_id"))
                    && (ApiRequest.isEmpty(cateId) || cateId.equals(Store.str(x, "cate_id")))
                    && x.get("is_show").getAsInt() == 1) {
                found.add(x);
            }
        }
        JsonArray reply = new JsonArray();
        for (JsonObject x : req.page(found)) {
            reply.add(expertItem(req, x));
        }
        return Reply.json(reply);
    }

    /** one expert in full (ExpertDetailActivity → ExpertDetail): sid */
    private Reply expertInfo(ApiRequest req, Store store) {
        JsonObject x = store.find("experts", "sid", req.require("sid"));
        if (x == null) {
            throw new ApiException(404, "专家不存在");
        }
        JsonObject o = x.deepCopy();
        req.absolute(o, "portrait");
        return Reply.json(o);
    }

    /** an expert as a list entry (Expert) */
    public static JsonObject expertItem(ApiRequest req, JsonObject x) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"sid", "sname", "sjob", "ssummary"}) {
            o.add(key, x.get(key));
        }
        o.addProperty("portrait", req.url(Store.str(x, "portrait")));
        return o;
    }

    // ---------------------------------------------------------------- postnatal services

    /**
     * The store's postnatal services (PostnatalSrvActivity → List&lt;ServiceProduct&gt;): store_id,
     * category_id (optional), page, page_size.
     */
    private Reply serviceList(ApiRequest req, Store store) {
        String storeId = req.require("store_id");
        String cateId = req.param("category_id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("postnatal_services")) {
            JsonObject g = e.getAsJsonObject();
            if (storeId.equals(Store.str(g, "store_id"))
                    && (ApiRequest.isEmpty(cateId) || cateId.equals(Store.str(g, "cate_id")))) {
                found.add(g);
            }
        }
        JsonArray reply = new JsonArray();
        for (JsonObject g : req.page(found)) {
            reply.add(serviceItem(req, g));
        }
        return Reply.json(reply);
    }

    /** one service in full (PostnatalSrvDetailActivity → SrvProductDetail): goods_id */
    private Reply serviceInfo(ApiRequest req, Store store) {
        JsonObject g = store.find("postnatal_services", "goods_id", req.require("goods_id"));
        if (g == null) {
            throw new ApiException(404, "服务不存在");
        }
        JsonObject o = serviceItem(req, g);
        o.addProperty("cate_id", Store.str(g, "cate_id"));
        o.addProperty("cate_name", categoryName(store, Store.str(g, "cate_id")));
        JsonObject shop = store.find("service_stores", "store_id", Store.str(g, "store_id"));
        o.addProperty("store_name", shop == null ? null : Store.str(shop, "store_name"));
        o.add("stock", g.get("stock"));
        o.addProperty("description", Store.str(g, "description"));
        return Reply.json(o);
    }

    /** a postnatal service as a list entry (ServiceProduct) */
    public static JsonObject serviceItem(ApiRequest req, JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("store_id", Store.str(g, "store_id"));
        for (String key : new String[] {"goods_id", "goods_name", "price", "market_price", "summary"}) {
            o.add(key, g.get(key));
        }
        o.addProperty("default_image", req.url(Store.str(g, "default_image")));
        return o;
    }

    static String categoryName(Store store, String cateId) {
        JsonObject c = store.find("service_categories", "cat_id", cateId);
        return c == null ? null : Store.str(c, "cat_name");
    }

    // ---------------------------------------------------------------- favourites

    /**
     * Adds an item to the logged-in user's favourites → CodeContent {code 200, content item id}.
     * The kind is told by the key the app sends: goods_id (postnatal service, type "goods"), sid
     * (expert, type "specialist") or uid (nurse, type "mm"). Adding an item again keeps one entry.
     */
    private Reply addFavorite(ApiRequest req, Store store) {
        String type;
        String itemId;
        JsonObject item;
        if (req.param("goods_id") != null) {
            type = "goods";
            itemId = req.param("goods_id");
            item = store.find("postnatal_services", "goods_id", itemId);
        } else if (req.param("sid") != null) {
            type = "specialist";
            itemId = req.param("sid");
            item = store.find("experts", "sid", itemId);
        } else if (req.param("uid") != null) {
            type = "mm";
            itemId = req.param("uid");
            item = store.find("nurses", "uid", itemId);
        } else {
            throw new ApiException("缺少参数 goods_id、sid 或 uid");
        }
        String userId = req.uid();
        if (UserActions.findUser(store, userId) == null) {
            return result(401, null, "请先登录");
        }
        if (item == null) {
            return result(404, null, "收藏的内容不存在");
        }
        keepFavorite(store, userId, type, itemId);
        return result(CODE_OK, itemId, null);
    }

    /** the user's entry of an item (type, item id) in "favorites", or null */
    static JsonObject favorite(Store store, String uid, String type, String itemId) {
        for (JsonElement e : store.array("favorites")) {
            JsonObject f = e.getAsJsonObject();
            if (uid != null && uid.equals(Store.str(f, "user_id")) && type.equals(Store.str(f, "type"))
                    && itemId.equals(Store.str(f, "item_id"))) {
                return f;
            }
        }
        return null;
    }

    /** adds the item to the user's favourites; one already there stays as it is */
    static void keepFavorite(Store store, String uid, String type, String itemId) {
        if (favorite(store, uid, type, itemId) == null) {
            JsonObject f = new JsonObject();
            f.addProperty("user_id", uid);
            f.addProperty("type", type);
            f.addProperty("item_id", Integer.parseInt(itemId));
            f.addProperty("add_time", System.currentTimeMillis() / 1000L);
            store.array("favorites").add(f);
        }
    }

    // ---------------------------------------------------------------- reservations

    /**
     * Books a service for the logged-in user (BaseCreatOrderCfmActivity → CodeContent): type (mm /
     * specialist / goods), specId, reservationTime (PHP timestamp, seconds), consignee, userName,
     * phone, address, userRemark (optional), source. Success: code 200, content = order_sn =
     * reservation_sn, order_amount = reservation_amount;
     * a refused booking: another code with msg (the dialog shows msg).
     */
    private Reply createOrder(ApiRequest req, Store store) {
        String userId = req.uid();
        if (UserActions.findUser(store, userId) == null) {
            return result(401, null, "请先登录");
        }
        String type = req.require("type");
        String specId = req.require("specId");
        String consignee = req.param("consignee");
        String phone = req.param("phone");
        String address = req.param("address");
        if (ApiRequest.isBlank(consignee)) {
            return result(400, null, "请填写联系人");
        }
        if (ApiRequest.isBlank(phone)) {
            return result(400, null, "请填写联系电话");
        }
        if (ApiRequest.isBlank(address)) {
            return result(400, null, "请填写联系地址");
        }
        String time = req.param("reservationTime");
        long reservationTime;
        try {
            reservationTime = Long.parseLong(time == null ? "" : time.trim());
        } catch (NumberFormatException e) {
            return result(400, null, "请选择到达时间");
        }
        long now = System.currentTimeMillis() / 1000L;
        if (reservationTime <= now) {
            return result(400, null, "预约时间要在当前时间之后");
        }

        JsonObject r = new JsonObject();
        String name;
        float amount;
        if ("mm".equals(type)) {
            JsonObject n = store.find("nurses", "uid", specId);
            if (n == null) {
                return result(404, null, "预约的月嫂不存在");
            }
            name = Store.str(n, "u_name");
            amount = n.get("u_wage").getAsFloat();
            r.add("rating", n.get("u_serviesclass"));
        } else if ("specialist".equals(type)) {
            JsonObject x = store.find("experts", "sid", specId);
            if (x == null) {
                return result(404, null, "预约的专家不存在");
            }
            name = Store.str(x, "sname");
            amount = x.get("sprice").getAsFloat();
            r.addProperty("cate_name", categoryName(store, Store.str(x, "cate_id")));
            r.addProperty("job", Store.str(x, "sjob"));
        } else if ("goods".equals(type)) {
            JsonObject g = store.find("postnatal_services", "goods_id", specId);
            if (g == null) {
                return result(404, null, "预约的服务不存在");
            }
            int stock = g.get("stock").getAsInt();
            if (stock <= 0) {
                return result(409, null, "该服务已约满");
            }
            g.addProperty("stock", stock - 1);
            name = Store.str(g, "goods_name");
            amount = g.get("price").getAsFloat();
            r.addProperty("cate_name", categoryName(store, Store.str(g, "cate_id")));
        } else {
            return result(400, null, "未知的预约类型: " + type);
        }

        String sn = reservationSn(store);
        r.addProperty("reservation_sn", sn);
        r.addProperty("type", type);
        r.addProperty("service_id", Integer.parseInt(specId));
        r.addProperty("name", name);
        r.addProperty("add_time", now);
        r.addProperty("reservation_time", reservationTime);
        r.addProperty("reservation_amount", amount);
        r.addProperty("finish_status", 0);
        r.addProperty("consignee", consignee);
        r.addProperty("user_name", req.param("userName"));
        r.addProperty("phone", phone);
        r.addProperty("address", address);
        r.addProperty("user_remark", req.param("userRemark"));
        r.addProperty("source", req.param("source"));
        store.list("reservations", userId).add(r);
        // the order's number and amount, read as ReserveResult by WriteReserveInfoActivity
        return Reply.fields("code", CODE_OK, "content", sn, "msg", null, "order_sn", sn, "order_amount", amount);
    }

    /** the number of a new reservation: the day and the count of every user's reservations so far */
    static String reservationSn(Store store) {
        int count = 0;
        for (Map.Entry<String, JsonElement> e : store.object("reservations").entrySet()) {
            count += e.getValue().getAsJsonArray().size();
        }
        return new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", count + 1);
    }

    // ---------------------------------------------------------------- helpers

    /** CodeContent {code, content, msg} */
    static Reply result(int code, String content, String msg) {
        return Reply.fields("code", code, "content", content, "msg", msg);
    }
}
