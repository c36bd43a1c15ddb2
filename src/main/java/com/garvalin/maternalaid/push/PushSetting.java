/*
 * Configures the JPush SDK through one lazily created instance. setAlias binds the device to a
 * user id, setTag binds it to at most one area id, and setStyleBasic installs the default
 * notification look. The alias and tag calls report to the same callback, which only logs the
 * result code, alias and tags.
 */
package com.garvalin.maternalaid.push;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.util.JETLog;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 极光推送设置：别名绑定用户id，标签绑定区域id，通知栏样式
 */
public class PushSetting {
    private static final String TAG = PushSetting.class.getSimpleName();

    private static PushSetting pushSetting;

    private final TagAliasCallback tagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            JETLog.d(TAG, "gotResult code=" + code + ",alias=" + alias + ",tags=" + tags);
        }
    };

    private PushSetting() {
    }

    public static synchronized PushSetting getInPushSetting() {
        if (pushSetting == null) {
            pushSetting = new PushSetting();
        }
        return pushSetting;
    }

    /**
     * 设置别名(用户id)
     */
    public void setAlias(Context context, String userId) {
        JPushInterface.setAlias(context.getApplicationContext(), userId, tagAliasCallback);
    }

    /**
     * 设置标签(区域id)，没有区域时清空标签
     */
    public void setTag(Context context, String areaId) {
        Set<String> tagSet = new HashSet<String>();
        // The id is trimmed before use, so " 12 " becomes tag "12". Null, empty or blank input
        // leaves the set empty.
        if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaId.trim())) {
            tagSet.add(areaId.trim());
        }
        // filterValidTags runs the set through the SDK's own tag check before it is sent.
        JPushInterface.setTags(context.getApplicationContext(), JPushInterface.filterValidTags(tagSet), tagAliasCallback);
    }

    /**
     * 设置通知提示方式 - 基础属性
     */
    public void setStyleBasic(Context context) {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.mipmap.ic_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 点击后自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND; // 提示音
        // The builder becomes the default style for JPush notifications shown after this call.
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }
}
