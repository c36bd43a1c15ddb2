/*
 * Callback for updating or deleting the cart line at a position.
 */
package com.garvalin.maternalaid.mall.service;

public interface CartUpdateDelegate {
	public void cartUpdate(int buyNum,int bwhat,int position);
	public void cartDelete(int position);
}
