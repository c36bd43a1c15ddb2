// Stand-in for the Tencent QQ Connect SDK (com.tencent.connect): the OpenAPI get_user_info of the
// signed-in account. The stand-in account of Tencent.login has a fixed profile (nickname, gender,
// no picture); without a sign-in the call fails as the service does (ret 100030, no
// authorisation). Answers on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject answer = new JSONObject();
        try {
            if (token == null || !token.isSessionValid()) {
                answer.put("ret", 100030);
                answer.put("msg", "用户未登录或授权已失效");
            } else {
                answer.put("ret", 0);
                answer.put("msg", "");
                answer.put("nickname", "QQ妈妈" + token.getOpenId().substring(0, 4));
                answer.put("gender", "女");
                answer.put("figureurl", "");
                answer.put("figureurl_1", "");
                answer.put("figureurl_2", "");
                answer.put("figureurl_qq_1", "");
                answer.put("figureurl_qq_2", "");
                answer.put("is_yellow_vip", "0");
                answer.put("vip", "0");
                answer.put("yellow_vip_level", "0");
                answer.put("level", "0");
                answer.put("is_yellow_year_vip", "0");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer.optInt("ret") == 0) {
                    listener.onComplete(answer);
                } else {
                    listener.onError(new UiError(answer.optString("msg")));
                }
            }
        });
    }
}
