/*
 * Sends three signed POST requests to the shared API endpoint: the expert list, one expert's
 * details and adding an expert to favourites. Each method builds a RequestParam list from its
 * non-null arguments, wraps it in a SignHttpURLHelper with an action name, and passes the post
 * body to MyVolley with the caller's DataResponse. All results come back asynchronously through
 * that DataResponse, so the methods return nothing.
 */
package com.garvalin.maternalaid.expertsrv.service;

import com.garvalin.maternalaid.bean.RequestParam;
import com.garvalin.maternalaid.net.MyVolley;
import com.garvalin.maternalaid.net.SignHttpURLHelper;
import com.garvalin.maternalaid.service.DataResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Static request builders only; they keep no state between calls.
 */
public class DataService {
    /**
     * 专家列表
     *
     * @param store_id     医院id
     * @param cate_id      分类id
     * @param page         页码
     * @param page_size    每页个数
     * @param volley       volley对象
     * @param dataResponse 数据返回类
     */
    public static final void getSpecialList(String store_id, String cate_id, String page, String page_size, MyVolley volley, DataResponse dataResponse) {
        // The action name tells the server which operation to run.
        String action = "specialist.getList";
        List<RequestParam> li = new ArrayList<>();
        // Each null argument is left out of the request entirely, so getSpecialList(null, "3",
        // null, null, ...) sends only category_id=3.
        if (store_id != null) {
            li.add(new RequestParam("store_id", store_id));
        }
        if (cate_id != null) {
            // The parameter cate_id is sent under the server key category_id.
            li.add(new RequestParam("category_id", cate_id));
        }
        if (page != null) {
            li.add(new RequestParam("page", page));
        }
        if (page_size != null) {
            li.add(new RequestParam("page_size", page_size));
        }
        // The 1 is passed to every request this class builds.
        SignHttpURLHelper noticeListReq = new SignHttpURLHelper(action, 1, li);
        // Every action posts to the same SignHttpURLHelper.API endpoint; only the post body
        // differs.
        volley.doPostRequest(SignHttpURLHelper.API, noticeListReq.getPost(), dataResponse);
    }

    /**
     * 专家详细
     *
     * @param sid          专家详情id
     * @param volley       volley对象
     * @param dataResponse 数据返回类
     */
    public static final void getSpecialInfo(String sid, MyVolley volley, DataResponse dataResponse) {
        String action = "specialist.getInfo";
        List<RequestParam> li = new ArrayList<>();
        // A null sid sends the request with no parameters at all.
        if (sid != null) {
            li.add(new RequestParam("sid", sid));
        }

        SignHttpURLHelper noticeListReq = new SignHttpURLHelper(action, 1, li);
        volley.doPostRequest(SignHttpURLHelper.API, noticeListReq.getPost(), dataResponse);
    }

    /**
     * 用户收藏喜欢专家详情
     *
     * @param sid          专家详情id
     * @param volley       volley对象
     * @param dataResponse 数据返回类
     */
    public static final void addFavorite(String sid, MyVolley volley, DataResponse dataResponse) {
        String action = "User.addFavorite";
        List<RequestParam> li = new ArrayList<>();
        // As in getSpecialInfo, the sid is added only when it is not null.
        if (sid != null) {
            li.add(new RequestParam("sid", sid));
        }

        SignHttpURLHelper createOrderReq = new SignHttpURLHelper(action, 1, li);
        volley.doPostRequest(SignHttpURLHelper.API, createOrderReq.getPost(), dataResponse);
    }
}
