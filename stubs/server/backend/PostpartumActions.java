// Stand-in for the app's backend: the postpartum-service shop of stores (postpartumserve screens,
// the Store.* actions): its home page, the stores and their services, the per-store carts and the
// orders, of the backend replacement.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads ServiceActions' "service_stores", "service_categories" and "postnatal_services" (a service
 * is a goods of its store; its spec_id is its goods_id) and the seed section "postpartum":
 * <ul>
 * <li>"stores": {store_id: {contact, tel, address, short_desc, image_url, city_id}}: what the shop
 * shows of a store; a store serves the sites of its city;</li>
 * <li>"goods": {goods_id: {good_guig, gallery [paths]}};</li>
 * <li>"homes": {cat_id: {cates [service cat_id], ads [IconLink], imagelist [IconLink]}}: a home page
 * (the tab's target) and the service categories it sells;</li>
 * <li>"form": the checkout's is_fast, reachtime ["HH:mm-HH:mm"], shipment [{id, name,
 * need_delivery_time}], payment [{payment_id, payment_name, code}] (code alipay = online).</li>
 * </ul>
 * State kept from requests: "store_carts" {uid: [{rec_id, goods_id, quantity}]}; an order takes its
 * services from stock and from the cart and is kept as the user's reservations of type "goods"
 * (ServiceActions' "reservations", listed by User.getOrder), one per service, with the order's sn.
 */
public class PostpartumActions implements ActionArea {

    private static final int CODE_ADDED = 304;
    private static final int CODE_UPDATED = 306;
    private static final int CODE_DELETED = 308;
    private static final int CODE_REFUSED = 311;

    @Override
    public void register(ActionRegistry registry) {
        registry.add("Store.getMypage", this::getMypage);
        registry.add("Store.getList", this::getList);
        registry.add("Store.getGoodsList", this::getGoodsList);
        registry.add("Store.getGoodsInfo", this::getGoodsInfo);
        registry.add("Store.addCart", this::addCart);
        registry.add("Store.getCartList", this::getCartList);
        registry.add("Store.updateCart", this::updateCart);
        registry.add("Store.deleteCart", this::deleteCart);
        registry.add("Store.getFormData", this::getFormData);
        registry.add("Store.createOrder", this::createOrder);
    }

    /**
     * A home page (PostpatumHomeData): cat_id, page; its ads and image slots (a store's link, type 4,
     * with the store's categories as catelist) and a page of the services of its categories that the
     * stores of the request's area offer.
     */
    private Reply getMypage(ApiRequest req, Store store) {
        JsonObject home = section(store, "homes").getAsJsonObject(req.require("cat_id"));
        if (home == null) {
            throw new ApiException(404, "页面不存在: " + req.param("cat_id"));
        }
        JsonObject reply = new JsonObject();
        for (String links : new String[] {"ads", "imagelist"}) {
            JsonArray list = home.getAsJsonArray(links).deepCopy();
            for (JsonElement e : list) {
                JsonObject link = e.getAsJsonObject();
                req.absolute(link, "image");
                if (link.get("type").getAsInt() == 4) {
                    link.add("catelist", categoriesOf(store, Store.str(link, "target")));
                }
            }
            reply.add(links, list);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("postnatal_services")) {
            JsonObject g = e.getAsJsonObject();
            if (contains(home.getAsJsonArray("cates"), Store.str(g, "cate_id"))
                    && inArea(store, Store.str(g, "store_id"), req.areaId())) {
                found.add(g);
            }
        }
        JsonArray goods = new JsonArray();
        for (JsonObject g : req.page(found)) {
            JsonObject o = new JsonObject();
            o.addProperty("goods_id", g.get("goods_id").getAsInt());
            o.addProperty("goods_name", Store.str(g, "goods_name"));
            o.addProperty("image", req.url(Store.str(g, "default_image")));
            o.addProperty("summary", Store.str(g, "summary"));
            o.addProperty("price", g.get("price").getAsFloat());
            o.addProperty("market_price", g.get("market_price").getAsFloat());
            goods.add(o);
        }
        reply.add("goodslist", goods);
        return Reply.json(reply);
    }

    /**
     * The stores of the request's area offering services of a category (a home page's cat_id stands
     * for its categories), page by page: [MerchantList with catelist].
     */
    private Reply getList(ApiRequest req, Store store) {
        String cateId = req.require("cate_id");
        JsonObject home = section(store, "homes").getAsJsonObject(cateId);
        JsonArray cates = home == null ? new JsonArray() : home.getAsJsonArray("cates");
        if (home == null) {
            cates.add(cateId);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("service_stores")) {
            JsonObject s = e.getAsJsonObject();
            String storeId = Store.str(s, "store_id");
            if (!inArea(store, storeId, req.areaId())) {
                continue;
            }
            for (JsonElement c : categoriesOf(store, storeId)) {
                if (contains(cates, Store.str(c.getAsJsonObject(), "cate_id"))) {
                    found.add(s);
                    break;
                }
            }
        }
        JsonArray reply = new JsonArray();
        for (JsonObject s : req.page(found)) {
            JsonObject o = storeInfo(req, store, Store.str(s, "store_id"));
            o.add("catelist", categoriesOf(store, Store.str(s, "store_id")));
            reply.add(o);
        }
        return Reply.json(reply);
    }

    /**
     * A store and a page of its services of category_id (empty or "0": all): MerchantInfo with
     * goodslist [Product].
     */
    private Reply getGoodsList(ApiRequest req, Store store) {
        String storeId = req.require("store_id");
        if (store.find("service_stores", "store_id", storeId) == null) {
            throw new ApiException(404, "商家不存在");
        }
        String cateId = req.param("category_id");
        boolean all = ApiRequest.isEmpty(cateId) || "0".equals(cateId);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("postnatal_services")) {
            JsonObject g = e.getAsJsonObject();
            if (storeId.equals(Store.str(g, "store_id")) && (all || cateId.equals(Store.str(g, "cate_id")))) {
                found.add(g);
            }
        }
        JsonObject reply = storeInfo(req, store, storeId);
        reply.addProperty("cate_id", cateId);
        JsonArray goods = new JsonArray();
        for (JsonObject g : req.page(found)) {
            goods.add(product(req, store, g));
        }
        reply.add("goodslist", goods);
        return Reply.json(reply);
    }

    /** One service in full (Product), with the logged-in user's favourite mark (type "goods"). */
    private Reply getGoodsInfo(ApiRequest req, Store store) {
        JsonObject g = store.find("postnatal_services", "goods_id", req.require("goods_id"));
        if (g == null) {
            throw new ApiException(404, "服务不存在");
        }
        String goodsId = Store.str(g, "goods_id");
        JsonObject o = product(req, store, g);
        o.addProperty("spec_id", goodsId);
        o.addProperty("description", Store.str(g, "description"));
        o.addProperty("comment_count", Integer.toString(MallActions.reviewsOf(store, goodsId).size()));
        JsonArray gallery = new JsonArray();
        JsonObject extra = section(store, "goods").getAsJsonObject(goodsId);
        if (extra != null && extra.has("gallery")) {
            for (JsonElement e : extra.getAsJsonArray("gallery")) {
                gallery.add(req.url(e.getAsString()));
            }
        }
        o.add("gallery", gallery);
        o.addProperty("share", req.url("share/goods/" + goodsId + ".html"));
        o.addProperty("collected", ServiceActions.favorite(store, req.uid(), "goods", goodsId) == null ? 0 : 1);
        return Reply.json(o);
    }

    /** Puts goods_number of the service spec_id in the user's cart: CodeContent, 304 = added. */
    private Reply addCart(ApiRequest req, Store store) {
        if (UserActions.findUser(store, req.uid()) == null) {
            return code(CODE_REFUSED, "请先登录");
        }
        JsonObject g = store.find("postnatal_services", "goods_id", req.require("spec_id"));
        if (g == null) {
            return code(CODE_REFUSED, "服务不存在");
        }
        int number = req.intParam("goods_number", 1);
        if (number < 1) {
            return code(CODE_REFUSED, "购买数量不正确");
        }
        String goodsId = Store.str(g, "goods_id");
        JsonArray lines = cart(store, req.uid());
        JsonObject line = Store.find(lines, "goods_id", goodsId);
        int inCart = line == null ? 0 : line.get("quantity").getAsInt();
        String refused = stockRefusal(g, inCart + number);
        if (refused != null) {
            return code(CODE_REFUSED, refused);
        }
        if (line == null) {
            line = new JsonObject();
            line.addProperty("rec_id", Integer.toString(store.nextId("store_carts", "rec_id")));
            line.addProperty("goods_id", goodsId);
            lines.add(line);
        }
        line.addProperty("quantity", inCart + number);
        return code(CODE_ADDED, "加入购物车成功");
    }

    /** The user's cart lines, of one store when store_id is sent: [CartGoods]. */
    private Reply getCartList(ApiRequest req, Store store) {
        JsonArray reply = new JsonArray();
        if (UserActions.findUser(store, req.uid()) == null) {
            return Reply.json(reply);
        }
        String storeId = req.param("store_id");
        for (JsonElement e : cart(store, req.uid())) {
            JsonObject line = e.getAsJsonObject();
            JsonObject g = store.find("postnatal_services", "goods_id", Store.str(line, "goods_id"));
            if (g == null || (!ApiRequest.isEmpty(storeId) && !storeId.equals(Store.str(g, "store_id")))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("rec_id", Store.str(line, "rec_id"));
            o.addProperty("goods_id", Store.str(g, "goods_id"));
            o.addProperty("goods_name", Store.str(g, "goods_name"));
            o.addProperty("image", req.url(Store.str(g, "default_image")));
            o.addProperty("good_guig", goodGuig(store, g));
            o.addProperty("brand", storeName(store, Store.str(g, "store_id")));
            o.addProperty("market_price", g.get("market_price").getAsFloat());
            o.addProperty("price", g.get("price").getAsFloat());
            o.addProperty("goods_price", g.get("price").getAsFloat());
            o.addProperty("quantity", line.get("quantity").getAsInt());
            o.addProperty("stock", g.get("stock").getAsInt());
            reply.add(o);
        }
        return Reply.json(reply);
    }

    /** Sets the quantity of the user's cart line rec_id to goods_number: CodeContent, 306 = done. */
    private Reply updateCart(ApiRequest req, Store store) {
        JsonObject line = cartLine(store, req.uid(), req.require("rec_id"));
        if (line == null) {
            return code(404, "购物车中没有此服务");
        }
        int number = req.intParam("goods_number", 0);
        if (number < 1) {
            return code(CODE_REFUSED, "购买数量不正确");
        }
        JsonObject g = store.find("postnatal_services", "goods_id", Store.str(line, "goods_id"));
        String refused = g == null ? "服务不存在" : stockRefusal(g, number);
        if (refused != null) {
            return code(CODE_REFUSED, refused);
        }
        line.addProperty("quantity", number);
        return code(CODE_UPDATED, "修改成功");
    }

    /** Takes the line rec_id out of the user's cart: CodeContent, 308 = done. */
    private Reply deleteCart(ApiRequest req, Store store) {
        JsonObject line = cartLine(store, req.uid(), req.require("rec_id"));
        if (line == null) {
            return code(404, "购物车中没有此服务");
        }
        cart(store, req.uid()).remove(line);
        return code(CODE_DELETED, "成功移除商品");
    }

    /** The checkout's choices (FormData); the same for every store. */
    private Reply getFormData(ApiRequest req, Store store) {
        String storeId = req.param("store_id");
        if (!ApiRequest.isEmpty(storeId) && store.find("service_stores", "store_id", storeId) == null) {
            throw new ApiException(404, "商家不存在");
        }
        return Reply.json(section(store, "form").deepCopy());
    }

    /**
     * Orders the services of cart ("store:goods:qty|..."), one order per store, for the logged-in
     * user: reach_time (a slot of the form, when the shipment needs one), remark, shipping_id,
     * shipping_name, payment (payment_id). CreateOrderResult: errno 0 with order_sn (the first),
     * order_amount (all of them, with the area's shipping fee below its limit) and success_order
     * [sn]; errno 1 with fail_goods when a service has too little stock left (nothing ordered);
     * errno 2 with message for a refused order.
     */
    private Reply createOrder(ApiRequest req, Store store) {
        JsonObject user = UserActions.loggedIn(req, store);
        String uid = req.uid();
        JsonObject form = section(store, "form");
        JsonObject shipment = Store.find(form.getAsJsonArray("shipment"), "id", req.param("shipping_id"));
        if (shipment == null) {
            return OrderActions.refused("请选择配送方式");
        }
        String need = Store.str(shipment, "need_delivery_time");
        boolean delivered = "1".equals(need) || "".equals(need);
        if ("1".equals(need) && !contains(form.getAsJsonArray("reachtime"), req.param("reach_time"))) {
            return OrderActions.refused("请选择配送时间");
        }
        if (Store.find(form.getAsJsonArray("payment"), "payment_id", req.param("payment")) == null) {
            return OrderActions.refused("请选择支付方式");
        }
        JsonElement info = user.get("delivery_info");
        if (info == null || !info.isJsonObject() || ApiRequest.isEmpty(Store.str(info.getAsJsonObject(), "address"))) {
            return OrderActions.refused("请填写收货地址");
        }

        // the services and their numbers, by store
        Map<String, List<JsonObject>> byStore = new LinkedHashMap<>();
        Map<String, Integer> numbers = new LinkedHashMap<>();
        for (String item : req.require("cart").split("\\|")) {
            String[] parts = item.split(":");
            if (parts.length != 3) {
                throw new ApiException("参数 cart 格式应为 商家:服务:数量 : " + item);
            }
            JsonObject g = store.find("postnatal_services", "goods_id", parts[1]);
            int number;
            try {
                number = Integer.parseInt(parts[2]);
            } catch (NumberFormatException e) {
                number = 0;
            }
            if (g == null || number < 1) {
                return OrderActions.refused("购物车中的服务有误");
            }
            String storeId = Store.str(g, "store_id");
            if (!byStore.containsKey(storeId)) {
                byStore.put(storeId, new ArrayList<JsonObject>());
            }
            if (!numbers.containsKey(parts[1])) {
                byStore.get(storeId).add(g);
                numbers.put(parts[1], 0);
            }
            numbers.put(parts[1], numbers.get(parts[1]) + number);
        }
        JsonArray failGoods = new JsonArray();
        BigDecimal goodsAmount = BigDecimal.ZERO;
        for (Map.Entry<String, Integer> e : numbers.entrySet()) {
            JsonObject g = store.find("postnatal_services", "goods_id", e.getKey());
            if (e.getValue() > g.get("stock").getAsInt()) {
                JsonObject f = new JsonObject();
                f.addProperty("goods_id", Store.str(g, "goods_id"));
                f.addProperty("goods_name", Store.str(g, "goods_name"));
                failGoods.add(f);
            }
            goodsAmount = goodsAmount.add(new BigDecimal(Store.str(g, "price")).multiply(BigDecimal.valueOf(e.getValue())));
        }
        if (failGoods.size() > 0) {
            return Reply.fields("errno", OrderActions.ERRNO_STOCK, "fail_goods", failGoods);
        }
        BigDecimal fee = delivered ? OrderActions.shippingFee(store, req.areaId(), goodsAmount) : BigDecimal.ZERO;

        // one order per store, taken from stock and from the cart, kept as the user's reservations
        JsonArray reservations = store.list("reservations", uid);
        JsonObject address = info.getAsJsonObject();
        long now = System.currentTimeMillis() / 1000L;
        JsonArray sns = new JsonArray();
        for (List<JsonObject> goods : byStore.values()) {
            String sn = ServiceActions.reservationSn(store);
            sns.add(sn);
            for (JsonObject g : goods) {
                int number = numbers.get(Store.str(g, "goods_id"));
                g.addProperty("stock", g.get("stock").getAsInt() - number);
                JsonObject r = new JsonObject();
                r.addProperty("reservation_sn", sn);
                r.addProperty("type", "goods");
                r.addProperty("service_id", g.get("goods_id").getAsInt());
                r.addProperty("name", Store.str(g, "goods_name"));
                r.addProperty("quantity", number);
                r.addProperty("add_time", now);
                r.addProperty("reservation_amount", g.get("price").getAsFloat() * number);
                r.addProperty("finish_status", 0);
                r.addProperty("cate_name", ServiceActions.categoryName(store, Store.str(g, "cate_id")));
                r.addProperty("consignee", Store.str(address, "consignee"));
                r.addProperty("phone", Store.str(address, "mobile"));
                r.addProperty("address", Store.str(address, "address"));
                r.addProperty("user_remark", req.param("remark"));
                r.addProperty("reach_time", delivered ? req.param("reach_time") : "");
                r.addProperty("shipping_name", Store.str(shipment, "name"));
                r.addProperty("payment_id", req.param("payment"));
                reservations.add(r);
            }
        }
        for (Iterator<JsonElement> it = cart(store, uid).iterator(); it.hasNext();) {
            if (numbers.containsKey(Store.str(it.next().getAsJsonObject(), "goods_id"))) {
                it.remove();
            }
        }
        return Reply.fields("errno", OrderActions.ERRNO_OK, "order_sn", sns.get(0).getAsString(),
                "order_amount", goodsAmount.add(fee).setScale(2, RoundingMode.HALF_UP).toPlainString(),
                "success_order", sns);
    }

    // ----- helpers -----

    private static JsonObject section(Store store, String name) {
        return store.object("postpartum").getAsJsonObject(name);
    }

    /** a store as MerchantList / MerchantInfo read it */
    private static JsonObject storeInfo(ApiRequest req, Store store, String storeId) {
        JsonObject o = new JsonObject();
        o.addProperty("store_id", storeId);
        o.addProperty("store_name", storeName(store, storeId));
        JsonObject extra = section(store, "stores").getAsJsonObject(storeId);
        for (String key : new String[] {"contact", "tel", "address", "short_desc"}) {
            o.addProperty(key, extra == null ? null : Store.str(extra, key));
        }
        o.addProperty("image_url", extra == null ? null : req.url(Store.str(extra, "image_url")));
        return o;
    }

    /** a service as a store's list and the detail read it (Product) */
    private static JsonObject product(ApiRequest req, Store store, JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("goods_id", Store.str(g, "goods_id"));
        o.addProperty("goods_name", Store.str(g, "goods_name"));
        o.addProperty("store_id", Store.str(g, "store_id"));
        o.addProperty("price", new BigDecimal(Store.str(g, "price")).setScale(2, RoundingMode.HALF_UP).toPlainString());
        o.addProperty("market_price", g.get("market_price").getAsFloat());
        o.addProperty("stock", Store.str(g, "stock"));
        o.addProperty("brand", storeName(store, Store.str(g, "store_id")));
        o.addProperty("good_guig", goodGuig(store, g));
        o.addProperty("default_image", req.url(Store.str(g, "default_image")));
        return o;
    }

    private static String storeName(Store store, String storeId) {
        JsonObject s = store.find("service_stores", "store_id", storeId);
        return s == null ? null : Store.str(s, "store_name");
    }

    private static String goodGuig(Store store, JsonObject g) {
        JsonObject extra = section(store, "goods").getAsJsonObject(Store.str(g, "goods_id"));
        return extra == null ? null : Store.str(extra, "good_guig");
    }

    /** the categories of a store's services, in the order of service_categories: [{cate_id, cate_name}] */
    private static JsonArray categoriesOf(Store store, String storeId) {
        JsonArray list = new JsonArray();
        for (JsonElement c : store.array("service_categories")) {
            String cateId = Store.str(c.getAsJsonObject(), "cat_id");
            for (JsonElement e : store.array("postnatal_services")) {
                JsonObject g = e.getAsJsonObject();
                if (cateId.equals(Store.str(g, "cate_id")) && storeId != null && storeId.equals(Store.str(g, "store_id"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("cate_id", cateId);
                    o.addProperty("cate_name", Store.str(c.getAsJsonObject(), "cat_name"));
                    list.add(o);
                    break;
                }
            }
        }
        return list;
    }

    /** whether the store serves the city of the site areaId (any store when no site is sent) */
    private static boolean inArea(Store store, String storeId, String areaId) {
        JsonObject extra = section(store, "stores").getAsJsonObject(storeId);
        if (extra == null) {
            return false;
        }
        if (ApiRequest.isEmpty(areaId)) {
            return true;
        }
        JsonObject city = RegionActions.findCity(store, areaId);
        return city != null && Store.str(city, "id").equals(Store.str(extra, "city_id"));
    }

    /** null when the service has this many left, else why not */
    private static String stockRefusal(JsonObject g, int number) {
        int stock = g.get("stock").getAsInt();
        if (number <= stock) {
            return null;
        }
        return stock <= 0 ? "库存不足" : "库存不足，最多可购买" + stock + "件";
    }

    /** the cart lines of a user, created empty */
    private static JsonArray cart(Store store, String uid) {
        return store.list("store_carts", uid);
    }

    /** the logged-in user's cart line rec_id, or null */
    private static JsonObject cartLine(Store store, String uid, String recId) {
        return UserActions.findUser(store, uid) == null ? null : Store.find(cart(store, uid), "rec_id", recId);
    }

    private static boolean contains(JsonArray list, String value) {
        if (list != null && value != null) {
            for (JsonElement e : list) {
                if (value.equals(e.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** CodeContent {code, content} */
    private static Reply code(int code, String content) {
        return Reply.fields("code", code, "content", content);
    }
}
