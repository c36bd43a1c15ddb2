package com.garvalin.maternalaid.widget.wheel;

/**
 * 滚动回调接口
 * {@link WheelView}调用.
 */
public interface OnWheelScrollListener {
    /**
     * 当滚轮开始滚动时回调.
     *
     * @param wheel 被滚动的滚轮
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 当滚轮完成滚动时回调.
     *
     * @param wheel 被滚动的滚轮
     */
    void onScrollingFinished(WheelView wheel);
}
