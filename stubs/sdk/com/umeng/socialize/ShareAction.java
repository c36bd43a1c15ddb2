// Stand-in for the Umeng social share SDK (com.umeng.socialize): shares through the phone's own
// SMS and e-mail apps; the QQ, WeChat and Weibo clients cannot be reached here, so sharing to them
// reports an error. open() shows a simple share panel listing the platforms.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares text only, through SMS or e-mail send intents built from the ShareContent (title as the
 * subject, target URL appended to the text), and reports onResult or onError to the callback;
 * open() pairs the dialog's platforms with contentList by index. Other platforms always get
 * onError here, unlike the library, which hands the share to that platform's app; the image is
 * never sent.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private ShareContent shareContent;
    private UMShareListener callback;
    private SHARE_MEDIA[] displayList;
    private ShareContent[] contentList;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setShareContent(ShareContent content) {
        this.shareContent = content;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    /** 分享面板上的平台 */
    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    /** 与setDisplayList一一对应的分享内容 */
    public ShareAction setContentList(ShareContent... contents) {
        this.contentList = contents;
        return this;
    }

    /**
     * 分享到setPlatform指定的平台
     */
    public void share() {
        if (platform != null) {
            share(platform, shareContent);
        }
    }

    /**
     * 打开分享面板，选中平台后分享
     */
    public void open() {
        if (displayList == null || displayList.length == 0) {
            return;
        }
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].getShowWord();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareContent content = shareContent;
                        if (contentList != null && which < contentList.length) {
                            content = contentList[which];
                        }
                        share(displayList[which], content);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void share(SHARE_MEDIA media, ShareContent content) {
        String title = content == null || content.mTitle == null ? "" : content.mTitle;
        String text = content == null || content.mText == null ? "" : content.mText;
        if (content != null && !TextUtils.isEmpty(content.mTargetUrl) && !text.contains(content.mTargetUrl)) {
            text = text + " " + content.mTargetUrl;
        }
        Intent intent;
        if (media == SHARE_MEDIA.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", text);
        } else if (media == SHARE_MEDIA.EMAIL) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
        } else {
            if (callback != null) {
                callback.onError(media, new UnsupportedOperationException(media.getShowWord() + "客户端不可用"));
            }
            return;
        }
        try {
            activity.startActivity(intent);
            if (callback != null) {
                callback.onResult(media);
            }
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(media, e);
            }
        }
    }
}
