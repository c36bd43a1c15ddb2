/*
 * Builds the request parameters for four remote actions of the nurse service (nurse list, nurse
 * info, reservation order and favorite) and posts each one through the given MyVolley, with the
 * reply going to the caller's DataResponse. Every method follows the same path: it picks an action
 * name and adds a RequestParam only for each argument that is set. It then wraps the list in a
 * SignHttpURLHelper and passes that helper's post body to doPostRequest against
 * SignHttpURLHelper.API. All four methods are static, keep no state between calls and return
 * nothing, so the result arrives only through the callback.
 */
package com.garvalin.maternalaid.nursesrv.service;

import com.garvalin.maternalaid.bean.RequestParam;
import com.garvalin.maternalaid.net.MyVolley;
import com.garvalin.maternalaid.net.SignHttpURLHelper;
import com.garvalin.maternalaid.service.DataResponse;

import java.util.ArrayList;
import java.util.List;

public class DataService {


    /**
     * A null string or a serviesclass of zero or below leaves that parameter out of the request
     * instead of sending it empty. For example, (null, 2, null, "1", "10") sends only
     * serviesclass=2, page=1 and page_size=10.
     */
    public static final void getNurseList(String store_id, int serviesclass, String wage, String page,
                                          String page_size, MyVolley volley, DataResponse dataResponse) {
        String action = "mm.getList";

        List<RequestParam> li = new ArrayList<RequestParam>();

        if (null != store_id) {
            li.add(new RequestParam("store_id", store_id));
        }

        if (serviesclass > 0) {
            li.add(new RequestParam("serviesclass", Integer.toString(serviesclass)));
        }

        if (null != wage) {
            li.add(new RequestParam("wage", wage));
        }

        if (null != page) {
            li.add(new RequestParam("page", page));
        }

        if (null != page_size) {
            li.add(new RequestParam("page_size", page_size));
        }

        SignHttpURLHelper homeReq = new SignHttpURLHelper(action, 1, li);
        // The method returns nothing, so the caller sees the outcome only through dataResponse.
        volley.doPostRequest(SignHttpURLHelper.API, homeReq.getPost(), dataResponse);
    }

    /**
     * Sends at most one parameter. A null uid posts the action with an empty parameter list.
     */
    public static final void getNurseInfo(String uid,
                                           MyVolley volley, DataResponse dataResponse) {
        String action = "mm.getInfo";

        List<RequestParam> li = new ArrayList<RequestParam>();

        if (null != uid) {
            li.add(new RequestParam("uid", uid));
        }

        SignHttpURLHelper homeReq = new SignHttpURLHelper(action, 1, li);
        volley.doPostRequest(SignHttpURLHelper.API, homeReq.getPost(), dataResponse);
    }

    /**
     * Parameters are appended in this order: reservationTime, consignee, userName, phone, address,
     * specId, source, userRemark, type. This differs from the argument order, because consignee
     * comes before userName.
     */
    public static final void createReserveOrder(String reservationTime,
                                                String userName, String consignee, String phone, String address, String specId,
                                                String userRemark, String type,
                                                MyVolley volley, DataResponse dataResponse) {
        String action = "Reservation.createOrder";

        List<RequestParam> li = new ArrayList<RequestParam>();

        if (null != reservationTime) {
            li.add(new RequestParam("reservationTime", reservationTime));
        }
        if (null != consignee) {
            li.add(new RequestParam("consignee", consignee));
        }
        if (null != userName) {
            li.add(new RequestParam("userName", userName));
        }
        if (null != phone) {
            li.add(new RequestParam("phone", phone));
        }
        if (null != address) {
            li.add(new RequestParam("address", address));
        }
        if (null != specId) {
            li.add(new RequestParam("specId", specId));
        }
        // Added unconditionally, so a call with every optional argument null still sends this one
        // parameter.
        li.add(new RequestParam("source", "android"));

        if (null != userRemark) {
            li.add(new RequestParam("userRemark", userRemark));
        }
        if (null != type) {
            li.add(new RequestParam("type", type));
        }

        SignHttpURLHelper createOrderReq = new SignHttpURLHelper(action, 1, li);
        volley.doPostRequest(SignHttpURLHelper.API, createOrderReq.getPost(), dataResponse);
    }

    /**
     * Builds the same single uid parameter as getNurseInfo but under a different action name.
     */
    public static final void addFavorite(String uid, MyVolley volley, DataResponse dataResponse) {
        String action = "User.addFavorite";

        List<RequestParam> li = new ArrayList<RequestParam>();

        if (null != uid) {
            li.add(new RequestParam("uid", uid));
        }

        SignHttpURLHelper createOrderReq = new SignHttpURLHelper(action, 1, li);
        volley.doPostRequest(SignHttpURLHelper.API, createOrderReq.getPost(), dataResponse);
    }
}
