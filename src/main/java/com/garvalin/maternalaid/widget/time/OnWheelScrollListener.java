package com.garvalin.maternalaid.widget.time;

/**
 * Receives a start and a finish callback when this package's WheelView scrolls.
 */
public interface OnWheelScrollListener {
	/**
	 * 回调当滚轮开始滚动时
	 * @param wheel 被滚动的滚轮
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 回调当滚轮完成滚动时
	 * @param wheel 被滚动的滚轮
	 */
	void onScrollingFinished(WheelView wheel);
}
