package com.garvalin.maternalaid.widget.wheel;

import com.garvalin.maternalaid.widget.time.WheelView;

/**
 * 滚轮被点击后的回调接口
 */
public interface OnWheelClickedListener {
    /**
     * 被点击时回调方法.
     *
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
