// Stand-in for the app's backend: the user's order and favourite lists (MyOrdersActivity,
// MyCollectActivity) of the backend replacement, and the cancelling of a mall order.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No seed sections of its own. Reads ServiceActions' "reservations" {uid: [reservation]} (the
 * service orders, type mm / goods / specialist), OrderActions' "orders" {uid: [order]} (the mall
 * orders, type "rycg") and the shared "favorites" [{user_id, type, item_id, add_time}]; changes
 * "favorites" (cancel) and a mall order's order_status, giving its goods back to stock (cancel).
 */
public class OrderListActions implements ActionArea {

    /** the success code MyCollectActivity tests after a cancelled favourite */
    private static final int CODE_FAVORITE_CANCELLED = 209;

    @Override
    public void register(ActionRegistry registry) {
        registry.add("User.getOrder", this::getOrder);
        registry.add("User.getFavorite", this::getFavorite);
        registry.add("User.cancelFavorite", this::cancelFavorite);
        registry.add("Order.cancelOrder", this::cancelOrder);
    }

    /**
     * The logged-in user's orders of a type, newest first, page by page (page, page_size): mm →
     * MMServiceOrder, goods → PostnatalServiceOrder, specialist → ExpertServiceOrder (from the
     * reservations), rycg → NewOrder (the mall orders, of the mall maincateid when one is sent).
     */
    private Reply getOrder(ApiRequest req, Store store) {
        UserActions.loggedIn(req, store);
        String uid = req.uid();
        String type = req.require("type");
        List<JsonObject> found = new ArrayList<>();
        if (MallActions.FAVORITE_GOODS.equals(type)) {
            String mainId = req.param("maincateid");
            for (JsonElement e : store.list("orders", uid)) {
                JsonObject o = e.getAsJsonObject();
                if (ApiRequest.isEmpty(mainId) || mainId.equals(Store.str(o, "maincateid"))) {
                    found.add(mallOrder(req, o));
                }
            }
        } else if ("mm".equals(type) || "goods".equals(type) || "specialist".equals(type)) {
            for (JsonElement e : store.list("reservations", uid)) {
                JsonObject r = e.getAsJsonObject();
                if (type.equals(Store.str(r, "type"))) {
                    found.add(serviceOrder(r));
                }
            }
        } else {
            throw new ApiException("未知的订单类型: " + type);
        }
        // kept oldest first: the newest first
        Collections.reverse(found);
        JsonArray reply = new JsonArray();
        for (JsonObject o : req.page(found)) {
            reply.add(o);
        }
        return Reply.json(reply);
    }

    /** a reservation as its order tab reads it (ServiceOrder and the type's own fields) */
    private static JsonObject serviceOrder(JsonObject r) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"service_id", "reservation_sn", "finish_status", "name", "add_time",
                "reservation_amount", "rating", "cate_name", "job"}) {
            if (r.has(key)) {
                o.add(key, r.get(key));
            }
        }
        return o;
    }

    /** a mall order as the order list reads it (NewOrder), images as absolute URLs */
    private static JsonObject mallOrder(ApiRequest req, JsonObject order) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"order_id", "order_big_sn", "add_time", "order_amount", "payment_id",
                "order_status", "pay_status", "shipping_fee"}) {
            o.add(key, order.get(key));
        }
        JsonArray goods = order.getAsJsonArray("goods_list").deepCopy();
        req.absolute(goods, "goods_thumb");
        o.add("goods_list", req.absolute(goods, "goods_img"));
        return o;
    }

    /**
     * The logged-in user's favourites of a type, newest first, as the lists of their kind read
     * them: mm → Nurse, rycg → Product, goods → ServiceProduct, specialist → Expert.
     */
    private Reply getFavorite(ApiRequest req, Store store) {
        UserActions.loggedIn(req, store);
        String uid = req.uid();
        String type = req.require("type");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("favorites")) {
            JsonObject f = e.getAsJsonObject();
            if (!uid.equals(Store.str(f, "user_id")) || !type.equals(Store.str(f, "type"))) {
                continue;
            }
            String itemId = Store.str(f, "item_id");
            JsonObject item;
            if ("mm".equals(type)) {
                JsonObject n = store.find("nurses", "uid", itemId);
                item = n == null ? null : ServiceActions.nurseItem(req, n);
            } else if (MallActions.FAVORITE_GOODS.equals(type)) {
                JsonObject g = MallActions.findGoods(store, itemId);
                item = g == null ? null : MallActions.listItem(req, g);
            } else if ("goods".equals(type)) {
                JsonObject g = store.find("postnatal_services", "goods_id", itemId);
                item = g == null ? null : ServiceActions.serviceItem(req, g);
            } else if ("specialist".equals(type)) {
                JsonObject x = store.find("experts", "sid", itemId);
                item = x == null ? null : ServiceActions.expertItem(req, x);
            } else {
                throw new ApiException("未知的收藏类型: " + type);
            }
            // an item no longer offered is left out
            if (item != null) {
                found.add(item);
            }
        }
        // kept oldest first: the newest first
        Collections.reverse(found);
        JsonArray reply = new JsonArray();
        for (JsonObject item : found) {
            reply.add(item);
        }
        return Reply.json(reply);
    }

    /** Takes an item (type, item_id) out of the user's favourites: CodeContent, 209 = done. */
    private Reply cancelFavorite(ApiRequest req, Store store) {
        String uid = req.uid();
        if (UserActions.findUser(store, uid) == null) {
            return ServiceActions.result(401, null, "请先登录");
        }
        String itemId = req.require("item_id");
        JsonObject f = ServiceActions.favorite(store, uid, req.require("type"), itemId);
        if (f == null) {
            return ServiceActions.result(404, null, "未收藏此项");
        }
        store.array("favorites").remove(f);
        return ServiceActions.result(CODE_FAVORITE_CANCELLED, itemId, "取消收藏成功");
    }

    /**
     * Cancels the user's mall order order_id (only an unconfirmed, unpaid one): CodeContent, 200 =
     * cancelled; its goods go back to stock.
     */
    private Reply cancelOrder(ApiRequest req, Store store) {
        String uid = req.uid();
        if (UserActions.findUser(store, uid) == null) {
            return ServiceActions.result(401, null, "请先登录");
        }
        String orderId = req.require("order_id");
        JsonObject order = Store.find(store.list("orders", uid), "order_id", orderId);
        if (order == null) {
            return ServiceActions.result(404, null, "订单不存在");
        }
        if (order.get("order_status").getAsInt() != 0 || order.get("pay_status").getAsInt() == 2) {
            return ServiceActions.result(409, null, "该订单不能取消");
        }
        order.addProperty("order_status", 2);
        for (JsonElement e : order.getAsJsonArray("goods_list")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject g = MallActions.findGoods(store, Store.str(line, "goods_id"));
            if (g != null) {
                g.addProperty("goods_number", g.get("goods_number").getAsInt() + line.get("goods_number").getAsInt());
            }
        }
        return ServiceActions.result(ServiceActions.CODE_OK, orderId, null);
    }
}
