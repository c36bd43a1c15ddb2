// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelmsg): a message (title, description,
// thumbnail and one media object) shared to WeChat. No WeChat client is here to send it to, so
// only the fields the app sets exist.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    /** 消息里携带的内容(网页、图片等) */
    public interface IMediaObject {
    }

    public String title;
    public String description;

    public WXMediaMessage(IMediaObject object) {
    }

    public void setThumbImage(Bitmap bitmap) {
    }
}
