/*
 * Callbacks that an order list raises to view, review, pay for or cancel an order, passing goods,
 * a total with its order, or an order id.
 */
package com.garvalin.maternalaid.psninfo.delegate;

import com.garvalin.maternalaid.mall.bean.NewOrder;
import com.garvalin.maternalaid.mall.bean.OrderGoods;

public interface MallOrderDelegate {
	// 查看订单商品详情
	void onClickMallOrderGoods(OrderGoods orderGoods);

	// 支付订单回调
	void payMallOrder(int totalCost,NewOrder order);

	// 取消订单
	void cancelMallOrder(int orderId);

	// 评论商品
	void commentOrderGoods(OrderGoods orderGoods);
}
