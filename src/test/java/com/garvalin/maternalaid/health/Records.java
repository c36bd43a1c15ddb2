package com.garvalin.maternalaid.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.healthprofile.NewRecordActivity;
import com.garvalin.maternalaid.support.Ui;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import backend.ApiRequest;
import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.views.DatePicker;

/** Shared steps of the health record tests: a fresh logged-in user, the server's records, rows and menus. */
final class Records {

    private Records() {
    }

    /**
     * An action of the backend replacement, asked as the app asks it (a signed form POST to the
     * address SignHttpURLHelper uses); the reply's JSON.
     */
    static JsonElement call(String action, String... keyValues) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("action", action);
        params.put("flag", "2");
        params.put("platform", "3");
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        params.put("sign", ApiRequest.sign(params));
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("maternalaid.api")).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            http.getOutputStream().write(body.toString().getBytes("UTF-8"));
            try (Reader in = new InputStreamReader(http.getInputStream(), "UTF-8")) {
                return JsonParser.parseReader(in);
            }
        } catch (Exception e) {
            throw new AssertionError(action + ": " + e, e);
        }
    }

    /** a newly registered user (no records yet), logged in as LoginActivity keeps it; returns its uid */
    static String login() {
        String mobile = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
        call("User.register", "mobile", mobile, "password", "123456", "area_id", "1001");
        User user = new Gson().fromJson(call("User.login", "username", mobile, "password", "123456"), User.class);
        AIDApplication.getInstance().setUser(user);
        return user.uid;
    }

    /** a record the user already has on the server */
    static void onServer(String uid, int type, int date, String content) {
        JsonObject reply = call("User.createhealth", "login_uid", uid, "type", Integer.toString(type),
                "date", Integer.toString(date), "content", content, "is_notice", "0",
                "create_datetime", Long.toString(System.currentTimeMillis())).getAsJsonObject();
        if (reply.get("code").getAsInt() != 200) {
            throw new AssertionError(reply.toString());
        }
    }

    /** the user's records on the server */
    static List<JsonObject> onServer(String uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : call("User.getAllhealth", "login_uid", uid).getAsJsonObject().getAsJsonArray("content")) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    static View tag(Activity screen, String tag) {
        return screen.getWindow().getDecorView().findViewWithTag(tag);
    }

    static String shown(Activity screen) {
        return Ui.texts(screen.getWindow().getDecorView()).toString();
    }

    /** waits until the toolbar's loading indicator is gone (the reply came) */
    static void waitLoaded(Activity screen) {
        Ui.waitFor(() -> screen.findViewById(R.id.main_head_progress).getVisibility() != View.VISIBLE);
    }

    /** the rows' texts of a list with a header row (as the adapter makes them) */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        if (list.getAdapter() != null) {
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                out.add(Ui.texts(((ViewGroup) row).getChildAt(0)).toString());
            }
        }
        return out;
    }

    /** taps the swipe menu's "删除" of the row (an adapter index) */
    static void menuDelete(ListView list, int index) {
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
        find(row, "删除").performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** fills and saves NewRecordActivity started with this intent; returns it once it closed */
    static NewRecordActivity save(Intent intent, String content) {
        NewRecordActivity form = Robolectric.buildActivity(NewRecordActivity.class, intent).setup().get();
        ((TextView) tag(form, "et_content_newrecord")).setText(content);
        form.findViewById(R.id.main_head_rghbtn2).performClick();
        Ui.waitFor(form::isFinishing);
        return form;
    }

    /** taps the day of the month shown on the calendar */
    static void tapDay(DatePicker picker, int day) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View month = picker.getChildAt(picker.getChildCount() - 1);
        int[][] grid = DPCManager.getInstance().getCalendar().buildMonthGrid(picker.getYear(), picker.getMonth());
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                if (grid[row][col] == day) {
                    float x = (col + 0.5f) * month.getWidth() / 7;
                    float y = (row + 0.5f) * month.getHeight() / 6;
                    month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                    month.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
                    return;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }
}
