package com.garvalin.maternalaid.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调页面，处理逻辑由友盟的WXCallbackActivity提供
 */
public class WXEntryActivity extends WXCallbackActivity {
}
