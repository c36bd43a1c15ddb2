/*
 * Builds and posts the three nurse-request calls: publishing a request, listing the current user's
 * requests and fetching one request's detail. Each method names an action string and gathers its
 * parameters as RequestParam pairs. It hands them to SignHttpURLHelper and posts the result to
 * SignHttpURLHelper.API through the given MyVolley. Replies are not parsed here; they go straight
 * to the caller's DataResponse. The methods are static and keep no state, so they may be called in
 * any order.
 */
package com.garvalin.maternalaid.nursesrv.api;

import com.garvalin.maternalaid.bean.RequestParam;
import com.garvalin.maternalaid.net.MyVolley;
import com.garvalin.maternalaid.net.SignHttpURLHelper;
import com.garvalin.maternalaid.service.DataResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 月嫂需求(发单)接口: 发布需求, 我的需求列表, 需求详情(含月嫂回复和推荐月嫂)
 */
public class NurseRequestApi {

    /**
     * 发布需求, 返回CodeContent, code为200时content为需求单号bill_sn
     *
     * @param orderType    月嫂星级 1..6
     * @param wageRange    月工资范围 "最低-最高"
     * @param nationPlace  籍贯, 可为null
     * @param ageRange     年龄范围 "起始-结束", 可为null
     * @param serviceDates 服务日期 "开始yyyyMMdd-结束yyyyMMdd"
     */
    public static final void sendRequest(int orderType, String wageRange, String nationPlace, String ageRange,
                                         String serviceDates, String address, String summary,
                                         MyVolley volley, DataResponse dataResponse) {
        String action = "mm.sendRequest";

        List<RequestParam> li = new ArrayList<RequestParam>();
        // The star level is always sent, as a decimal string: orderType 3 becomes "3". No range
        // check is done here.
        li.add(new RequestParam("serviesclass", Integer.toString(orderType)));
        // null的参数不发送
        if (null != wageRange) {
            li.add(new RequestParam("wage", wageRange));
        }
        if (null != nationPlace) {
            li.add(new RequestParam("nationplace", nationPlace));
        }
        if (null != ageRange) {
            li.add(new RequestParam("age", ageRange));
        }
        if (null != serviceDates) {
            li.add(new RequestParam("service_date", serviceDates));
        }
        if (null != address) {
            li.add(new RequestParam("address", address));
        }
        if (null != summary) {
            li.add(new RequestParam("summary", summary));
        }

        // The helper receives the parameters in the order they were added, and only the non-null
        // ones are present. getPost yields the body that doPostRequest sends.
        SignHttpURLHelper req = new SignHttpURLHelper(action, 1, li);
        volley.doPostRequest(SignHttpURLHelper.API, req.getPost(), dataResponse);
    }

    /**
     * 当前用户发布的需求, 返回List&lt;NurseRequest&gt;, 最新的在前
     */
    public static final void getRequests(MyVolley volley, DataResponse dataResponse) {
        String action = "mm.getRequestList";

        // A null parameter list is passed, so the action alone identifies this call.
        SignHttpURLHelper req = new SignHttpURLHelper(action, 1, null);
        volley.doPostRequest(SignHttpURLHelper.API, req.getPost(), dataResponse);
    }

    /**
     * 需求详情, 返回NurseRequestResult
     */
    public static final void fetchRequestDetail(String billSn, MyVolley volley, DataResponse dataResponse) {
        String action = "mm.getRequestInfo";

        List<RequestParam> li = new ArrayList<RequestParam>();
        // A null billSn leaves the list empty, and the request still goes out without bill_sn.
        if (null != billSn) {
            li.add(new RequestParam("bill_sn", billSn));
        }

        SignHttpURLHelper req = new SignHttpURLHelper(action, 1, li);
        volley.doPostRequest(SignHttpURLHelper.API, req.getPost(), dataResponse);
    }
}
