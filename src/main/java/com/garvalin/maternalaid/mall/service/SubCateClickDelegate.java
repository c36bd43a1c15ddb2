/*
 * Callback for choosing the category at a list position.
 */
package com.garvalin.maternalaid.mall.service;

public interface SubCateClickDelegate {

	public void onClickCategory(int position, String categoryId, String cName);
}
