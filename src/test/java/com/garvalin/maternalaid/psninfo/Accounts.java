package com.garvalin.maternalaid.psninfo;

import android.view.View;
import android.widget.TextView;

import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.bean.RegionSite;
import com.garvalin.maternalaid.support.Backend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Account helpers for the psninfo tests: the chosen site, fresh server users, the texted codes. */
final class Accounts {

    private Accounts() {
    }

    /** the site chosen in AreaSelect, as the app keeps it */
    static RegionSite site(String id, String name, String district) {
        RegionSite site = new RegionSite();
        site.id = id;
        site.name = name;
        site.district_name = district;
        site.city_id = "420100";
        site.city_name = "武汉";
        return site;
    }

    static void chooseSite() {
        AIDApplication.getInstance().setRegionSite(site("1001", "光谷站", "洪山区"));
    }

    /** a user registered on the server (site 1001) with this password; returns its mobile */
    static String newUser(String password) {
        String phone = Backend.newPhone();
        int max = 0;
        for (JsonElement e : Backend.array("users")) {
            max = Math.max(max, Integer.parseInt(Store.str(e.getAsJsonObject(), "uid")));
        }
        JsonObject u = new JsonObject();
        u.addProperty("uid", String.valueOf(max + 1));
        u.addProperty("user_name", phone);
        u.addProperty("mobile_phone", phone);
        u.addProperty("password", password);
        u.addProperty("area_id", "1001");
        u.addProperty("user_type", 1);
        u.addProperty("status", 1);
        u.addProperty("portrait", "");
        Backend.write("users", null, u);
        return phone;
    }

    /** the server's record of the user with this user name or mobile (a copy), or null */
    static JsonObject serverUser(String account) {
        for (JsonElement e : Backend.array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (account.equals(Store.str(u, "user_name")) || account.equals(Store.str(u, "mobile_phone"))) {
                return u;
            }
        }
        return null;
    }

    /** the SMS code the server texted for registration ("regist") or a new password ("forget") */
    static String code(String purpose, String mobile) {
        JsonElement kept = Backend.object("user_codes").get(purpose + ":" + mobile);
        return kept == null ? null : Store.str(kept.getAsJsonObject(), "code");
    }

    static TextView text(android.app.Activity screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    static void type(View root, String tag, String text) {
        ((TextView) root.findViewWithTag(tag)).setText(text);
    }

    static void click(View root, String tag) {
        root.findViewWithTag(tag).performClick();
    }

    /** the text of the latest toast, also of a toast with its own view (AIDApplication.showTips) */
    static String lastToast() {
        if (ShadowToast.getLatestToast() == null) {
            return "";
        }
        String text = ShadowToast.getTextOfLatestToast();
        if ((text == null || text.isEmpty()) && ShadowToast.getLatestToast().getView() != null) {
            text = com.garvalin.maternalaid.support.Ui.texts(ShadowToast.getLatestToast().getView()).toString();
        }
        return text == null ? "" : text;
    }
}
