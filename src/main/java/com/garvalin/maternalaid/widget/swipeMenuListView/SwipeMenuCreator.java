/*
 * Single-method callback that receives a SwipeMenu to fill in place, returning nothing.
 */
package com.garvalin.maternalaid.widget.swipeMenuListView;

public interface SwipeMenuCreator {
	// 构建侧滑菜单的各个菜单项
	 void create(SwipeMenu menu);
}
