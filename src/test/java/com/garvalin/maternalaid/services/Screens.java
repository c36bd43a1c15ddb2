package com.garvalin.maternalaid.services;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.bean.RegionSite;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.mall.bean.ProductCategory;
import com.garvalin.maternalaid.support.Ui;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import backend.Store;

/** Shared steps of the service screens' tests: the seeded user logged in, a bundle's categories, a view by tag. */
final class Screens {

    private Screens() {
    }

    /** the seeded user (uid "1") of the server, kept as LoginActivity keeps it after a login */
    static User login() {
        RegionSite site = new RegionSite();
        site.id = "1001";
        site.name = "光谷站";
        AIDApplication.getInstance().setRegionSite(site);
        for (JsonElement e : server("users", true).getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            if ("1".equals(Store.str(u, "uid"))) {
                User user = new Gson().fromJson(u, User.class);
                AIDApplication.getInstance().setUser(user);
                return user;
            }
        }
        throw new AssertionError("no seeded user 1");
    }

    /**
     * A copy of a top-level section ("reservations", "users", ...) of the server the app talks to.
     * BackendListener started it outside Robolectric's sandbox (the sandbox has its own copy of the
     * backend classes), so it is reached through the system class loader and read as JSON text.
     */
    static JsonElement server(String section, boolean array) {
        try {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer");
            Object running = server.getMethod("startOnce").invoke(null);
            Object store = running.getClass().getMethod("store").invoke(running);
            synchronized (store) {
                Object live = store.getClass().getMethod(array ? "array" : "object", String.class).invoke(store, section);
                return JsonParser.parseString(live.toString());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** the categories of a home bundle, as HomeActivity passes them in "cates" */
    static ArrayList<ProductCategory> cates(String... idNames) {
        ArrayList<ProductCategory> list = new ArrayList<ProductCategory>();
        for (int i = 0; i < idNames.length; i += 2) {
            ProductCategory c = new ProductCategory();
            c.cat_id = idNames[i];
            c.cat_name = idNames[i + 1];
            list.add(c);
        }
        return list;
    }

    static View tag(Activity screen, String tag) {
        return screen.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** a finger pulling the list up from its end (PullToRefresh* with its list scrolled to the end) */
    static void pullUp(View pullToRefresh) {
        long t = SystemClock.uptimeMillis();
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 60; i++) {
            pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 - i * 10, 0));
        }
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, -300, 0));
    }

    static String shown(Activity screen) {
        return Ui.texts(screen.getWindow().getDecorView()).toString();
    }
}
