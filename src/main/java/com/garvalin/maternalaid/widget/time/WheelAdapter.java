package com.garvalin.maternalaid.widget.time;

/**
 * This is distinct from the identical WheelAdapter in the wheel package, so implementing one does
 * not satisfy the other.
 */
public interface WheelAdapter {
	/**
	 * adapter 提供可展现的元素的数量
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * adapter 提供指定的展现元素.
	 * @param index 想要返回数据的下标
	 * @return 数据或空值
	 */
	public String getItem(int index);
	
	/**
	 * adapter 返回指定文本元素的最大长度.
	 * 如果为负值, 将没有最大值
	 */
	public int getMaximumLength();
}
