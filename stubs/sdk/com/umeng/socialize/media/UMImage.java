// Stand-in for the Umeng social share SDK (com.umeng.socialize): an image (URL) to share. The
// stand-in ShareAction shares text only, so the image is not kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String imageUrl) {
    }
}
