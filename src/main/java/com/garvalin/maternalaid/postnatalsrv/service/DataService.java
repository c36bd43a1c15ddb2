/*
 * Sends product requests to the server. Each method collects only its non-null arguments as named
 * RequestParam pairs and wraps them with an action name in SignHttpURLHelper. It then posts the
 * result through the given MyVolley to SignHttpURLHelper.API. No method returns anything, so
 * results reach the caller only through the DataResponse callback.
 */
package com.garvalin.maternalaid.postnatalsrv.service;

import com.garvalin.maternalaid.bean.RequestParam;
import com.garvalin.maternalaid.net.MyVolley;
import com.garvalin.maternalaid.net.SignHttpURLHelper;
import com.garvalin.maternalaid.service.DataResponse;

import java.util.ArrayList;
import java.util.List;

public class DataService {

    /**
    * 获取商品列表
    * 
    * @param store_id 商店ID
    * @param cate_id 分类ID
    * @param page 页码
    * @param page_size 分页显示的大小
     * @param volley 向服务器发起请求对象
    * @param dataResponse 服务器返回对象
    */
    public static final void getGoodsList(final String store_id, final String cate_id, final String page,
            final String page_size, final MyVolley volley, final DataResponse dataResponse) {
        // The action string picks the server operation. The parameter list below supplies its
        // inputs.
        String action = "Goods.getList";
        List<RequestParam> li = new ArrayList<RequestParam>();
        // A null argument leaves its key out of the request entirely. An empty string is still
        // sent as a value.
        if (store_id != null) {
            li.add(new RequestParam("store_id", store_id));
        }
        // The category is sent under the key "category_id", not under the argument's own name.
        if (cate_id != null) {
            li.add(new RequestParam("category_id", cate_id));
        }
        if (page != null) {
            li.add(new RequestParam("page", page));
        }
        if (page_size != null) {
            li.add(new RequestParam("page_size", page_size));
        }
        // All three methods build the helper the same way. Only the action and the parameter list
        // differ.
        SignHttpURLHelper noticeListReq = new SignHttpURLHelper(action, 1, li);
        volley.doPostRequest(SignHttpURLHelper.API, noticeListReq.getPost(), dataResponse);
    }

    /**
    * 获取商品详情
    * 
    * @param goods_id 商品ID
    * @param dataResponse 服务器返回对象
    * @param volley 向服务器发起请求对象
    */
    public static final void getGoodsInfo(final String goods_id, final MyVolley volley,
            final DataResponse dataResponse) {
        String action = "Goods.getInfo";
        List<RequestParam> li = new ArrayList<RequestParam>();
        // With a null goods_id the request is still posted, just with an empty parameter list.
        if (goods_id != null) {
            li.add(new RequestParam("goods_id", goods_id));
        }
        SignHttpURLHelper noticeListReq = new SignHttpURLHelper(action, 1, li);
        volley.doPostRequest(SignHttpURLHelper.API, noticeListReq.getPost(), dataResponse);
    }

    /**
     * 添加商品到收藏夹
     * 
     * @param goods_id 商品ID
     * @param dataResponse 服务器返回对象
     * @param volley 向服务器发起请求对象
     */
    public static final void addFavorite(final String goods_id, final MyVolley volley,
            final DataResponse dataResponse) {
        // Same request shape as the two goods calls, but under the User action namespace.
        String action = "User.addFavorite";
        List<RequestParam> li = new ArrayList<>();
        if (goods_id != null) {
            li.add(new RequestParam("goods_id", goods_id));
        }
        SignHttpURLHelper createOrderReq = new SignHttpURLHelper(action, 1, li);
        volley.doPostRequest(SignHttpURLHelper.API, createOrderReq.getPost(), dataResponse);
    }
}
