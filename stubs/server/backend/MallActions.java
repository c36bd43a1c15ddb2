// Stand-in for the app's backend: the mall's browsing actions (categories, goods, search, reviews,
// favourites, adding to the cart) of the backend replacement.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Seed sections:
 * <ul>
 * <li>"mall_categories": [{cat_id, cat_name, parent_id ("0" for a main category), icon}], a tree by
 * parent_id; a main category (e.g. "1", the mall of the home bundle) is a goods' maincateid;</li>
 * <li>"goods": [{goods_id, cat_id, goods_name, brand_name, good_guig, shop_price, market_price,
 * is_promote, goods_number (stock), barcode, goods_img, gallery [paths], desc (HTML)}];</li>
 * <li>"mall_homes": {main cat_id: {ads, Importpreference, Dailyspecial: [IconLink]}};</li>
 * <li>"hot_words": [word];</li>
 * <li>"reviews": [{goods_id, user_name, rank, content, portrait, created_at (seconds)}], newest last.</li>
 * </ul>
 * State kept from requests: "carts" {uid: [{rec_id, goods_id, maincateid, count}]} (one line per
 * goods); mall goods in "favorites" (the list ServiceActions keeps) as {user_id, type "rycg",
 * item_id:int, add_time:long s}; new reviews in "reviews".
 */
public class MallActions implements ActionArea {

    static final String FAVORITE_GOODS = "rycg";
    private static final int SUGGESTIONS = 10;

    @Override
    public void register(ActionRegistry registry) {
        registry.add("System.getMypage", this::getMypage);
        registry.add("Category.getCategoryList", this::getCategoryList);
        registry.add("Product.getList", this::getList);
        registry.add("Product.search", this::search);
        registry.add("Product.getProductInfo", this::getProductInfo);
        registry.add("System.hotwords", this::hotwords);
        registry.add("User.getGoodsCommentList", this::getGoodsCommentList);
        registry.add("User.addGoodsComment", this::addGoodsComment);
        registry.add("User.addFavoriteGoods", this::addFavoriteGoods);
        registry.add("User.cancelFavoriteGoods", this::cancelFavoriteGoods);
        registry.add("Cart.add", this::cartAdd);
        registry.add("Cart.getList", this::cartGetList);
    }

    /** The mall home of a main category (MallHomeData): its ads and promotions, and its sub-categories as "cat". */
    private Reply getMypage(ApiRequest req, Store store) {
        String catId = req.require("cat_id");
        JsonObject reply = new JsonObject();
        JsonElement home = store.object("mall_homes").get(catId);
        if (home != null && home.isJsonObject()) {
            for (String section : new String[] {"ads", "Importpreference", "Dailyspecial"}) {
                JsonArray links = home.getAsJsonObject().getAsJsonArray(section);
                if (links != null) {
                    reply.add(section, req.absolute(links.deepCopy(), "image"));
                }
            }
        }
        reply.add("cat", categoryTree(req, store, catId, false));
        return Reply.json(reply);
    }

    /** The children of parent_id, each with its own children: [ProductCategory] */
    private Reply getCategoryList(ApiRequest req, Store store) {
        return Reply.json(categoryTree(req, store, req.require("parent_id"), true));
    }

    /**
     * A category's goods, its sub-categories' included, page by page: order 1 = price high to low,
     * 0 = low to high, none = the shop's own order.
     */
    private Reply getList(ApiRequest req, Store store) {
        String catId = req.param("category_id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (ApiRequest.isEmpty(catId) || store.isWithin("mall_categories", Store.str(g, "cat_id"), catId)) {
                found.add(g);
            }
        }
        int order = req.intParam("order", -1);
        if (order == 0 || order == 1) {
            Comparator<JsonObject> byPrice = Comparator.comparingDouble(g -> Double.parseDouble(Store.str(g, "shop_price")));
            found.sort(order == 1 ? byPrice.reversed() : byPrice);
        }
        JsonArray reply = new JsonArray();
        for (JsonObject g : req.page(found)) {
            reply.add(listItem(req, g));
        }
        return Reply.json(reply);
    }

    /**
     * Goods of the keyword (every word in the name or brand), within the main category of
     * category_id when one is given.
     */
    private Reply search(ApiRequest req, Store store) {
        String catId = req.param("category_id");
        String mainId = ApiRequest.isEmpty(catId) ? null : mainCategory(store, catId);
        String[] words = req.require("keyword").trim().toLowerCase(Locale.ROOT).split("\\s+");
        JsonArray reply = new JsonArray();
        for (JsonElement e : store.array("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (mainId != null && !store.isWithin("mall_categories", Store.str(g, "cat_id"), mainId)) {
                continue;
            }
            String text = (Store.str(g, "goods_name") + " " + Store.str(g, "brand_name")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (all) {
                reply.add(listItem(req, g));
            }
        }
        return Reply.json(reply);
    }

    /** One goods by product_id or barcode, with the user's collected flag; {} when there is none. */
    private Reply getProductInfo(ApiRequest req, Store store) {
        JsonObject g = findGoods(store, req.param("product_id"));
        String barcode = req.param("barcode");
        if (g == null && !ApiRequest.isEmpty(barcode)) {
            g = store.find("goods", "barcode", barcode);
        }
        if (g == null) {
            return Reply.json(new JsonObject());
        }
        String id = Store.str(g, "goods_id");
        JsonObject o = listItem(req, g);
        JsonArray gallery = new JsonArray();
        JsonArray paths = g.getAsJsonArray("gallery");
        for (JsonElement p : paths == null ? new JsonArray() : paths) {
            gallery.add(req.url(p.getAsString()));
        }
        o.add("gallery", gallery);
        o.addProperty("goods_desc_url", Store.str(g, "desc"));
        o.addProperty("share", "http://m.shop.example/detail.shtml?pid=" + id);
        o.addProperty("comment_count", Integer.toString(reviewsOf(store, id).size()));
        o.addProperty("collected", ServiceActions.favorite(store, req.uid(), FAVORITE_GOODS, id) == null ? 0 : 1);
        o.addProperty("maincateid", mainCategory(store, Store.str(g, "cat_id")));
        return Reply.json(o);
    }

    /** keyword "" = the hot words; otherwise up to ten hot words and goods names holding it */
    private Reply hotwords(ApiRequest req, Store store) {
        String keyword = req.param("keyword");
        JsonArray reply = new JsonArray();
        if (ApiRequest.isBlank(keyword)) {
            return Reply.json(store.array("hot_words"));
        }
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        Set<String> found = new LinkedHashSet<>();
        for (JsonElement e : store.array("hot_words")) {
            if (e.getAsString().toLowerCase(Locale.ROOT).contains(k)) {
                found.add(e.getAsString());
            }
        }
        for (JsonElement e : store.array("goods")) {
            String name = Store.str(e.getAsJsonObject(), "goods_name");
            if (name.toLowerCase(Locale.ROOT).contains(k)) {
                found.add(name);
            }
        }
        for (String s : found) {
            if (reply.size() < SUGGESTIONS) {
                reply.add(s);
            }
        }
        return Reply.json(reply);
    }

    /** A goods' reviews, newest first, page by page: [ReviewBean] */
    private Reply getGoodsCommentList(ApiRequest req, Store store) {
        String goodsId = req.require("goods_id");
        JsonObject g = findGoods(store, goodsId);
        List<JsonObject> reviews = reviewsOf(store, goodsId);
        Collections.reverse(reviews);
        JsonArray reply = new JsonArray();
        for (JsonObject review : req.page(reviews)) {
            JsonObject r = review.deepCopy();
            r.addProperty("goods_name", g == null ? "" : Store.str(g, "goods_name"));
            req.absolute(r, "portrait");
            reply.add(r);
        }
        return Reply.json(reply);
    }

    /**
     * A logged-in user reviews a goods of the mall or a postpartum service: "502" = done, the text in
     * message (the mall's ExeResult) and in content (the postpartum screen's CodeContent)
     */
    private Reply addGoodsComment(ApiRequest req, Store store) {
        JsonObject user = UserActions.loggedIn(req, store);
        String goodsId = req.require("goods_id");
        if (findGoods(store, goodsId) == null && store.find("postnatal_services", "goods_id", goodsId) == null) {
            return commentReply("404", "商品不存在");
        }
        String content = req.param("content");
        if (ApiRequest.isBlank(content)) {
            return commentReply("503", "评论内容不能为空");
        }
        int rank = Math.max(0, Math.min(5, req.intParam("rank", 5)));
        JsonObject r = new JsonObject();
        r.addProperty("goods_id", goodsId);
        String name = req.param("user_name");
        r.addProperty("user_name", ApiRequest.isEmpty(name) ? Store.str(user, "user_name") : name);
        r.addProperty("rank", rank);
        r.addProperty("content", content.trim());
        r.addProperty("portrait", Store.str(user, "portrait"));
        r.addProperty("created_at", Long.toString(System.currentTimeMillis() / 1000L));
        store.array("reviews").add(r);
        return commentReply("502", "评论成功");
    }

    private static Reply commentReply(String code, String text) {
        return Reply.fields("code", code, "message", text, "content", text);
    }

    /** ExeResult: "500" = collected */
    private Reply addFavoriteGoods(ApiRequest req, Store store) {
        UserActions.loggedIn(req, store);
        String goodsId = req.require("goods_id");
        if (findGoods(store, goodsId) == null) {
            return Reply.message("404", "商品不存在");
        }
        ServiceActions.keepFavorite(store, req.uid(), FAVORITE_GOODS, goodsId);
        return Reply.message("500", "收藏成功");
    }

    /** ExeResult: "501" = no longer collected */
    private Reply cancelFavoriteGoods(ApiRequest req, Store store) {
        UserActions.loggedIn(req, store);
        JsonObject f = ServiceActions.favorite(store, req.uid(), FAVORITE_GOODS, req.require("goods_id"));
        if (f == null) {
            return Reply.message("404", "未收藏此商品");
        }
        store.array("favorites").remove(f);
        return Reply.message("501", "取消收藏成功");
    }

    /**
     * Adds goods_number of a goods to the user's cart (one line per goods): CodeContent, 304 = added,
     * 311 = refused with msg.
     */
    private Reply cartAdd(ApiRequest req, Store store) {
        if (UserActions.findUser(store, req.uid()) == null) {
            return codeContent(311, "请先登录");
        }
        JsonObject g = findGoods(store, req.require("goods_id"));
        if (g == null) {
            return codeContent(311, "商品不存在");
        }
        int number = req.intParam("goods_number", 1);
        if (number < 1) {
            return codeContent(311, "购买数量不正确");
        }
        String goodsId = Store.str(g, "goods_id");
        String mainId = mainCategory(store, Store.str(g, "cat_id"));
        String asked = req.param("maincateid");
        if (!ApiRequest.isEmpty(asked) && !asked.equals(mainId)) {
            return codeContent(311, "商品不属于此商城");
        }
        JsonArray lines = cart(store, req.uid());
        JsonObject line = Store.find(lines, "goods_id", goodsId);
        int inCart = line == null ? 0 : line.get("count").getAsInt();
        int stock = g.get("goods_number").getAsInt();
        if (inCart + number > stock) {
            return codeContent(311, stock - inCart <= 0 ? "库存不足" : "库存不足，最多还能购买" + (stock - inCart) + "件");
        }
        if (line == null) {
            line = new JsonObject();
            line.addProperty("rec_id", Integer.toString(store.nextId("carts", "rec_id")));
            line.addProperty("goods_id", goodsId);
            line.addProperty("maincateid", mainId);
            line.addProperty("count", number);
            lines.add(line);
        } else {
            line.addProperty("count", inCart + number);
        }
        return codeContent(304, "加入购物车成功");
    }

    /** The user's cart lines of a main category: [CartGoods]; a guest's cart is empty. */
    private Reply cartGetList(ApiRequest req, Store store) {
        JsonArray reply = new JsonArray();
        if (UserActions.findUser(store, req.uid()) == null) {
            return Reply.json(reply);
        }
        String mainId = req.param("maincateid");
        for (JsonElement e : cart(store, req.uid())) {
            JsonObject line = e.getAsJsonObject();
            JsonObject g = findGoods(store, Store.str(line, "goods_id"));
            if (g == null || (!ApiRequest.isEmpty(mainId) && !mainId.equals(Store.str(line, "maincateid")))) {
                continue;
            }
            float price = Float.parseFloat(Store.str(g, "shop_price"));
            JsonObject o = new JsonObject();
            o.addProperty("rec_id", Store.str(line, "rec_id"));
            o.addProperty("goods_id", Store.str(g, "goods_id"));
            o.addProperty("goods_name", Store.str(g, "goods_name"));
            o.addProperty("market_price", g.get("market_price").getAsFloat());
            o.addProperty("shop_price", price);
            o.addProperty("goods_price", price);
            o.addProperty("is_promote", "1".equals(Store.str(g, "is_promote")) ? 1 : 0);
            o.addProperty("goods_number", g.get("goods_number").getAsInt());
            o.addProperty("goods_img", req.url(Store.str(g, "goods_img")));
            o.addProperty("good_guig", Store.str(g, "good_guig"));
            o.addProperty("brand_name", Store.str(g, "brand_name"));
            o.addProperty("count", line.get("count").getAsInt());
            reply.add(o);
        }
        return Reply.json(reply);
    }

    // ----- the store's mall data, for this area and the cart/order areas that grow from it -----

    /** the cart lines of a user, created empty */
    static JsonArray cart(Store store, String uid) {
        return store.list("carts", uid);
    }

    /** the seed goods with this id, or null */
    static JsonObject findGoods(Store store, String goodsId) {
        return store.find("goods", "goods_id", goodsId);
    }

    /** the main category (the top of the tree) a category belongs to */
    static String mainCategory(Store store, String catId) {
        String id = catId;
        JsonObject c = store.find("mall_categories", "cat_id", id);
        while (c != null && !"0".equals(Store.str(c, "parent_id"))) {
            id = Store.str(c, "parent_id");
            c = store.find("mall_categories", "cat_id", id);
        }
        return id;
    }

    private static JsonArray categoryTree(ApiRequest req, Store store, String parentId, boolean deep) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.array("mall_categories")) {
            JsonObject c = e.getAsJsonObject();
            if (parentId.equals(Store.str(c, "parent_id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("cat_id", Store.str(c, "cat_id"));
                o.addProperty("cat_name", Store.str(c, "cat_name"));
                o.addProperty("icon", req.url(Store.str(c, "icon")));
                o.add("children", deep ? categoryTree(req, store, Store.str(c, "cat_id"), true) : new JsonArray());
                list.add(o);
            }
        }
        return list;
    }

    /** a goods as the lists read it (Product) */
    static JsonObject listItem(ApiRequest req, JsonObject g) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"goods_id", "goods_name", "brand_name", "good_guig", "shop_price", "is_promote"}) {
            o.addProperty(key, Store.str(g, key));
        }
        o.addProperty("market_price", g.get("market_price").getAsFloat());
        o.addProperty("goods_number", Store.str(g, "goods_number"));
        o.addProperty("goods_img", req.url(Store.str(g, "goods_img")));
        return o;
    }

    /** the reviews of a goods (a mall goods or a postnatal service), oldest first */
    static List<JsonObject> reviewsOf(Store store, String goodsId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.array("reviews")) {
            if (goodsId.equals(Store.str(e.getAsJsonObject(), "goods_id"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** {code, msg}: the cart's CodeContent */
    private static Reply codeContent(int code, String msg) {
        return Reply.fields("code", code, "msg", msg);
    }
}
