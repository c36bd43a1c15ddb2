package com.garvalin.maternalaid.widget.time;

/**
 * This is a different type from the same-named listener in the wheel package, so one cannot stand
 * in for the other.
 */
public interface OnWheelChangedListener {
	/**
	 * 回调滚轮变化时
	 * 
	 * @param wheel
	 *          被滚动的滚轮.
	 * @param oldValue
	 *          滚轮改变之时的旧值.
	 * @param newValue
	 *          滚轮改变之时的新值.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
