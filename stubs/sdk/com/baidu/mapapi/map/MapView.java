// Stand-in for the Baidu Map SDK: the map view. It draws no map tiles (a plain renderer stand-in:
// an empty light area); the BaiduMap it holds keeps the markers, the map status and the listeners,
// and reports the map as loaded once the view has been laid out.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private BaiduMap baiduMap;
    private boolean zoomControlsShown = true;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.parseColor("#FFEFEBE3"));
        baiduMap = new BaiduMap();
    }

    public BaiduMap getMap() {
        return baiduMap;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The first layout counts as the map having loaded; the callback runs after it, once.
        post(new Runnable() {
            @Override
            public void run() {
                if (baiduMap != null) {
                    baiduMap.notifyMapLoaded();
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (baiduMap != null) {
            baiduMap.clear();
            baiduMap = null;
        }
    }
}
