package com.garvalin.maternalaid.psninfo;

import android.view.View;
import android.widget.TextView;

import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.bean.RegionSite;
import com.garvalin.maternalaid.bean.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Account helpers for the psninfo tests: the chosen site, fresh server users, the texted codes. */
final class Accounts {

    private Accounts() {
    }

    /**
     * The store of the server the app talks to. BackendListener started it outside Robolectric's
     * sandbox, which loads its own copy of the backend classes (whose startOnce would start a second
     * server), so it is reached through the system class loader and read and changed as JSON text.
     */
    private static Object liveStore() {
        try {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer");
            Object running = server.getMethod("startOnce").invoke(null);
            return running.getClass().getMethod("store").invoke(running);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** a copy of a top-level section of the server's data ("users", "version", ...) */
    static JsonElement read(String section, boolean array) {
        Object store = liveStore();
        try {
            synchronized (store) {
                Object live = store.getClass().getMethod(array ? "array" : "object", String.class).invoke(store, section);
                return JsonParser.parseString(live.toString());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** adds the value to an array section, or sets member to it in an object section */
    static void write(String section, String member, JsonElement value) {
        Object store = liveStore();
        try {
            synchronized (store) {
                ClassLoader cl = store.getClass().getClassLoader();
                Object liveValue = cl.loadClass("com.google.gson.JsonParser").getMethod("parseString", String.class)
                        .invoke(null, value.toString());
                Class<?> element = cl.loadClass("com.google.gson.JsonElement");
                if (member == null) {
                    Object live = store.getClass().getMethod("array", String.class).invoke(store, section);
                    live.getClass().getMethod("add", element).invoke(live, liveValue);
                } else {
                    Object live = store.getClass().getMethod("object", String.class).invoke(store, section);
                    live.getClass().getMethod("add", String.class, element).invoke(live, member, liveValue);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** a mobile number no user has yet */
    static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** a user registered on the server (site 1001) with this password; returns its mobile */
    static String newUser(String password) {
        String phone = newPhone();
        int max = 0;
        for (JsonElement e : read("users", true).getAsJsonArray()) {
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
        write("users", null, u);
        return phone;
    }

    /** the server's record of the user with this user name or mobile (a copy), or null */
    static JsonObject serverUser(String account) {
        for (JsonElement e : read("users", true).getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            if (account.equals(Store.str(u, "user_name")) || account.equals(Store.str(u, "mobile_phone"))) {
                return u;
            }
        }
        return null;
    }

    /** logged in as the server's user, as LoginActivity keeps it */
    static User logIn(String account) {
        JsonObject s = serverUser(account);
        User user = new User();
        user.uid = Store.str(s, "uid");
        user.user_name = Store.str(s, "user_name");
        user.area_id = Store.str(s, "area_id");
        user.user_type = 1;
        AIDApplication.getInstance().setUser(user);
        return user;
    }

    /** the SMS code the server texted for registration ("regist") or a new password ("forget") */
    static String code(String purpose, String mobile) {
        JsonElement kept = read("user_codes", false).getAsJsonObject().get(purpose + ":" + mobile);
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
