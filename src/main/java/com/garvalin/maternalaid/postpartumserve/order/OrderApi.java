/*
 * Sends each request of the postpartum store flow: home page data, merchant lists, a merchant's
 * goods, goods detail, cart edits, checkout options and order creation. Every public method builds
 * a fresh parameter list with add and hands it to post together with its action name. post wraps
 * the list in a SignHttpURLHelper and posts the result to SignHttpURLHelper.API through the given
 * MyVolley, so the reply arrives asynchronously in the DataResponse. No state is kept between
 * calls.
 */
package com.garvalin.maternalaid.postpartumserve.order;

import com.garvalin.maternalaid.bean.RequestParam;
import com.garvalin.maternalaid.net.MyVolley;
import com.garvalin.maternalaid.net.SignHttpURLHelper;
import com.garvalin.maternalaid.service.DataResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 产后服务(商家)的请求: 首页、商家列表、商家商品、商品详情、购物车及下单。
 * 与其他请求一样只加入非null的参数, 签名后由MyVolley发出(项目标识1, 母婴服务), 结果回到DataResponse。
 */
public class OrderApi {

    /**
     * The action string selects the server method, and 1 is passed as the second SignHttpURLHelper
     * argument for every request in this class. Nothing is returned, because the outcome reaches
     * the caller only through dataResponse.
     */
    private static void post(String action, List<RequestParam> li, MyVolley volley, DataResponse dataResponse) {
        SignHttpURLHelper req = new SignHttpURLHelper(action, 1, li);
        volley.doPostRequest(SignHttpURLHelper.API, req.getPost(), dataResponse);
    }

    /**
     * Only null is skipped. An empty string is still sent as a parameter, so a caller who wants a
     * field left out must pass null rather than "".
     */
    private static void add(List<RequestParam> li, String key, String value) {
        if (value != null) {
            li.add(new RequestParam(key, value));
        }
    }

    /**
     * 产后服务首页: 广告、图片位及服务商品
     *
     * @param page    服务商品页码
     * @param cat_id  主分类id
     * @param area_id 区域id
     */
    public static void getHomeData(String page, String cat_id, String area_id, MyVolley volley,
                                   DataResponse dataResponse) {
        // All three arguments are optional here; for example, page "2" with null cat_id and
        // area_id sends only page.
        List<RequestParam> li = new ArrayList<RequestParam>();
        add(li, "page", page);
        add(li, "cat_id", cat_id);
        add(li, "area_id", area_id);
        post("Store.getMypage", li, volley, dataResponse);
    }

    /**
     * 分类下的商家列表
     */
    public static void getMerchantList(String cate_id, String area_id, String page, String page_size,
                                       MyVolley volley, DataResponse dataResponse) {
        List<RequestParam> li = new ArrayList<RequestParam>();
        add(li, "cate_id", cate_id);
        add(li, "area_id", area_id);
        add(li, "page", page);
        add(li, "page_size", page_size);
        post("Store.getList", li, volley, dataResponse);
    }

    /**
     * 商家信息及其某分类下的商品
     */
    public static void getStoreGoods(String store_id, String category_id, String page, String page_size,
                                     MyVolley volley, DataResponse dataResponse) {
        List<RequestParam> li = new ArrayList<RequestParam>();
        add(li, "store_id", store_id);
        add(li, "category_id", category_id);
        add(li, "page", page);
        add(li, "page_size", page_size);
        // With a null category_id the parameter is simply absent from the request.
        post("Store.getGoodsList", li, volley, dataResponse);
    }

    /**
     * 商品详情
     */
    public static void getGoodsDetail(String goods_id, String user_id, String area_id, MyVolley volley,
                                      DataResponse dataResponse) {
        List<RequestParam> li = new ArrayList<RequestParam>();
        add(li, "goods_id", goods_id);
        add(li, "user_id", user_id);
        add(li, "area_id", area_id);
        post("Store.getGoodsInfo", li, volley, dataResponse);
    }

    /**
     * 加入购物车
     *
     * @param spec_id      商品规格id
     * @param goods_number 数量
     */
    public static void addToCart(String user_id, String spec_id, String goods_number, MyVolley volley,
                                 DataResponse dataResponse) {
        List<RequestParam> li = new ArrayList<RequestParam>();
        add(li, "user_id", user_id);
        add(li, "spec_id", spec_id);
        // goods_number is forwarded as text without any check, so its format is whatever the
        // caller supplies.
        add(li, "goods_number", goods_number);
        post("Store.addCart", li, volley, dataResponse);
    }

    /**
     * 用户在某商家的购物车
     */
    public static void loadCart(String user_id, String store_id, MyVolley volley, DataResponse dataResponse) {
        List<RequestParam> li = new ArrayList<RequestParam>();
        add(li, "user_id", user_id);
        add(li, "store_id", store_id);
        post("Store.getCartList", li, volley, dataResponse);
    }

    /**
     * 修改购物车中商品的数量
     */
    public static void updateCartQuantity(String rec_id, String goods_number, DataResponse dataResponse,
                                          MyVolley volley) {
        // This method and removeCartGoods take dataResponse before volley, unlike the other
        // methods here, so callers must pass the arguments in this order.
        List<RequestParam> li = new ArrayList<RequestParam>();
        add(li, "rec_id", rec_id);
        add(li, "goods_number", goods_number);
        post("Store.updateCart", li, volley, dataResponse);
    }

    /**
     * 从购物车中移除商品
     */
    public static void removeCartGoods(String rec_id, DataResponse dataResponse, MyVolley volley) {
        List<RequestParam> li = new ArrayList<RequestParam>();
        // Only rec_id is sent; this request includes no user_id parameter.
        add(li, "rec_id", rec_id);
        post("Store.deleteCart", li, volley, dataResponse);
    }

    /**
     * 结算页的配送方式、配送时间及支付方式
     */
    public static void getFormData(String store_id, MyVolley volley, DataResponse dataResponse) {
        List<RequestParam> li = new ArrayList<RequestParam>();
        add(li, "store_id", store_id);
        post("Store.getFormData", li, volley, dataResponse);
    }

    /**
     * 提交订单
     *
     * @param cart       商家id:商品id:数量, 多个以"|"分隔
     * @param reach_time 配送时间段
     * @param payment    支付方式id
     */
    public static void createOrder(String user_id, String cart, String reach_time, String remark,
                                   String shipping_id, String shipping_name, String payment, MyVolley volley,
                                   DataResponse dataResponse) {
        List<RequestParam> li = new ArrayList<RequestParam>();
        add(li, "user_id", user_id);
        // cart packs every line into one string, for example "12:345:2|12:346:1" for two goods of
        // merchant 12 with quantities 2 and 1. It is forwarded unchanged.
        add(li, "cart", cart);
        add(li, "reach_time", reach_time);
        add(li, "remark", remark);
        add(li, "shipping_id", shipping_id);
        add(li, "shipping_name", shipping_name);
        add(li, "payment", payment);
        post("Store.createOrder", li, volley, dataResponse);
    }
}
