package com.garvalin.maternalaid.otherv;

import android.app.Activity;
import android.view.View;

import com.garvalin.maternalaid.support.Backend;
import com.garvalin.maternalaid.support.Ui;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Shared steps of the other-version screens' tests: a nurse request on the server, a view by tag. */
final class Others {

    private Others() {
    }

    /** the server's record of a nurse request */
    static JsonObject request(String billSn) {
        for (JsonElement e : Backend.array("nurse_requests")) {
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
