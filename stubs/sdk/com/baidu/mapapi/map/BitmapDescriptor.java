// Stand-in for the Baidu Map SDK: an image for markers and the location icon (the stand-in MapView
// draws a dot in the colour at its centre).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class BitmapDescriptor {

    private Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** the colour at the image's centre (the MapView's dot colour), or fallback when there is none */
    int color(int fallback) {
        if (bitmap == null || bitmap.isRecycled()) {
            return fallback;
        }
        int color = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.alpha(color) == 0 ? fallback : color;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
