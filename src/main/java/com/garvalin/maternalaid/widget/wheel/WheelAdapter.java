package com.garvalin.maternalaid.widget.wheel;

/**
 * 滚轮adapter接口.
 */
public interface WheelAdapter {
    /**
     * adapter 提供可展现的元素的数量
     */
    int getItemsCount();

    /**
     * adapter 提供指定的展现元素.
     *
     * @param index 下标
     * @return 数据或空值
     */
    String getItem(int index);

    /**
     * adapter 返回指定文本元素的最大长度.
     * 如果为负值, 将没有最大值
     */
    int getMaximumLength();
}
