/*
 * Fetches mall data with a blocking GET through the inherited HttpReqHelper.doGet and maps the
 * JSON body with Gson into a category list, a cart list, an ExeResult or MallHomeData. Each method
 * runs on its own: it requests, logs the raw body (cancelFavorite does not log), then parses. A
 * parse failure is printed and swallowed, never thrown, so callers learn of it only from the
 * return value.
 */
package com.garvalin.maternalaid.mall.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.bean.ExeResult;
import com.garvalin.maternalaid.mall.bean.CartGoods;
import com.garvalin.maternalaid.mall.bean.MallHomeData;
import com.garvalin.maternalaid.mall.bean.ProductCategory;
import com.garvalin.maternalaid.net.HttpReqHelper;
import com.garvalin.maternalaid.util.JETLog;
import com.garvalin.maternalaid.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class JsonParse extends HttpReqHelper{
	private String tag="JsonParse";
	
	public ArrayList<ProductCategory> category(String url,Context context){
		// Starts as an empty list, so callers get an empty list rather than null when the body is
		// empty or cannot be parsed.
		ArrayList<ProductCategory> categorys = new ArrayList<ProductCategory>();
		String myString= HttpReqHelper.doGet(url);
		JETLog.d(tag, "category,url="+url+",return myString="+myString);
		if (!TextUtils.isEmpty(myString)) {
			Gson gson = new Gson();
			try {
				// The anonymous TypeToken subclass carries the generic element type, which a plain
				// Class object cannot, so Gson builds ProductCategory elements.
				categorys= (ArrayList<ProductCategory>) gson.fromJson(
						myString, new TypeToken<List<ProductCategory>>() {}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		
		return categorys;
		
	}
	
	public List<CartGoods> parseCartGetList(String url, Context context){
		// Unlike category, this returns null when the body is empty or malformed, so callers must
		// null-check.
		List<CartGoods> cartGoodsLst =null;
		String myString =HttpReqHelper.doGet(url);
		JETLog.d(tag, "Cart.getList,url="+url+",myString = " + myString);
		if (!TextUtils.isEmpty(myString)) {
			Gson gson = new Gson();
			try {
				cartGoodsLst = gson.fromJson(
						myString, new TypeToken<List<CartGoods>>() {}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		
		return cartGoodsLst;
	}
	
	public ExeResult cancelFavorite(String url,Context context){
		
		String myString = HttpReqHelper.doGet(url);
		ExeResult result = null;
		if (!TextUtils.isEmpty(myString)) {
			try {
				
				Gson gson = new Gson();
				// Catches any Exception, not only JsonSyntaxException, so every Gson failure here
				// ends in a null result.
				result = gson.fromJson(myString, ExeResult.class);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
public MallHomeData pareseModuleHomeData(String url,Context context){
	MallHomeData homeData = null;
	
	String myString = HttpReqHelper.doGet(url);
	JETLog.d(tag, "pareseModuleHomeData,url="+url+",return myString=" + myString);
	if (StringUtils.checkStrNotNull(myString)) {
		Gson gson = new Gson();
		try {
			homeData = gson.fromJson( myString, MallHomeData.class );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	return homeData;
}
	
	
}
