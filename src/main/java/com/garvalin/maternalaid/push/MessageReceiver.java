/*
 * Handles a broadcast carrying a custom push message. It reads the title, message and extras
 * strings from the intent under keys defined in HomeActivity, logs all three, and shows a short
 * toast when the message is not empty.
 */
package com.garvalin.maternalaid.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garvalin.maternalaid.activity.HomeActivity;
import com.garvalin.maternalaid.util.JETLog;
import com.garvalin.maternalaid.util.T;

/**
 * 接收自定义推送消息(标题、内容、附加字段)，并提示给用户
 */
public class MessageReceiver extends BroadcastReceiver {
    private static final String TAG = MessageReceiver.class.getSimpleName();
    // HomeActivity中注册的action及extras的key
    public static final String MESSAGE_RECEIVED_ACTION = HomeActivity.MESSAGE_RECEIVED_ACTION;
    public static final String KEY_EXTRAS = HomeActivity.KEY_EXTRAS;

    public MessageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(HomeActivity.KEY_TITLE);
        String message = intent.getStringExtra(HomeActivity.KEY_MESSAGE);
        String extras = intent.getStringExtra(KEY_EXTRAS);
        JETLog.d(TAG, "title=" + title + ",message=" + message + ",extras=" + extras);

        // A push with only a title shows nothing. Title "News" with message "Hi" shows "News:Hi",
        // and a message without a title shows just "Hi". Extras are only logged.
        if (!TextUtils.isEmpty(message)) {
            StringBuilder showMsg = new StringBuilder();
            if (!TextUtils.isEmpty(title)) {
                showMsg.append(title).append(":");
            }
            showMsg.append(message);
            T.showShort(context, showMsg.toString());
        }
    }
}
