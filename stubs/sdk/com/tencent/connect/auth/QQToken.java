// Stand-in for the Tencent QQ Connect SDK (com.tencent.connect.auth): the signed-in QQ account of
// an app (app id, openid, access token).
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** true once a sign-in has given an openid and a token */
    public boolean isSessionValid() {
        return openId != null && accessToken != null;
    }
}
