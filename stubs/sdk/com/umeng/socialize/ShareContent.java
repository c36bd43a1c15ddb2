// Stand-in for the Umeng social share SDK (com.umeng.socialize): what is shared to one platform.
package com.umeng.socialize;

import com.umeng.socialize.media.UMImage;

public class ShareContent {
    public String mTitle;
    public String mText;
    public String mTargetUrl;
    public UMImage mMedia;
}
