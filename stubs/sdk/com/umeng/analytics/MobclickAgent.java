// Stand-in for the Umeng analytics SDK (com.umeng.analytics): page visits are timed locally and
// written to the log instead of being reported to the Umeng server.
package com.umeng.analytics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> pageStarts = new HashMap<String, Long>();

    /** Marks the start of a page visit; a later onPageEnd with the same name closes it. */
    public static synchronized void onPageStart(String pageName) {
        if (pageName == null) {
            return;
        }
        pageStarts.put(pageName, SystemClock.elapsedRealtime());
    }

    /** Closes the visit opened by onPageStart and logs how long the page was shown. */
    public static synchronized void onPageEnd(String pageName) {
        if (pageName == null) {
            return;
        }
        Long start = pageStarts.remove(pageName);
        if (start == null) {
            Log.w(TAG, "onPageEnd without onPageStart: " + pageName);
            return;
        }
        long duration = SystemClock.elapsedRealtime() - start;
        Log.d(TAG, "page " + pageName + " shown " + duration + " ms");
    }
}
