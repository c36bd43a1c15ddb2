/*
 * Opens the UMeng share panel for an object of type T, with subclasses supplying three text
 * variants: one for QQ and WeChat, one for Weibo and SMS, and one for email. shareToCommPlatform
 * builds a ShareContent for each variant and passes them to ShareAction alongside the platform
 * list. One shared listener shows a success, failure or cancel toast using the activity given to
 * the constructor.
 */
package com.garvalin.maternalaid.service;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 友盟分享服务基类：子类生成各平台的分享文字，本类打开分享面板
 *
 * @param <T> 分享的对象
 */
public abstract class UMShareService<T> {
    protected Activity mContext;
    protected Resources res;

    /**
     * The toasts use mContext, so the activity passed in must still be usable when the share
     * result comes back.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mContext, platform.getShowWord() + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mContext, platform.getShowWord() + " 分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mContext, platform.getShowWord() + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    public UMShareService(Activity context) {
        mContext = context;
        res = context.getResources();
    }

    /**
     * 邮件分享内容(html)
     */
    protected abstract String genEmsShareContent(T params);

    /**
     * QQ、微信分享内容
     */
    protected abstract String genQQWxShareContent(T params);

    /**
     * 微博、短信分享内容
     */
    protected abstract String genWbSmsShareContent(T params);

    /**
     * 打开分享面板，分享到微信、朋友圈、QQ、QQ空间、新浪微博、短信、邮件
     *
     * @param params      分享的对象
     * @param shareTitle  标题
     * @param shareImgURL 图片地址，可为空
     * @param targetURL   点击分享后打开的地址
     */
    public void shareToCommPlatform(T params, String shareTitle, String shareImgURL, String targetURL) {
        // A null or empty image URL yields no image. The same UMImage object is shared by the
        // QQ/WeChat and Weibo/SMS contents.
        UMImage image = TextUtils.isEmpty(shareImgURL) ? null : new UMImage(mContext, shareImgURL);

        ShareContent qqWxContent = new ShareContent();
        qqWxContent.mTitle = shareTitle;
        qqWxContent.mText = genQQWxShareContent(params);
        qqWxContent.mTargetUrl = targetURL;
        qqWxContent.mMedia = image;

        // Only the QQ/WeChat content carries targetURL. The Weibo/SMS and email contents have no
        // target URL, and the email content also has no image.
        ShareContent wbSmsContent = new ShareContent();
        wbSmsContent.mTitle = shareTitle;
        wbSmsContent.mText = genWbSmsShareContent(params);
        wbSmsContent.mMedia = image;

        ShareContent emsContent = new ShareContent();
        emsContent.mTitle = shareTitle;
        emsContent.mText = genEmsShareContent(params);

        // Contents are matched to platforms by position: the first four platforms get qqWxContent,
        // SINA and SMS get wbSmsContent, and EMAIL gets emsContent. Reordering one list without
        // the other sends the wrong text.
        new ShareAction(mContext)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL)
                .setContentList(qqWxContent, qqWxContent, qqWxContent, qqWxContent, wbSmsContent,
                        wbSmsContent, emsContent)
                .setCallback(shareListener)
                .open();
    }
}
