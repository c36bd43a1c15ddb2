// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelmsg): a message (title, description,
// thumbnail and one media object) shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    /** 消息里携带的内容(网页、图片等) */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    private byte[] thumbData;
    private final IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject object) {
        this.mediaObject = object;
    }

    /**
     * 缩略图按JPEG压缩后随消息发送
     */
    public void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
