// Stand-in for the Baidu Map SDK: the description of an overlay, turned into one by BaiduMap.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    OverlayOptions() {
    }

    abstract Overlay createOverlay();
}
