package com.garvalin.maternalaid.orders;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.bean.RegionSite;
import com.garvalin.maternalaid.bean.RequestParam;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.fragment.TabVpFragment;
import com.garvalin.maternalaid.net.SignHttpURLHelper;
import com.garvalin.maternalaid.support.Ui;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Shared steps of the order and favourite tests: a logged-in user, what it booked, ordered and kept, the tabs' lists. */
final class Orders {

    private Orders() {
    }

    static void site() {
        RegionSite site = new RegionSite();
        site.id = "1001";
        site.name = "光谷站";
        AIDApplication.getInstance().setRegionSite(site);
    }

    /** the seeded user (uid "1", with a delivery address) logged in, as LoginActivity keeps it */
    static void login() {
        site();
        User user = new User();
        user.uid = "1";
        user.user_name = "13800000001";
        user.area_id = "1001";
        AIDApplication.getInstance().setUser(user);
    }

    /** a newly registered user, logged in */
    static void newUser() {
        site();
        String mobile = "136" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
        call("User.register", "mobile", mobile, "username", mobile, "password", "123456", "area_id", "1001");
        User user = new Gson().fromJson(call("User.login", "username", mobile, "password", "123456"), User.class);
        AIDApplication.getInstance().setUser(user);
    }

    /** one request as the app signs it (as the logged-in user); the reply */
    static JsonElement call(String action, String... keyValues) {
        List<RequestParam> params = new ArrayList<RequestParam>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.add(new RequestParam(keyValues[i], keyValues[i + 1]));
        }
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : new SignHttpURLHelper(action, 1, params).getPost().entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection http = (HttpURLConnection) new URL(SignHttpURLHelper.API).openConnection();
            http.setDoOutput(true);
            http.getOutputStream().write(body.toString().getBytes("UTF-8"));
            try (Reader in = new InputStreamReader(http.getInputStream(), "UTF-8")) {
                return JsonParser.parseReader(in);
            }
        } catch (Exception e) {
            throw new AssertionError(action + ": " + e, e);
        }
    }

    /** a booking of a service (type mm / goods / specialist) a year on; its reservation_sn */
    static String book(String type, String specId) {
        long inAYear = System.currentTimeMillis() / 1000L + 365L * 24 * 3600;
        return call("Reservation.createOrder", "type", type, "specId", specId, "reservationTime",
                Long.toString(inAYear), "consignee", "李小雨", "phone", "13800000001", "address", "光谷大道77号")
                .getAsJsonObject().get("content").getAsString();
    }

    /** an order of one of the goods from mall "1", paid online, fetched at the shop; its order_sn */
    static String mallOrder(String goodsId) {
        return call("Order.createOrder", "user_id", "1", "maincateid", "1", "shipping_id", "2", "payment", "3",
                "cart", "[{\"goods_id\":\"" + goodsId + "\",\"goods_number\":\"1\"}]").getAsJsonObject().get("order_sn").getAsString();
    }

    /** the list of a tab (mm, rycg, goods, specialist), once its first reply is shown */
    static ListView list(FragmentActivity screen, String type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            TabVpFragment tab = (TabVpFragment) f;
            if (type.equals(tab.getCategory_id()) && tab.getAbsListView() != null) {
                ListView list = (ListView) tab.getAbsListView();
                Ui.waitFor(() -> list.getAdapter() != null
                        && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
                return list;
            }
        }
        throw new AssertionError("no list shown for " + type);
    }

    /** the texts of the row at this data position, as the list shows it */
    static String row(ListView list, int position) {
        View v = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        return Ui.texts(v).toString();
    }

    /** the row's view as laid out in the list (the pull-to-refresh header is row 0) */
    static View shownRow(ListView list, int position) {
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }
}
