package com.garvalin.maternalaid.psninfo;

import android.view.View;
import android.widget.TextView;

import com.garvalin.maternalaid.support.Backend;
import com.garvalin.maternalaid.support.Ui;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowToast;

/** Account helpers for the psninfo tests: the server's users and texted codes, the form steps, the toasts. */
final class Accounts {

    private Accounts() {
    }

    /** a member of a server record as text (null when it has none) */
    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** the server's record of the user with this user name or mobile (a copy), or null */
    static JsonObject serverUser(String account) {
        for (JsonElement e : Backend.array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (account.equals(str(u, "user_name")) || account.equals(str(u, "mobile_phone"))) {
                return u;
            }
        }
        return null;
    }

    /** the SMS code the server texted for registration ("regist") or a new password ("forget") */
    static String code(String purpose, String mobile) {
        JsonElement kept = Backend.object("user_codes").get(purpose + ":" + mobile);
        return kept == null ? null : str(kept.getAsJsonObject(), "code");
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
            text = Ui.texts(ShadowToast.getLatestToast().getView()).toString();
        }
        return text == null ? "" : text;
    }
}
