/*
 * Keeps a process-wide in-memory shopping cart that holds a separate list of CartGoods for each
 * main-category id. Callers get the single instance through getInstace and seed a category's list
 * from a server cart list with initMemCart. They then change it with addProduct, removeProduct and
 * the one-step count methods, matching lines by goods_id, and read the summed count with
 * getCartAllProdsTotalNumber. The two notify methods send broadcast Intents after changes. clean
 * empties the map and drops the instance, so the next getInstace starts empty.
 */
package com.garvalin.maternalaid.mall.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garvalin.maternalaid.bean.Product;
import com.garvalin.maternalaid.mall.bean.CartGoods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CartMemCache {
	private static CartMemCache cartMemCache;
	/**
	 * Maps main-category id to its cart lines; addProduct merges by goods_id instead of adding a
	 * second line for the same goods.
	 */
	private Map<String ,List<CartGoods>> mcid2CartGoodsLst;
	
	private CartMemCache(){
		mcid2CartGoodsLst = new HashMap<String, List<CartGoods>>();
	}
	
	/**
	 * Synchronized lazy creation, so concurrent first calls still share one instance.
	 */
	public static   final synchronized CartMemCache getInstace(){
		if (cartMemCache == null) {
			cartMemCache = new CartMemCache();
		}
		return cartMemCache;
	}
	
	private CartGoods convertProduct2CartGoods(Product product){
		CartGoods cartGoods = new CartGoods();
		
		cartGoods.goods_id = product.goods_id;
		cartGoods.goods_name = product.goods_name;
		cartGoods.goods_img = product.goods_img;
		cartGoods.market_price = product.market_price;
		try {
			// A non-numeric shop_price skips both price assignments, leaving them at whatever a
			// new CartGoods holds.
			cartGoods.goods_price = Float.parseFloat(product.shop_price);
			cartGoods.shop_price = cartGoods.goods_price;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// A non-numeric count is printed and skipped in the same way.
			cartGoods.count = Integer.parseInt(product.count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cartGoods;
	}
	
	/**
	 * add product to a category map,
	 * 
	 */
	public void addProduct(String maincateid, Product product){
		if (product != null) {
			if (!TextUtils.isEmpty(maincateid)){
				if (mcid2CartGoodsLst == null) {
					mcid2CartGoodsLst = new HashMap<String , List<CartGoods>>();
				}
				// Three cases: a missing key gets a new one-line list, a null or empty list gets
				// the converted product, and otherwise the product merges into its matching line
				// or is appended.
				if (mcid2CartGoodsLst.containsKey(maincateid)) {
					List<CartGoods> cartGoodsLst = mcid2CartGoodsLst.get(maincateid);
					if (cartGoodsLst == null) {
						cartGoodsLst = new ArrayList<CartGoods>();
						cartGoodsLst.add(convertProduct2CartGoods(product));
						mcid2CartGoodsLst.put(maincateid, cartGoodsLst);
						return ;
					}
					int size = cartGoodsLst.size();
					if (size == 0){
						cartGoodsLst.add(convertProduct2CartGoods(product));
					}else {
						boolean exist = false;
						for(int i=0;i<size;i++){
							// product.goods_id must be non-null here. Example: a line at count 2
							// plus a product count of "3" becomes 5, and an unparseable count adds
							// 0.
							if (product.goods_id.equals( cartGoodsLst.get(i).goods_id )) {
								int count = 0;
								try {
									count = Integer.parseInt(product.count);
								} catch (Exception e) {
									e.printStackTrace();
								}
								cartGoodsLst.get(i).count += count;
								exist = true;
								break;
							}
						}
						//if not exist before, then add it to the list
						if (!exist) {
							cartGoodsLst.add(convertProduct2CartGoods(product));
						}
						
					}
				}else {
					List<CartGoods> cartGoodsLst = new ArrayList<CartGoods>();
					cartGoodsLst.add(convertProduct2CartGoods(product));
					mcid2CartGoodsLst.put(maincateid, cartGoodsLst);
				}
				
				
			}
		}
	}

	/**
	 * remove a product in memory shopping cart for certain main categroy
	 * @param maincateid
	 * @param goods_id
	 */
	public void removeProduct(String maincateid,String goods_id){
		if (!TextUtils.isEmpty(maincateid)) {
			if (!TextUtils.isEmpty(goods_id)) {
				if (mcid2CartGoodsLst != null && mcid2CartGoodsLst.containsKey(maincateid)) {
					List<CartGoods> cartGoodsLst = mcid2CartGoodsLst.get(maincateid);
					if (cartGoodsLst == null || cartGoodsLst.size() == 0) {
						return ;
					}
					
					//remove product from the list
					int size = cartGoodsLst.size();
					for(int i=0;i<size;i++){
						if (goods_id.equals( cartGoodsLst.get(i).goods_id )) {
							// Only the first line with that goods_id is removed, and the loop
							// exits at once, before the shrunken list is indexed again.
							cartGoodsLst.remove(i);
							return ;
						}
					}
					
				}
				
			}
			
		}
	}
	
	/**
	 * clear a memory catcard map of certain maincategory
	 * @param maincateid
	 */
	public void clearMemCart(String maincateid){
		if (mcid2CartGoodsLst != null && mcid2CartGoodsLst.containsKey(maincateid)) {
			if (mcid2CartGoodsLst.get(maincateid) != null) {
				mcid2CartGoodsLst.get(maincateid).clear();
			}
			// The list is cleared before its key is removed, so any caller still holding that list
			// also sees it empty.
			mcid2CartGoodsLst.remove(maincateid);
		}
	}
	
	/**
	 * clear all memory cart
	 */
	public void 	clean(){
		if (mcid2CartGoodsLst != null) {
			mcid2CartGoodsLst.clear();
		}
		// References taken before this call keep pointing at the old, now empty, instance; the
		// next getInstace builds a new one.
		cartMemCache = null;
	}
	
	
	public void incCartNumsByOne(String maincateid,String goods_id){
		
		if (!TextUtils.isEmpty(maincateid)) {
			if (!TextUtils.isEmpty(goods_id)) {
				if ( mcid2CartGoodsLst.containsKey(maincateid)) {
					List<CartGoods> cartGoodsLst = mcid2CartGoodsLst.get(maincateid);
					if (cartGoodsLst == null || cartGoodsLst.size() == 0) {
						return ;
					}
					
					//increase the count of the matching product
					int size = cartGoodsLst.size();
					for(int i=0;i<size;i++){
						if (goods_id.equals( cartGoodsLst.get(i).goods_id  )) {
							// Only the first matching line changes, and the count has no upper
							// limit.
							cartGoodsLst.get(i).count++;
							return ;
						}
					}
					
				}
				
			}

		}
	}
	
	public void descCartNumsByOne(String maincateid,String goods_id){
		
		if (!TextUtils.isEmpty(maincateid)) {
			if (!TextUtils.isEmpty(goods_id)) {
				if ( mcid2CartGoodsLst.containsKey(maincateid)) {
					List<CartGoods> cartGoodsLst = mcid2CartGoodsLst.get(maincateid);
					if (cartGoodsLst == null || cartGoodsLst.size() == 0) {
						return ;
					}
					
					//decrease the count of the matching product
					int size = cartGoodsLst.size();
					for(int i=0;i<size;i++){
						if (goods_id.equals( cartGoodsLst.get(i).goods_id  )) {
							// The count is not clamped: 1 goes to 0, then -1, and the line stays
							// in the list and lowers the total.
							cartGoodsLst.get(i).count--;
							return ;
						}
					}
					
				}
				
			}

		}
	}
	
	/**
	 * get total prods number of shopping cart
	 * @param maincateid, main category 
	 * @return if no item in shopping cart, return 0
	 */
	public int getCartAllProdsTotalNumber(String maincateid){
		int nums = 0;
		// The trim check also turns away whitespace-only ids, which return 0.
		if (!TextUtils.isEmpty(maincateid) && !TextUtils.isEmpty(maincateid.trim())) {
			if ( mcid2CartGoodsLst.containsKey(maincateid)) {
				List<CartGoods> cartGoodsLst = mcid2CartGoodsLst.get(maincateid);
				if (cartGoodsLst == null || cartGoodsLst.size() == 0) {
					return nums;
				}
				
				//sum the counts of all products in the list
				nums = 0;
				int size = cartGoodsLst.size();
				for(int i=0;i<size;i++){
					// Sums counts, not lines: two lines with counts 2 and 3 give 5.
					nums += cartGoodsLst.get(i).count;
				}
				
				
			}
			
		}
		
		return nums;
	}
	
	
	public List<Product> mapToList(Map<Product, Integer> map){
        Set<Map.Entry<Product, Integer>> entrySet = map.entrySet();
        Iterator<Map.Entry<Product, Integer>> iterator = entrySet.iterator();
        List<Product> list = new ArrayList<Product>();
        Map.Entry<Product, Integer> entry;
        while(iterator.hasNext()){
        	entry = iterator.next();
        	Product product = entry.getKey();
        	// Writes each map value into its Product key's count string, changing the key objects
        	// themselves; a value of 4 gives count "4".
        	product.count = ""+String.valueOf(entry.getValue());
            list.add(product);
        }
        return list;
    }
	
	//shopping cart page init
	//init or replace meme cart by menu cartGoodsLst
	public void initMemCart(String maincateid,List<CartGoods> menuCartGoodsLst){
		// A null list (failed load) leaves the current cart untouched; an empty list empties it.
		if (!TextUtils.isEmpty(maincateid) && !TextUtils.isEmpty(maincateid.trim())) {
			if (menuCartGoodsLst !=null) {
				//clear old mem cart list content
				if (mcid2CartGoodsLst != null && mcid2CartGoodsLst.get(maincateid) != null) {
					// The old list is emptied before it is replaced, so holders of the old
					// reference see no items.
					mcid2CartGoodsLst.get(maincateid).clear();
				}
				//clone cart item
				int size = menuCartGoodsLst.size();
				List<CartGoods> cartGoodsList = new ArrayList<CartGoods>(size);
				for(int i=0;i<size;i++){
					CartGoods cartGoods = menuCartGoodsLst.get(i).cloneCartGoods();
					cartGoodsList.add(cartGoods);
				}
				
				//save to memory
				if (mcid2CartGoodsLst != null) {
					mcid2CartGoodsLst.put(maincateid, cartGoodsList);
				}
				
			}
		}
	}
	
	
	public void notifyReloadCartData(Context context){
		// Only sends the broadcast, and a null context sends nothing; the receivers decide what to
		// reload.
		Intent intent = new Intent("com.garvalin.maternalaid.intent.action.LOAD_CARTS");
		if (context != null) {
			context.sendBroadcast(intent);
		}
	}
	
	public void notifyCartDataChange(Context context){
		// Same pattern, with the action for cart count updates.
		Intent intent = new Intent("com.garvalin.maternalaid.intent.action.UPDATE_CART_COUNTS");
		if (context != null) {
			context.sendBroadcast(intent);
		}
	}

}
