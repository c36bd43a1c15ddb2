/*
 * Callback for adding an amount of a Product to the cart.
 */
package com.garvalin.maternalaid.mall.service;

import android.view.View;

import com.garvalin.maternalaid.bean.Product;

public interface CartAddDelegate {
	public void addCart(int amount, Product product,View v);
}
