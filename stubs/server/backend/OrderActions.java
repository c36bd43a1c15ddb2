// Stand-in for the app's backend: the mall's cart changes, checkout form, order creation and the
// online-payment account of the backend replacement.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Seed sections:
 * <ul>
 * <li>"order_forms": {main cat_id: {payment [{id, name, code}] (id "3" = online payment),
 * shipment [{id, name, need_delivery_time ("1" = a delivery time is chosen and the shipping fee
 * rule applies)}], reachtime ["HH:MM-HH:MM"], is_fast (1 = delivered the same day)}};</li>
 * <li>"alipay": {partner_id, seller_id}: the shop's online-payment account; its RSA key pair is
 * made at the first System.alipay and kept there.</li>
 * </ul>
 * Reads and changes MallActions' "carts" {uid: [{rec_id, goods_id, maincateid, count}]} and the
 * goods' stock (goods_number). Keeps "orders" {uid: [order]}, an order being what the order list
 * reads (NewOrder: order_id, order_big_sn, add_time s, order_amount, payment_id, order_status 0,
 * pay_status 0, shipping_fee, goods_list [OrderGoods with relative images]) plus maincateid,
 * order_sn, reach_time, remark, shipping_id, shipping_name, consignee, mobile, address. The
 * shipping fee and the limit above which it is waived are the request's area's (System.getConfig).
 */
public class OrderActions implements ActionArea {

    /** CreateOrderResult's errno: ordered, short of stock, refused */
    static final int ERRNO_OK = 0;
    static final int ERRNO_STOCK = 1;
    static final int ERRNO_REFUSED = 2;

    @Override
    public void register(ActionRegistry registry) {
        registry.add("Cart.update", this::cartUpdate);
        registry.add("Cart.delete", this::cartDelete);
        registry.add("Order.getFormData", this::getFormData);
        registry.add("Order.createOrder", this::createOrder);
        registry.add("System.alipay", this::alipay);
    }

    /** Sets a cart line's quantity (goods_number, the new total): CodeContent, 306 = done. */
    private Reply cartUpdate(ApiRequest req, Store store) {
        if (UserActions.findUser(store, req.uid()) == null) {
            return Reply.message(307, "请先登录");
        }
        JsonObject line = cartLine(store, req.uid(), req.require("rec_id"));
        if (line == null) {
            return Reply.message(307, "购物车中没有此商品");
        }
        int number = req.intParam("goods_number", 0);
        if (number < 1) {
            return Reply.message(307, "购买数量不正确");
        }
        JsonObject g = MallActions.findGoods(store, Store.str(line, "goods_id"));
        int stock = g == null ? 0 : g.get("goods_number").getAsInt();
        if (number > stock) {
            return Reply.message(307, "库存不足，最多可购买" + stock + "件");
        }
        line.addProperty("count", number);
        return Reply.message(306, "更新成功");
    }

    /** Removes a cart line: CodeContent, 308 = removed. */
    private Reply cartDelete(ApiRequest req, Store store) {
        if (UserActions.findUser(store, req.uid()) == null) {
            return Reply.message(309, "请先登录");
        }
        JsonObject line = cartLine(store, req.uid(), req.require("rec_id"));
        if (line == null) {
            return Reply.message(309, "购物车中没有此商品");
        }
        MallActions.cart(store, req.uid()).remove(line);
        return Reply.message(308, "成功移除商品");
    }

    /** The checkout choices of a mall (FormData), with the user's delivery address. */
    private Reply getFormData(ApiRequest req, Store store) {
        JsonObject form = orderForm(store, req.require("maincateid"));
        JsonObject reply = form.deepCopy();
        JsonObject info = deliveryInfo(UserActions.findUser(store, req.uid()));
        reply.addProperty("address", info == null ? "" : Store.str(info, "address"));
        return Reply.json(reply);
    }

    /**
     * Orders the goods of cart ([{goods_id, goods_number}]) from the mall maincateid for user_id:
     * CreateOrderResult, errno 0 with order_sn and order_amount (goods + the shipping fee below the
     * limit), 1 with fail_goods when stock is short, 2 with message when refused. The ordered
     * goods leave the user's cart and their stock.
     */
    private Reply createOrder(ApiRequest req, Store store) {
        String uid = req.uid();
        JsonObject user = UserActions.findUser(store, uid);
        if (user == null || !uid.equals(req.param("user_id"))) {
            return refused("请先登录");
        }
        String mainId = req.require("maincateid");
        JsonObject form = orderForm(store, mainId);
        List<JsonObject> goods = new ArrayList<>();
        List<Integer> numbers = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(req.require("cart")).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                JsonObject g = MallActions.findGoods(store, Store.str(item, "goods_id"));
                int number = Integer.parseInt(Store.str(item, "goods_number"));
                if (g == null || number < 1 || !mainId.equals(MallActions.mainCategory(store, Store.str(g, "cat_id")))) {
                    return refused("商品不存在");
                }
                goods.add(g);
                numbers.add(number);
            }
        } catch (RuntimeException e) {
            return refused("购物车格式不正确");
        }
        if (goods.isEmpty()) {
            return refused("不可提交空订单");
        }
        JsonObject shipment = Store.find(form.getAsJsonArray("shipment"), "id", req.param("shipping_id"));
        if (shipment == null) {
            return refused("请选择配送方式");
        }
        boolean delivered = "1".equals(Store.str(shipment, "need_delivery_time"));
        String reachTime = req.param("reach_time");
        if (delivered && !isReachTime(form, reachTime)) {
            return refused("请选择配送时间");
        }
        JsonObject payment = Store.find(form.getAsJsonArray("payment"), "id", req.param("payment"));
        if (payment == null) {
            return refused("请选择支付方式");
        }
        JsonObject info = deliveryInfo(user);
        if (info == null || ApiRequest.isEmpty(Store.str(info, "address"))) {
            return refused("请填写收货地址");
        }

        JsonArray failGoods = new JsonArray();
        BigDecimal goodsAmount = BigDecimal.ZERO;
        for (int i = 0; i < goods.size(); i++) {
            JsonObject g = goods.get(i);
            int number = numbers.get(i);
            if (number > g.get("goods_number").getAsInt()) {
                JsonObject f = new JsonObject();
                f.addProperty("goods_id", Store.str(g, "goods_id"));
                f.addProperty("goods_name", Store.str(g, "goods_name"));
                f.addProperty("goods_number", Store.str(g, "goods_number"));
                failGoods.add(f);
            }
            goodsAmount = goodsAmount.add(new BigDecimal(Store.str(g, "shop_price")).multiply(BigDecimal.valueOf(number)));
        }
        if (failGoods.size() > 0) {
            return Reply.fields("errno", ERRNO_STOCK, "message", "库存不足", "fail_goods", failGoods);
        }
        BigDecimal shippingFee = delivered ? shippingFee(store, req.areaId(), goodsAmount) : BigDecimal.ZERO;
        BigDecimal amount = goodsAmount.add(shippingFee).setScale(2, RoundingMode.HALF_UP);

        // the order, taken from stock and from the cart
        int orderId = store.nextId("orders", "order_id");
        String sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", orderId);
        JsonArray goodsList = new JsonArray();
        Set<String> ordered = new HashSet<>();
        for (int i = 0; i < goods.size(); i++) {
            JsonObject g = goods.get(i);
            int number = numbers.get(i);
            g.addProperty("goods_number", g.get("goods_number").getAsInt() - number);
            ordered.add(Store.str(g, "goods_id"));
            JsonObject og = new JsonObject();
            og.addProperty("goods_id", Store.str(g, "goods_id"));
            og.addProperty("goods_name", Store.str(g, "goods_name"));
            og.addProperty("goods_sn", Store.str(g, "barcode"));
            og.addProperty("market_price", g.get("market_price").getAsFloat());
            og.addProperty("goods_price", Float.parseFloat(Store.str(g, "shop_price")));
            og.addProperty("goods_number", number);
            og.addProperty("goods_thumb", Store.str(g, "goods_img"));
            og.addProperty("goods_img", Store.str(g, "goods_img"));
            goodsList.add(og);
        }
        for (Iterator<JsonElement> it = MallActions.cart(store, uid).iterator(); it.hasNext();) {
            JsonObject line = it.next().getAsJsonObject();
            if (mainId.equals(Store.str(line, "maincateid")) && ordered.contains(Store.str(line, "goods_id"))) {
                it.remove();
            }
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_id", Integer.toString(orderId));
        order.addProperty("order_sn", sn);
        order.addProperty("order_big_sn", sn);
        order.addProperty("maincateid", mainId);
        order.addProperty("add_time", System.currentTimeMillis() / 1000L);
        order.addProperty("order_amount", amount.floatValue());
        order.addProperty("shipping_fee", shippingFee.floatValue());
        order.addProperty("payment_id", Integer.parseInt(Store.str(payment, "id")));
        order.addProperty("order_status", 0);
        order.addProperty("pay_status", 0);
        order.addProperty("shipping_id", Store.str(shipment, "id"));
        order.addProperty("shipping_name", Store.str(shipment, "name"));
        order.addProperty("reach_time", delivered ? reachTime : "");
        order.addProperty("remark", req.param("remark") == null ? "" : req.param("remark"));
        order.addProperty("consignee", Store.str(info, "consignee"));
        order.addProperty("mobile", Store.str(info, "mobile"));
        order.addProperty("address", Store.str(info, "address"));
        order.add("goods_list", goodsList);
        store.list("orders", uid).add(order);

        return Reply.fields("errno", ERRNO_OK, "order_id", Integer.toString(orderId), "order_sn", sn,
                "order_amount", amount.toPlainString());
    }

    /**
     * The shop's online-payment account for signing an order: {content: Base64 of the account's
     * JSON (AlipayAccount: partner_id, seller_id, pkcs8_private_key, rsa_public_key)}, XOR-encoded
     * with the app's key (none: EncDecryptXor leaves the bytes as they are).
     */
    private Reply alipay(ApiRequest req, Store store) throws NoSuchAlgorithmException {
        JsonObject account = store.object("alipay");
        if (!account.has("pkcs8_private_key")) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            account.addProperty("pkcs8_private_key", Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
            account.addProperty("rsa_public_key", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        }
        return Reply.fields("code", 0,
                "content", Base64.getEncoder().encodeToString(account.toString().getBytes(StandardCharsets.UTF_8)));
    }

    // ----- helpers -----

    private static JsonObject orderForm(Store store, String mainId) {
        JsonElement form = store.object("order_forms").get(mainId);
        if (form == null || !form.isJsonObject()) {
            throw new ApiException("商城不存在: " + mainId);
        }
        return form.getAsJsonObject();
    }

    /** the user's cart line rec_id, or null */
    private static JsonObject cartLine(Store store, String uid, String recId) {
        return Store.find(MallActions.cart(store, uid), "rec_id", recId);
    }

    /** "Y-m-d HH:MM-HH:MM": a day and one of the form's time slots */
    private static boolean isReachTime(JsonObject form, String reachTime) {
        if (reachTime == null || !reachTime.matches("\\d{4}-\\d{2}-\\d{2} .+")) {
            return false;
        }
        String slot = reachTime.substring(11);
        for (JsonElement e : form.getAsJsonArray("reachtime")) {
            if (slot.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject deliveryInfo(JsonObject user) {
        JsonElement info = user == null ? null : user.get("delivery_info");
        return info == null || !info.isJsonObject() ? null : info.getAsJsonObject();
    }

    /**
     * The shipping fee of a delivery to the area (System.getConfig's shipping_fee): none from the
     * area's shipping_limit_amount up, none for an area without a home config.
     */
    static BigDecimal shippingFee(Store store, String areaId, BigDecimal goodsAmount) {
        JsonObject site = RegionActions.findSite(store, areaId);
        JsonElement e = site == null ? null : store.object("homes").get(Store.str(site, "home"));
        JsonObject home = e == null || !e.isJsonObject() ? null : e.getAsJsonObject();
        if (home == null || goodsAmount.compareTo(new BigDecimal(Store.str(home, "shipping_limit_amount"))) >= 0) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(Store.str(home, "shipping_fee"));
    }

    /** CreateOrderResult refused: errno 2 with the reason */
    static Reply refused(String message) {
        return Reply.fields("errno", ERRNO_REFUSED, "message", message);
    }
}
