package com.garvalin.maternalaid.otherv;

import com.garvalin.maternalaid.support.Backend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The other-version screens' tests' look at the server: a nurse request. */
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
}
