package com.garvalin.maternalaid.orders;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.garvalin.maternalaid.fragment.TabVpFragment;
import com.garvalin.maternalaid.support.Backend;
import com.garvalin.maternalaid.support.Ui;

/** Shared steps of the order and favourite tests: what the user booked and ordered, the tabs' lists. */
final class Orders {

    private Orders() {
    }

    /** a booking of a service (type mm / goods / specialist) a year on; its reservation_sn */
    static String book(String type, String specId) {
        long inAYear = System.currentTimeMillis() / 1000L + 365L * 24 * 3600;
        return Backend.json("Reservation.createOrder", "type", type, "specId", specId, "reservationTime",
                Long.toString(inAYear), "consignee", "李小雨", "phone", "13800000001", "address", "光谷大道77号")
                .getAsJsonObject().get("content").getAsString();
    }

    /** an order of one of the goods from mall "1", paid online, fetched at the shop; its order_sn */
    static String mallOrder(String goodsId) {
        return Backend.json("Order.createOrder", "user_id", "1", "maincateid", "1", "shipping_id", "2", "payment", "3",
                "cart", "[{\"goods_id\":\"" + goodsId + "\",\"goods_number\":\"1\"}]").getAsJsonObject().get("order_sn").getAsString();
    }

    /** the list of a tab (mm, rycg, goods, specialist), once its first reply is shown */
    static ListView list(FragmentActivity screen, String type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            TabVpFragment tab = (TabVpFragment) f;
            if (type.equals(tab.getCategory_id()) && tab.getAbsListView() != null) {
                ListView list = (ListView) tab.getAbsListView();
                Ui.waitFor(() -> list.getAdapter() != null && Ui.rows(list) > 0);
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
