/*
 * Callbacks for a favorites list: tap an entry, or cancel a saved entry by position.
 */
package com.garvalin.maternalaid.psninfo.delegate;

public interface FavoritesDelegate {
	/**
	 * 点击我的收藏中条目单击事件
	 * @param position
	 */
	abstract public void onClickCollectItem(int position);

	void cancelCollect(String deleteStr, int position);
}
