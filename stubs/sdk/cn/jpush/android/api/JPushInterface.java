// Stand-in for the JPush client SDK (cn.jpush.android.api): no push service can be reached here,
// so it keeps the alias, tags and notification builder the app sets and answers each call as done.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    /** Intent extra keys of a push message */
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean initialized;
    private static boolean resumed;
    private static String alias;
    private static Set<String> tags = Collections.emptySet();
    private static BasicPushNotificationBuilder notificationBuilder;

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean isInited() {
        return initialized;
    }

    public static void onResume(Context context) {
        resumed = true;
    }

    public static void onPause(Context context) {
        resumed = false;
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        tags = newTags == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    /**
     * Keeps only tags that are non-empty and made of letters, digits, '_', '@', '!', '#', '$', '&',
     * '*', '+', '=', '.', '|' (at most 40 chars each).
     */
    public static Set<String> filterValidTags(Set<String> in) {
        Set<String> valid = new LinkedHashSet<String>();
        if (in != null) {
            for (String tag : in) {
                if (tag != null && tag.length() > 0 && tag.length() <= 40
                        && tag.matches("[\\p{L}0-9_@!#$&*+=.|]+")) {
                    valid.add(tag);
                }
            }
        }
        return valid;
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    public static String getAlias() {
        return alias;
    }

    public static Set<String> getTags() {
        return tags;
    }

    public static BasicPushNotificationBuilder getNotificationBuilder() {
        return notificationBuilder;
    }
}
