// Stand-in for the JPush client SDK (cn.jpush.android.api): no push service can be reached here,
// so it keeps the alias and tags the app sets and answers each call as done.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    /** Intent extra key of a push message's extras (JSON) */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    /** No push service to connect to. */
    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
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

    /** No notifications are shown here, so the style is not kept. */
    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
    }
}
