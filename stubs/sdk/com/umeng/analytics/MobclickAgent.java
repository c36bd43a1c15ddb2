// Stand-in for the Umeng analytics SDK (com.umeng.analytics): page visits are timed locally and
// written to the log instead of being reported to the Umeng server.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> pageStarts = new HashMap<String, Long>();
    private static boolean activityDurationTrack = true;
    private static long sessionContinueMillis = 30000;
    private static long lastPauseTime;
    private static int sessionCount;

    /** Online parameters come from the Umeng server; none can be fetched here, so none change. */
    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "updateOnlineConfig: no online parameters");
    }

    /** Whether onResume/onPause also time each activity as a page. */
    public static void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }

    /** A resume within this time after the last pause continues the same session. */
    public static void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }

    /** Starts a new session unless the app was paused for less than the session-continue time. */
    public static synchronized void onResume(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (lastPauseTime == 0 || now - lastPauseTime > sessionContinueMillis) {
            sessionCount++;
            Log.d(TAG, "session " + sessionCount + " started");
        }
        if (activityDurationTrack && context != null) {
            onPageStart("activity:" + context.getClass().getSimpleName());
        }
    }

    public static synchronized void onPause(Context context) {
        lastPauseTime = SystemClock.elapsedRealtime();
        if (activityDurationTrack && context != null) {
            onPageEnd("activity:" + context.getClass().getSimpleName());
        }
    }

    /** Called before the process is killed: open pages are closed and the session ends. */
    public static synchronized void onKillProcess(Context context) {
        for (String page : new java.util.ArrayList<String>(pageStarts.keySet())) {
            onPageEnd(page);
        }
        lastPauseTime = 0;
        Log.d(TAG, "session " + sessionCount + " ended (process killed)");
    }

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
