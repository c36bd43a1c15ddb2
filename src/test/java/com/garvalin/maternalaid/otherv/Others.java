package com.garvalin.maternalaid.otherv;

import android.app.Activity;
import android.view.View;

import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.bean.RegionSite;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.support.Ui;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Shared steps of the other-version screens' tests: the seeded user logged in, a server section, a view by tag. */
final class Others {

    private Others() {
    }

    /** the seeded user (uid "1", area 1001), kept as LoginActivity keeps it after a login */
    static void login() {
        RegionSite site = new RegionSite();
        site.id = "1001";
        site.name = "光谷站";
        AIDApplication.getInstance().setRegionSite(site);
        for (JsonElement e : server("users").getAsJsonArray()) {
            if ("1".equals(e.getAsJsonObject().get("uid").getAsString())) {
                AIDApplication.getInstance().setUser(new Gson().fromJson(e, User.class));
                return;
            }
        }
        throw new AssertionError("no seeded user 1");
    }

    /**
     * A copy (as JSON) of a top-level array section of the running server. The server was started outside
     * Robolectric's sandbox, so it is reached through the system class loader.
     */
    static JsonElement server(String section) {
        return server(section, "array");
    }

    /** the same for a top-level object section ("reservations", ...) */
    static JsonElement server(String section, String kind) {
        try {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer");
            Object running = server.getMethod("startOnce").invoke(null);
            Object store = running.getClass().getMethod("store").invoke(running);
            synchronized (store) {
                return JsonParser.parseString(store.getClass().getMethod(kind, String.class).invoke(store, section).toString());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** the server's record of a nurse request */
    static JsonObject request(String billSn) {
        for (JsonElement e : server("nurse_requests").getAsJsonArray()) {
            if (billSn.equals(e.getAsJsonObject().get("bill_sn").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static View tag(Activity screen, String tag) {
        return screen.getWindow().getDecorView().findViewWithTag(tag);
    }

    static String shown(Activity screen) {
        return Ui.texts(screen.getWindow().getDecorView()).toString();
    }
}
