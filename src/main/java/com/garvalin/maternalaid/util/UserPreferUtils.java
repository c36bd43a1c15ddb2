/*
 * Stores a logged-in user's profile, the user's delivery address, the last chosen region site and
 * a username-to-portrait table in four private SharedPreferences files, and rebuilds bean objects
 * from them. Writers copy each bean field under a fixed string key, swapping null for "" or "0".
 * Readers use the same keys with matching defaults, so a key renamed on one side must be renamed
 * on the other. The user_id key acts as the login marker: getUserFromSP returns null while it is
 * "0" or absent, and clearUser wipes the basic and delivery files together. The one-key helpers
 * pick a typed put or get by the runtime class of the value passed in.
 */
package com.garvalin.maternalaid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garvalin.maternalaid.bean.DeliveryInfo;
import com.garvalin.maternalaid.bean.RegionSite;
import com.garvalin.maternalaid.bean.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 用户信息的存储 定义文件名
 */
public class UserPreferUtils {
    /** 地区站点 信息存储文件 */
    public final static String LAST_REGIONSITE_NAME = "regionsite_info";

    /** 用户信息存储文件名 */
    public static final String USERBASIC_INFO_NAME = "userbasic_info";
    /** 用户信息存储对应的送货信息名 */
    public static final String DELIVERY_INFO_NAME = "delivery_info";

    /** 用户账号 对应的头像的存储文件名 */
    public final static String FILE_NAME_UNAME_PORTRAITS = "username_portraits";

	/**
	 * 把user中的所有属性(密码除外) 存入SharePreference.xml
	 * 
	 * @param context
	 * @param user
	 */
	public static void putUser(Context context, User user) {
		// When user is null nothing is written. When user.delivery_info is null the delivery file
		// keeps what it held before, since putDeliveryInfomation skips null input.
		if (user != null) {
			putBasicInformation(context, user);
			putDeliveryInfomation(context, user.delivery_info);
		}
	}

	/**
	 * put UserBaic information
	 * 
	 * @param context
	 * @param user
	 */
	private static void putBasicInformation(Context context, User user) {
		if (user != null) {
			// Mode 0 is Context.MODE_PRIVATE. A null uid is saved as "0", the sentinel
			// getUserFromSP treats as no user, so a User saved without a uid reads back as null.
			SharedPreferences sp = context.getSharedPreferences(
					USERBASIC_INFO_NAME, 0);
			SharedPreferences.Editor editor = sp.edit();
			// The password key is always overwritten with "", so getUserFromSP hands back an empty
			// password. commit writes synchronously, and its boolean result is not checked.
			editor.putString("user_id", user.uid == null ? "0" : user.uid).putInt("user_type", user.user_type)
					.putString("email", user.email == null ? "" : user.email)
					.putString("mobile_phone", user.mobile_phone == null ? "" 
									: user.mobile_phone)
					.putString("area_id", user.area_id == null ? "0" : user.area_id)
					.putString("user_name", user.user_name == null ? "" : user.user_name)
					.putString("password", "") // 密码不存到本地
					.putString("sex", user.sex == null ? "0" : user.sex)
					.putString("nickname", user.nickname == null ? "" : user.nickname)
					.putString("portrait", user.portrait == null ? "" : user.portrait)
					.putString("area_tel", user.area_tel == null ? "" : user.area_tel)
					.putString("area_name", user.area_name == null ? "" : user.area_name)
					.putString("invitation_code", user.invitation_code == null ? "" : user.invitation_code)
					.putInt("status", user.status)
					.putInt("support_promotion", user.support_promotion)
					.commit();
		}
	}

	/**
	 * 存储用户的送货信息 到本地
	 * 
	 * @param context
	 * @param deliveryInfo
	 */
	public static void putDeliveryInfomation(Context context,
			DeliveryInfo deliveryInfo) {
		// Each field maps to a same-named key. Null fields are saved as "", so
		// getDeliveryInfoFromSP reads them back as empty strings.
		if (deliveryInfo != null) {
			SharedPreferences sp = context.getSharedPreferences(
					DELIVERY_INFO_NAME, 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("consignee", deliveryInfo.consignee == null ? "" : deliveryInfo.consignee)
					.putString("address", deliveryInfo.address == null ? "" : deliveryInfo.address)
					.putString("zipcode", deliveryInfo.zipcode == null ? "" : deliveryInfo.zipcode)
					.putString("email", deliveryInfo.email == null ? "" : deliveryInfo.email)
					.putString("tel", deliveryInfo.tel == null ? "" : deliveryInfo.tel)
					.putString("mobile", deliveryInfo.mobile == null ? "" : deliveryInfo.mobile)
					.putString("country", deliveryInfo.country == null ? "" : deliveryInfo.country)
					.putString("province", deliveryInfo.province == null ? "" : deliveryInfo.province)
					.putString("city", deliveryInfo.city == null ? "" : deliveryInfo.city)
					.putString("district", deliveryInfo.district == null ? "" : deliveryInfo.district).commit();
		}
	}

	/**
	 * 从SharePreference.xml 获取key对应的值，
	 * 
	 * @param context
	 * @return user 如果user_id 为0 说明用户没有登陆 没有相应的sp
	 */
	public static User getUserFromSP(Context context) {
		User user = null;
		SharedPreferences sp = context.getSharedPreferences(USERBASIC_INFO_NAME, 0);
		// A missing user_id defaults to "0", the same value written for a null uid, so an empty
		// file and a cleared file both yield null.
		String id = sp.getString("user_id", "0");
		if (!"0".equals(id)) {
			user = new User();
			// When absent, user_type falls back to 1, and status and support_promotion fall back
			// to 0. Each key must be read with the type it was written with, since
			// SharedPreferences throws ClassCastException on a type mismatch.
			user.user_type = sp.getInt("user_type", 1);
			user.uid = id;
			user.email = sp.getString("email", "");
			user.mobile_phone = sp.getString("mobile_phone", "");
			user.area_tel = sp.getString("area_tel", "");
			user.area_id = sp.getString("area_id", "0");
			user.user_name = sp.getString("user_name", "");
			user.password = sp.getString("password", "");
			user.sex = sp.getString("sex", "");
			user.nickname = sp.getString("nickname", "");
			user.portrait = sp.getString("portrait", "");

			user.area_name = sp.getString("area_name", "");
			user.invitation_code = sp.getString("invitation_code", "");
			user.status = sp.getInt("status", 0);
			user.support_promotion = sp.getInt("support_promotion", 0);
			// Delivery data lives in a separate file and is attached here. getDeliveryInfoFromSP
			// never returns null, so a logged-in user always carries a DeliveryInfo, possibly with
			// all-empty fields.
			user.delivery_info = getDeliveryInfoFromSP(context);
		}
		return user;
	}

	/**
	 * 从用户信息文件中取出相应的信息
	 */
	public static Object getUserOneInfo(Context context, String name,
			Object obj) {
		// The runtime type of the default chooses the getter. For example, getUserOneInfo(ctx,
		// "status", 0) returns an Integer from getInt, while a null default returns null without
		// reading.
		return getOneInfo(UserPreferUtils.USERBASIC_INFO_NAME, context, name,
				obj);
	}

   /**
    * 存储用户账号对应的头像信息
    */
    public final static void putUserNamePortrait(Context context, String username, String protrait){
		// Both the username key and the portrait value must be non-empty. A repeated username
		// overwrites the earlier portrait, so the file holds one portrait per account.
		if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(protrait)){
			SharedPreferences sp = context.getSharedPreferences( FILE_NAME_UNAME_PORTRAITS, 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(username,protrait).commit();
		}
    }

   /**
    * 地区站点信息保存 以备使用
    */
    public final static void putRegionSite(Context context, RegionSite regionSite){
    	// Nothing is saved without a site id, because getRegionSiteFromSP uses site_id to decide
    	// whether a stored site exists.
    	if(regionSite != null && regionSite.id != null){
    		 SharedPreferences sp = context.getSharedPreferences(  LAST_REGIONSITE_NAME, 0);
    		 SharedPreferences.Editor editor = sp.edit();
    		 editor.putString("province_name", regionSite.province_name == null ? "" : regionSite.province_name)
    		 .putString("city_id", regionSite.city_id == null ? "" : regionSite.city_id)
    		 .putString("city_name", regionSite.city_name == null ? "" : regionSite.city_name)
    		 .putString("district_id", regionSite.district_id == null ? "" : regionSite.district_id)
    		 .putString("district_name", regionSite.district_name == null ? "" : regionSite.district_name)
    		 .putString("site_id", regionSite.id == null ? "" : regionSite.id)
    		 .putString("tel", regionSite.tel == null ? "" : regionSite.tel)
    		 .putString("site_name", regionSite.name == null ? "" : regionSite.name)
    		 .commit();
    	}
    }

   /**
    * 是从SharePreference.xml中 获取地区站点信息
    * @param context
    */
    public final static RegionSite getRegionSiteFromSP(Context context) {
		RegionSite regionSite = null;
		SharedPreferences sp = context.getSharedPreferences(LAST_REGIONSITE_NAME,0);
		String site_id = sp.getString("site_id", null);
		// A site_id that is absent, empty or only whitespace, such as "  ", means no saved site,
		// and null is returned.
		if(site_id != null && !"".equals(site_id) && !"".equals(site_id.trim())){
			regionSite = new RegionSite();
			regionSite.tel = sp.getString("tel", "");
			regionSite.province_name = sp.getString( "province_name", "");
			regionSite.city_id = sp.getString("city_id", "");
			regionSite.city_name = sp.getString("city_name", "");
			regionSite.district_id = sp.getString("district_id", "");
			regionSite.district_name = sp.getString("district_name", "");
			regionSite.id = sp.getString("site_id", "");
			regionSite.name = sp.getString("site_name", "");
		}
		return regionSite;
	}

  /**
   * 从用户名头像文件中 取出 所有的键值对
   */
    public final static Map<String, String> getUserNamePortraits(Context context){
		SharedPreferences sp= context.getSharedPreferences( FILE_NAME_UNAME_PORTRAITS, 0);
		// getAll returns every entry in the portrait file. An empty file gives null rather than an
		// empty map, so callers must check for null.
		Map<String, ?> namevalues = sp.getAll();
		Map<String, String> map = null;
		if(namevalues != null && namevalues.size() > 0){
			map = new HashMap<String ,String>(namevalues.size());
			for(Iterator<String> keyIters = namevalues.keySet().iterator(); keyIters.hasNext(); ){
				String key = keyIters.next();
				// Values are cast to String, matching what putUserNamePortrait writes. Any other
				// value type in this file would throw ClassCastException here.
				map.put(key, (String)namevalues.get(key));
			}
		}
		return map;
    }


	/**
	 * Writes one key into the basic user file, choosing the typed put from obj's runtime class.
	 * Other classes are stored as obj.toString(), so obj must not be null. Writing "user_id" here
	 * changes what getUserFromSP treats as logged in.
	 */
	public static void putUserOneInfo(Context context, String key, Object obj) {
		SharedPreferences sp = context.getSharedPreferences(USERBASIC_INFO_NAME, 0);
		SharedPreferences.Editor editor = sp.edit();
		if (obj instanceof String) {
			editor.putString(key, (String) obj);
		} else if (obj instanceof Integer) {
			editor.putInt(key, (Integer) obj);
		} else if (obj instanceof Boolean) {
			editor.putBoolean(key, (Boolean) obj);
		} else if (obj instanceof Float) {
			editor.putFloat(key, (Float) obj);
		} else if (obj instanceof Long) {
			editor.putLong(key, (Long) obj);
		} else {
			editor.putString(key, obj.toString());
		}
		editor.commit();
	}

	/**
	 * delivery info sharepreference.xml 添加 一条记录
	 * 
	 * @param context
	 * @param key
	 * @param obj
	 */
	public static void putDeliveryOneInfo(Context context, String key, Object obj) {
		// Same dispatch as putUserOneInfo, but into the delivery file. A value stored here under
		// one of the ten delivery keys must be a String, since getDeliveryInfoFromSP reads them
		// all with getString.
		SharedPreferences sp = context.getSharedPreferences(
				DELIVERY_INFO_NAME, 0);
		SharedPreferences.Editor editor = sp.edit();
		if (obj instanceof String) {
			editor.putString(key, (String) obj);
		} else if (obj instanceof Integer) {
			editor.putInt(key, (Integer) obj);
		} else if (obj instanceof Boolean) {
			editor.putBoolean(key, (Boolean) obj);
		} else if (obj instanceof Float) {
			editor.putFloat(key, (Float) obj);
		} else if (obj instanceof Long) {
			editor.putLong(key, (Long) obj);
		} else {
			editor.putString(key, obj.toString());
		}
		editor.commit();
	}

	/**
	 * 获取 delivery info sharepreference.xml 文件中key对应的值
	 * 
	 * @param context
	 * @param name
	 * @param obj
	 */
	public static Object getDeliveryInfoOneInfo(Context context, String name,
			Object obj) {
		// Reads from the delivery file with the same type-by-default rules as getUserOneInfo.
		return getOneInfo(UserPreferUtils.DELIVERY_INFO_NAME, context, name, obj);
	}

	/**
	 * 从文件名为FILENAME的shareprefer.xml取出相应的key对应的值
	 * 
	 * @param FILENAME
	 * @param context
	 * @param name
	 * @param obj
	 */
	private static Object getOneInfo(String FILENAME, Context context,
			String name, Object obj) {
		SharedPreferences sp = context.getSharedPreferences(FILENAME, 0);
		// The read side has no toString fallback: a default of any other type, such as a Double,
		// or a null default yields null.
		if (obj instanceof String) {
			return sp.getString(name, (String) obj);
		} else if (obj instanceof Integer) {
			return sp.getInt(name, (Integer) obj);
		} else if (obj instanceof Boolean) {
			return sp.getBoolean(name, (Boolean) obj);
		} else if (obj instanceof Float) {
			return sp.getFloat(name, (Float) obj);
		} else if (obj instanceof Long) {
			return sp.getLong(name, (Long) obj);
		}
		return null;
	}

	public static DeliveryInfo getDeliveryInfoFromSP(Context context) {
		SharedPreferences sp = context.getSharedPreferences( DELIVERY_INFO_NAME,
				0);
		// Always builds a new object; when the file is empty or cleared, each field is "".
		DeliveryInfo deliveryInfo = new DeliveryInfo();
		deliveryInfo.consignee = sp.getString("consignee", "");
		deliveryInfo.address = sp.getString("address", "");
		deliveryInfo.zipcode = sp.getString("zipcode", "");
		deliveryInfo.email = sp.getString("email", "");
		deliveryInfo.tel = sp.getString("tel", "");
		deliveryInfo.mobile = sp.getString("mobile", "");
		deliveryInfo.country = sp.getString("country", "");
		deliveryInfo.province = sp.getString("province", "");
		deliveryInfo.city = sp.getString("city", "");
		deliveryInfo.district = sp.getString("district", "");

		return deliveryInfo;
	}

	public static void clearUser(Context context) {
		// Only the basic and delivery files are cleared, so the portrait table and the last region
		// site survive logout. Afterwards getUserFromSP returns null, because user_id falls back
		// to "0".
		SharedPreferences sp1 = context.getSharedPreferences(
				UserPreferUtils.USERBASIC_INFO_NAME, 0);
		SharedPreferences.Editor editor = sp1.edit();
		editor.clear().commit();

		SharedPreferences sp2 = context.getSharedPreferences(
				UserPreferUtils.DELIVERY_INFO_NAME, 0);
		editor = sp2.edit();
		editor.clear().commit();
	}

}
