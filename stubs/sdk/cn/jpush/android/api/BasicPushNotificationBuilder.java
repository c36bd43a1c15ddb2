// Stand-in for the JPush client SDK (cn.jpush.android.api): the style of the notifications the
// push client would show (icon, flags, sound/vibrate defaults).
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
