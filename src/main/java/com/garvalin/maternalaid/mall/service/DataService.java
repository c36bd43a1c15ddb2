package com.garvalin.maternalaid.mall.service;

import com.garvalin.maternalaid.bean.Product;
import com.garvalin.maternalaid.bean.RequestParam;
import com.garvalin.maternalaid.net.MyVolley;
import com.garvalin.maternalaid.net.SignHttpURLHelper;
import com.garvalin.maternalaid.service.DataResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request builders. Every call adds only the non-null arguments as parameters, signs them through
 * SignHttpURLHelper and hands them to MyVolley. The response arrives through DataResponse.
 */
public class DataService {
	
	
	//mall main page request
	public static void getMallHomePage(String cat_id, MyVolley volley, DataResponse dataResponse){
		String action = "System.getMypage";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// A null cat_id leaves the parameter out instead of sending an empty value.
		if (cat_id != null) {
			li.add(new RequestParam("cat_id", cat_id));
		}
		final SignHttpURLHelper homeReq = 
			new SignHttpURLHelper(action, 2, li);

		volley.doPostRequest(SignHttpURLHelper.API, homeReq.getPost(), dataResponse);
	}
	
	
	/**
	 * get category list request 
	 * @param id, sent as parent_id
	 */
	public static final void getCategoryList(String id, MyVolley volley, 
			DataResponse dataResponse){
		String action = "Category.getCategoryList";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// The id goes out under the name parent_id.
		if (id != null) {
			li.add(new RequestParam("parent_id", id));
		}
		final SignHttpURLHelper cateLstReq = 
			new SignHttpURLHelper(action, 2, li);

		volley.doPostRequest(SignHttpURLHelper.API, cateLstReq.getPost(), dataResponse);
	}
	
	
	/**
	 * review goods.
		goods_id 商品id
		user_name 用户名
		content 评论内容
		rank 评估星级
	 * @param rank
	 */
	public static final void reviewGoods(String user_name, String goodsId, String content, String rank, 
			MyVolley volley, DataResponse dataResponse){
		String action = "User.addGoodsComment";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (user_name != null) {
			li.add(new RequestParam("user_name", user_name));
		}
		if (goodsId != null) {
			li.add(new RequestParam("goods_id", goodsId));
		}
		if (content != null) {
			li.add(new RequestParam("content", content));
		}
		if (rank != null) {
			li.add(new RequestParam("rank", rank));
		}
		final SignHttpURLHelper reviewReq = 
			new SignHttpURLHelper(action, 2, li);

		volley.doPostRequest(SignHttpURLHelper.API, reviewReq.getPost(), dataResponse);
	}
	
	
	/**
	 * get review list by goods id
	 * @param goodsId
	 * @param page 页码，从1开始，page=1为第一页，page=2为第二页，page_size则为每页显示最多条商品评论数
	 * @param pageSize 每页显示最大评论数
	 * @param volley
	 * @param dataResponse
	 */
	public static final void getReviewLst(String goodsId, String page, String pageSize, MyVolley volley, DataResponse dataResponse){
		
		
		String action = "User.getGoodsCommentList";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (goodsId != null) {
			li.add(new RequestParam("goods_id", goodsId));
		}
		// Empty strings are skipped here as well as null, so an empty page or page size is never
		// sent.
		if ( page != null && !"".equals(page) ) {
			li.add(new RequestParam("page", page));
		}
		if ( pageSize != null && !"".equals(pageSize) ) {
			li.add(new RequestParam("page_size", pageSize));
		}
		final SignHttpURLHelper getReviewsReq  = 
			new SignHttpURLHelper(action, 2, li);

		volley.doPostRequest(SignHttpURLHelper.API, getReviewsReq.getPost(), dataResponse);
	}
	
	/**
	 * parse the json array string and convert to Goods list
	 * @param goods_list
	 * @return null if the input is null or cannot be parsed
	 */
	public static final List<Product> readBuyList(String goods_list){
		// Returns null for null input or invalid JSON, and an empty list for "[]".
		List<Product> goodsLst = null;
		String myString = goods_list;
		if (myString != null) {
		// convert json string to json object
			try {
				JSONArray jsonArray = new JSONArray(myString);
				goodsLst = new ArrayList<Product>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
					Product goods = new Product();
					goods.goods_id=jsonObj.optString("goods_id");
					goods.goods_name=jsonObj.optString("goods_name");
					// The JSON field goods_price is stored in shop_price, which CartMemCache later
					// parses as a float.
					goods.shop_price = ( jsonObj.optString("goods_price") );
					goods.goods_img=jsonObj.optString("goods_img");
					try {
						// A missing or non-numeric market_price leaves the default and does not
						// drop the item.
						goods.market_price = Float.parseFloat(jsonObj.optString("market_price"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// getString throws when goods_number is absent, which discards the whole list,
					// not just this item. For example, [{"goods_id":"1","goods_number":"2"}] gives
					// one Product with count "2", and the same input without goods_number gives
					// null.
					goods.count = jsonObj.getString("goods_number");

					goodsLst.add(goods);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				goodsLst = null;
			}
		}
		
		
		return goodsLst;
	}
	
	public static final void getHotSearchKeys(String keyword, MyVolley volley, DataResponse dataResponse){
		String action = "System.hotwords";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (keyword != null) {
			li.add(new RequestParam("keyword", keyword));
		}
		final SignHttpURLHelper hotkeysReq = 
			new SignHttpURLHelper(action, 2, li);

		volley.doPostRequest(SignHttpURLHelper.API, hotkeysReq.getPost(), dataResponse);
	}
	
	/**
	 * Product.search
	pl	POST	int(8)	否	平台标识 2=Android平台
	category_id	POST	string	否	主分类id
	keyword	POST	string	否	搜索关键词
	 * @param categoryId
	 * @param keyword
	 * @param volley
	 * @param dataResponse
	 */
	public static final void searchProducts(String categoryId, String keyword, MyVolley volley, DataResponse dataResponse){
		String action = "Product.search";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// Both filters are optional; a null one is left out of the request.
		if (categoryId != null) {
			li.add(new RequestParam("category_id", categoryId));
		}
		if (keyword != null) {
			li.add(new RequestParam("keyword", keyword));
		}
		final SignHttpURLHelper searchReq = 
			new SignHttpURLHelper(action, 2, li);

		volley.doPostRequest(SignHttpURLHelper.API, searchReq.getPost(), dataResponse);
	}
	
	
	/**
	 * get goods information by goods id
	 * @param goods_id
	 * @param barcode
	 * @param volley
	 * @param dataResponse
	 */
	public static void getGoodsInfo(String goods_id, String barcode, MyVolley volley,
			DataResponse dataResponse) {
		String action = "Product.getProductInfo";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (goods_id != null) {
			// goods_id goes out as product_id. Either it or barcode may be null and is then left
			// out.
			li.add(new RequestParam("product_id", goods_id));
		}
		if (barcode != null) {
			li.add(new RequestParam("barcode", barcode));
		}
		final SignHttpURLHelper goodsInfoReq = 
			new SignHttpURLHelper(action, 2, li);

		volley.doPostRequest(SignHttpURLHelper.API, goodsInfoReq.getPost(), dataResponse);
	}

	/**
	 * shopping cart list
	 * @param maincateid
	 * @param volley
	 * @param dataResponse
	 */
	public static final void getCartList(String maincateid, MyVolley volley,
			DataResponse dataResponse) {
	
		String action = "Cart.getList";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (maincateid != null) {
			li.add(new RequestParam("maincateid", maincateid));
		}

		final SignHttpURLHelper cartsReq = new SignHttpURLHelper(action,
				2, li);

		volley.doPostRequest(SignHttpURLHelper.API, cartsReq.getPost(),
				dataResponse);		
		
	}

	/**
	 * add goods to favorites
	 * @param goods_id
	 * @param volley
	 * @param dataResponse
	 */
	public static final void addFavorite(String goods_id, MyVolley volley,
			DataResponse dataResponse) {
		String action = "User.addFavoriteGoods";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (goods_id != null) {
			li.add(new RequestParam("goods_id", goods_id));
		}

		final SignHttpURLHelper favoriteReq = new SignHttpURLHelper(action,
				2, li);

		volley.doPostRequest(SignHttpURLHelper.API, favoriteReq.getPost(),
				dataResponse);		
		
	}
	
	public static final void cancelFavorite(String goods_id, MyVolley volley,
			DataResponse dataResponse) {
		String action = "User.cancelFavoriteGoods";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (goods_id != null) {
			li.add(new RequestParam("goods_id", goods_id));
		}

		final SignHttpURLHelper cancelReq = new SignHttpURLHelper(action,
				2, li);

		// Sent as GET with the signed parameters in the URL from genUrl, unlike the POST requests
		// elsewhere in this class.
		volley.doGetRequest(cancelReq.genUrl(), dataResponse);		
		
	}

	/**
	 * get products list
	 * @param category_id  category id
	 * @param order		sort order, sent only when not negative
	 * @param page		page index  [1, +无限大)
	 * @param pagesize	page size,
	 * @param volley
	 * @param dataResponse
	 */
	public static final void getProductsList(String category_id,
			int order, String page, String pagesize, String isExtend,
			MyVolley volley, DataResponse dataResponse) {
		String action = "Product.getList";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (category_id != null) {
			li.add(new RequestParam("category_id", category_id));
		}
		if (isExtend != null) {
			li.add(new RequestParam("extend", isExtend));
		}
		// Any negative order leaves the parameter out, so callers can pass -1 for no sort.
		if (order >= 0) {
			li.add(new RequestParam("order", Integer.toString(order) ));
		}
		if (page != null) {
			li.add(new RequestParam("page", page));
		}
		if (pagesize != null) {
			li.add(new RequestParam("page_size", pagesize));
		}
		final SignHttpURLHelper prodsReq = new SignHttpURLHelper(action,
				2, li);

		volley.doPostRequest(SignHttpURLHelper.API, prodsReq.getPost(),
				dataResponse);		
	}
	
	/**
	 * create order by cart info
	 * post	pl	POST	int(8)	是	平台标识 2=Android平台
		maincateid	POST	string		是	主分类id(同一类型的)
		cart	POST	string	json字符串	是	购物车列表
		reach_time	POST	date(Y-m-d)	字符串	否
		remark	POST	string	是	备注
		invoice_content	POST	int		是	是否需要发票 0--不需要 1--需要
		invoice_head	POST	string	是	发票头(invoice_content为1时，此选项必选)
		user_id	POST	int		是	用户id
	cart字符串例子格式：[{"goods_id":"52389","goods_number":"1"}, {"goods_id":"2338","goods_number":"2"}]
	返回结果出现order_id的为提交成功,同时返回order_id
	 * @param maincateid
	 * @param user_id
	 * @param cart
	 * @param reach_time	可以为空，yyyy-mm-dd
	 * @param remark
	 * @param invoice_head
	 * @param invoice_content
	 * @param volley
	 * @param dataResponse
	 */
	public static final void createOrder(String maincateid, String user_id, String cart, String reach_time,
			String remark,  String invoice_head, String invoice_content,
			String shipping_id, String sname,String payment,
			MyVolley volley, DataResponse dataResponse) {
		String action = "Order.createOrder";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (maincateid != null) {
			li.add(new RequestParam("maincateid", maincateid));
		}
		// cart is passed through unchanged, so it must already be the JSON array string shown in
		// the doc above.
		if (cart != null) {
			li.add(new RequestParam("cart", cart));
		}
		if (invoice_content != null) {
			li.add(new RequestParam("invoice_content", invoice_content)); // 0 :不需要发票 1 :需要
		}
		if (invoice_head != null) {
			li.add(new RequestParam("invoice_head", invoice_head));
		}
		if (reach_time != null) {
			li.add(new RequestParam("reach_time", reach_time));
		}
		if (remark != null) {
			li.add(new RequestParam("remark", remark));
		}
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}
		if (shipping_id != null) {
			li.add(new RequestParam("shipping_id", shipping_id));
		}
		if (sname != null) {
			// The sname argument is sent as shipping_name.
			li.add(new RequestParam("shipping_name", sname));
		}
		if (payment != null) {
			li.add(new RequestParam("payment", payment));
		}
		
		final SignHttpURLHelper createOrderReq = new SignHttpURLHelper(action,
				2, li);
		
		volley.doPostRequest(SignHttpURLHelper.API,  createOrderReq.getPost(), 
				dataResponse);		
	}
	
	
	/**
	 * 
	 * @param order_id
	 * @param volley
	 * @param dataResponse
	 */
	public static final void getOrderInfo(String order_id, MyVolley volley,
			DataResponse dataResponse) {
		String action = "User.getOrderInfo";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (order_id != null) {
			li.add(new RequestParam("order_id", order_id));
		}

		final SignHttpURLHelper orderInfoReq = new SignHttpURLHelper(action,
				2, li);

		volley.doPostRequest(SignHttpURLHelper.API,
				orderInfoReq.getPost(), dataResponse);		
	}

	/**
	 * add a product to shopping cart
	 * @param maincateid
	 * @param goodId
	 * @param goodNum
	 * @param volley
	 * @param dataResponse
	 */
	public static void addCart(String maincateid, String goodId,
			String goodNum, MyVolley volley, DataResponse dataResponse) {
	
		String action = "Cart.add";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (maincateid != null) {
			li.add(new RequestParam("maincateid", maincateid));
		}
		if (goodId != null) {
			li.add(new RequestParam("goods_id", goodId));
		}
		if (goodNum != null) {
			li.add(new RequestParam("goods_number", goodNum));
		}
		final SignHttpURLHelper addCartReq = new SignHttpURLHelper(action,
				2, li);
		
		volley.doPostRequest(SignHttpURLHelper.API,
				addCartReq.getPost(), dataResponse);		
		
	}
	
	/**
	 * 
	 * @param recId
	 * @param goodNum
	 * @param dataResponse
	 * @param volley
	 */
	public static void updateCart(String recId,
			String goodNum, DataResponse dataResponse, MyVolley volley) {
		
		String action = "Cart.update";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// Cart rows are addressed by rec_id, not goods_id, for both update and delete.
		if (recId != null) {
			li.add(new RequestParam("rec_id", recId));
		}

		if (goodNum != null) {
			li.add(new RequestParam("goods_number", goodNum));
		}

		final SignHttpURLHelper cartUpdReq = new SignHttpURLHelper(action,
				2, li);

		volley.doPostRequest(SignHttpURLHelper.API,
				cartUpdReq.getPost(), dataResponse);		
		
		
	}
	
	
	public static void deleteCartRec(String recId, DataResponse dataResponse,
			MyVolley volley) {
	
		String action = "Cart.delete";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (recId != null) {
			li.add(new RequestParam("rec_id", recId));
		}
		final SignHttpURLHelper cartDeleteReq = new SignHttpURLHelper(action,
				2, li);

		volley.doPostRequest(SignHttpURLHelper.API,
				cartDeleteReq.getPost(), dataResponse);		
		
	}
	
	
	public static void getFormDate(String maincateid,
			MyVolley volley, DataResponse dataResponse) {
		String action = "Order.getFormData";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (maincateid != null) {
			li.add(new RequestParam("maincateid", maincateid));
		}
		final SignHttpURLHelper formDataReq = new SignHttpURLHelper(action,
				2, li);

		volley.doPostRequest(SignHttpURLHelper.API,
				formDataReq.getPost(), dataResponse);
		
	}
	
	
	
	
	
}
