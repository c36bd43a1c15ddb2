package com.garvalin.maternalaid.support;

import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.bean.RegionSite;
import com.garvalin.maternalaid.bean.RequestParam;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.net.SignHttpURLHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The tests' way to the live backend replacement (the server BackendListener started once for the JVM).
 * Robolectric's sandbox loads its own copy of the backend classes (whose startOnce would start a second
 * server and store), so requests go over HTTP signed as the app signs them, and the live store is reached
 * through the system class loader and read and changed as JSON text.
 */
public final class Backend {

    private Backend() {
    }

    /** the seeded site chosen, as AreaSelect leaves it */
    public static void site() {
        RegionSite site = new RegionSite();
        site.id = "1001";
        site.name = "光谷站";
        site.tel = "027-87651001";
        AIDApplication.getInstance().setRegionSite(site);
    }

    /** the seeded user (uid "1", with a delivery address) logged in in its site, as LoginActivity keeps it */
    public static User login() {
        site();
        return login("13800000001", "123456");
    }

    /** a newly registered user of site 1001 (nothing booked, ordered or recorded yet), logged in */
    public static User newUser() {
        return login(register("123456"), "123456");
    }

    /** a user registered on the server in site 1001 with this password; its mobile */
    public static String register(String password) {
        String mobile = newPhone();
        call("User.register", "mobile", mobile, "password", password, "area_id", "1001");
        return mobile;
    }

    /** a server user logged in: the User.login reply kept as LoginActivity keeps it */
    public static User login(String account, String password) {
        User user = new Gson().fromJson(call("User.login", "username", account, "password", password), User.class);
        AIDApplication.getInstance().setUser(user);
        return user;
    }

    /** a mobile number no user has yet */
    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** one request signed as the app signs it (with the chosen site and the logged-in user); the reply */
    public static String call(String action, String... keyValues) {
        List<RequestParam> params = new ArrayList<RequestParam>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.add(new RequestParam(keyValues[i], keyValues[i + 1]));
        }
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : new SignHttpURLHelper(action, 2, params).getPost().entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection http = (HttpURLConnection) new URL(SignHttpURLHelper.API).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = http.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return s.useDelimiter("\\A").hasNext() ? s.next() : "";
            }
        } catch (Exception e) {
            throw new AssertionError(action + ": " + e, e);
        }
    }

    /** the same, its reply as JSON */
    public static JsonElement json(String action, String... keyValues) {
        return JsonParser.parseString(call(action, keyValues));
    }

    /** a copy of a top-level array section of the live store ("users", "favorites", ...) */
    public static JsonArray array(String section) {
        return read("array", section).getAsJsonArray();
    }

    /** a copy of a top-level object section ("reservations", "version", ...) */
    public static JsonObject object(String section) {
        return read("object", section).getAsJsonObject();
    }

    /** the seeded user's reservations */
    public static JsonArray reservations() {
        JsonObject all = object("reservations");
        return all.has("1") ? all.getAsJsonArray("1") : new JsonArray();
    }

    private static JsonElement read(String kind, String section) {
        Object store = liveStore();
        try {
            synchronized (store) {
                return JsonParser.parseString(store.getClass().getMethod(kind, String.class).invoke(store, section).toString());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** adds the value to an array section, or sets member to it in an object section */
    public static void write(String section, String member, JsonElement value) {
        Object store = liveStore();
        try {
            synchronized (store) {
                ClassLoader cl = store.getClass().getClassLoader();
                Object liveValue = cl.loadClass("com.google.gson.JsonParser").getMethod("parseString", String.class)
                        .invoke(null, value.toString());
                Class<?> element = cl.loadClass("com.google.gson.JsonElement");
                Object live = store.getClass().getMethod(member == null ? "array" : "object", String.class).invoke(store, section);
                if (member == null) {
                    live.getClass().getMethod("add", element).invoke(live, liveValue);
                } else {
                    live.getClass().getMethod("add", String.class, element).invoke(live, member, liveValue);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** the store of the running server, outside the sandbox */
    private static Object liveStore() {
        try {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer");
            Object running = server.getMethod("startOnce").invoke(null);
            return running.getClass().getMethod("store").invoke(running);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
