// Stand-in for the JPush client SDK (cn.jpush.android.api): the style of the notifications the
// push client would show (icon, flags, sound/vibrate defaults).
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags = Notification.FLAG_AUTO_CANCEL;
    public int notificationDefaults = Notification.DEFAULT_ALL;

    public BasicPushNotificationBuilder(Context context) {
        if (context != null) {
            statusBarDrawable = context.getApplicationInfo().icon;
        }
    }
}
