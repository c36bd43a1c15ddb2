/*
 * Builds and sends requests to one remote API. Each static method turns its arguments into a list
 * of RequestParam name/value pairs, usually leaving out null arguments. It passes that list and an
 * action string such as "User.login" to SignHttpURLHelper. The helper's output goes out either as
 * a POST map (getPost) to SignHttpURLHelper.API or as a GET URL (genUrl). Methods that take a
 * MyVolley and a DataResponse hand the request to MyVolley and return nothing; the others wait on
 * HttpReqHelper or JsonParse and return the parsed result. The class holds no state besides the
 * log tag, so calls do not depend on each other.
 */
package com.garvalin.maternalaid.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garvalin.maternalaid.bean.AlipayAccount;
import com.garvalin.maternalaid.bean.ExeResult;
import com.garvalin.maternalaid.bean.IconLink;
import com.garvalin.maternalaid.bean.RegistInfo;
import com.garvalin.maternalaid.bean.RequestParam;
import com.garvalin.maternalaid.bean.Result;
import com.garvalin.maternalaid.net.HttpReqHelper;
import com.garvalin.maternalaid.net.JsonParse;
import com.garvalin.maternalaid.net.MyVolley;
import com.garvalin.maternalaid.net.SignHttpURLHelper;
import com.garvalin.maternalaid.util.EncDecryptXor;
import com.garvalin.maternalaid.util.JETLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataService {
	/**
	 * Log tag for feedback and getAlipayInfo; recordAppError logs under the literal "JsonParse"
	 * instead.
	 */
	private static String tag = DataService.class.getSimpleName();

	/**
	 * 
	 * @Description:异常信息上报
	 * @param error_info
	 * @param context
	 * @return
	 */
	public static final boolean recordAppError(String error_info,
			Context context) {
		// Action string passed to SignHttpURLHelper; every method in this class names its remote
		// operation the same way.
		String action = "System.recordAppError";
		boolean flag = false;
		List<RequestParam> li = new ArrayList<RequestParam>();
		// A null error_info adds no parameter, so the request still goes out with an empty list.
		if (error_info != null) {
			try {
				li.add(new RequestParam("error_info", error_info));
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		SignHttpURLHelper recordReq = new SignHttpURLHelper(null, action,
				2, li);
		Map<String, String> postParams = recordReq.getPost();
		// Waits for the POST to finish; rt is the raw response body, and null is treated as
		// failure below.
		String rt = HttpReqHelper.doPost(SignHttpURLHelper.API, postParams);
		JETLog.d("JsonParse", "recordAppError,postParams=" + postParams
				+ ",return myString=" + rt);
		// Success only when the body, lowercased and trimmed, is exactly "true": " TRUE\n" becomes
		// "true" and returns true, while "1" or a JSON object returns false, and a null rt leaves
		// flag false.
		if (rt != null) {
			String trueRt = "true";
			rt = rt.toLowerCase().trim();
			flag = trueRt.equals(rt);
		}
		return flag;
	}

	/**
	 * 修改个人信息
	 * 
	 * @param user_id
	 * @param nickname
	 * @param sex
	 * @param postFile
	 * @return
	 */
	public static ExeResult modifyUserInfo(String user_id,
			String nickname, String sex, HttpReqHelper.PostFile postFile) {
		String action = "User.modifyUserInfo";
		// Each null argument is omitted, so the request carries only the fields that were
		// supplied.
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}
		if (nickname != null) {
			li.add(new RequestParam("nickname", nickname));
		}
		if (sex != null) {
			li.add(new RequestParam("sex", sex));
		}
		JsonParse parse = new JsonParse();
		ExeResult result;
		// With a portrait file, the signed POST map and a one-element file list go to JsonParse
		// together; without one, the same parameters are sent as a GET URL to a different
		// JsonParse overload.
		if (postFile != null) {
			// The file's local path is added as "portrait" before the helper is built, so it is
			// part of the parameters the helper processes.
			li.add(new RequestParam("portrait", postFile.getLocalpath()));
			SignHttpURLHelper userInfoModify = new SignHttpURLHelper(null,
					action, 2, li);
			Map<String, String> params = userInfoModify.getPost();
			List<HttpReqHelper.PostFile> postfileLst = new ArrayList<HttpReqHelper.PostFile>();
			postfileLst.add(postFile);
			result = parse.modifyUserInfo(postfileLst, params);
		} else {
			SignHttpURLHelper userInfoModify = new SignHttpURLHelper(null,
					action, 2, li);
			String url = userInfoModify.genUrl();
			result = parse.modifyUserInfo(url);
		}
		return result;
	}

	/**
	 * 意见反馈
	 * 
	 * @param user_id
	 * @param content
	 * @return
	 */
	public static Result feedback(String user_id, String content) {
		String action = "User.feedback";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}
		if (content != null) {
			li.add(new RequestParam("content", content));
		}
		// Uses the three-argument constructor with no numeric argument, unlike recordAppError and
		// modifyUserInfo.
		SignHttpURLHelper feedbackReq = new SignHttpURLHelper(null, action, li);
		String rt = HttpReqHelper.doPost(SignHttpURLHelper.API,
				feedbackReq.getPost());
		JETLog.d(tag, "feedback, return myString=" + rt);
		Result result = null;
		// Expects a JSON object such as {"code":"0","message":"ok"}. "code" is required: if it is
		// missing, getString throws, the exception is caught and null is returned. "message" is
		// optional, and optString gives "" when it is absent. A body that is not JSON also ends in
		// a null result.
		try {
			JSONObject jsonObj = new JSONObject(rt);
			result = new Result();
			result.setCode(jsonObj.getString("code"));
			result.setMsg(jsonObj.optString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 修改收货信息
	 */
	public static Result modifyDeliveryInfo(String consignee, String tel,
			String moblie, String address) {

		String action = "User.modifyDeliveryInfo";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (consignee != null) {
			li.add(new RequestParam("consignee", consignee));
		}
		if (tel != null) {
			li.add(new RequestParam("tel", tel));
		}
		// The argument moblie is sent under the key "mobile".
		if (moblie != null) {
			li.add(new RequestParam("mobile", moblie));
		}
		if (address != null) {
			li.add(new RequestParam("address", address));
		}
		SignHttpURLHelper userLogin = new SignHttpURLHelper(null, action, li);
		// Sent as a GET URL; JsonParse fetches and parses it in the same call.
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();

		return parse.parseModifyDeliveryInfo(url);
	}

	/**
	 * 发送验证码1
	 * 
	 * @param mobile
	 */
	public static final ExeResult sendCodeReq(String mobile, String uuid) {
		// Uses action "User.getCode" and the generic doGetHttpClient parser, whereas getValidCode
		// uses "User.sendCode" and parseValidCode with otherwise identical parameters.
		String action = "User.getCode";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (mobile != null) {
			li.add(new RequestParam("mobile", mobile));
		}
		// uuid is added without the null check applied to mobile, so it is always part of the
		// list.
		li.add(new RequestParam("uuid", uuid));
		SignHttpURLHelper userLogin = new SignHttpURLHelper(null, action, li);
		String url = userLogin.genUrl();
		return new JsonParse().doGetHttpClient(url, "403");
	}

	/**
	 * 发送验证码2
	 * 
	 * @param mobile
	 * @param uuid
	 * @return
	 */
	public static final ExeResult getValidCode(String mobile, String uuid) {
		String action = "User.sendCode";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (mobile != null) {
			li.add(new RequestParam("mobile", mobile));
		}
		li.add(new RequestParam("uuid", uuid));
		SignHttpURLHelper userLogin = new SignHttpURLHelper(null, action, li);
		String url = userLogin.genUrl();
		return new JsonParse().parseValidCode(url, "403");
	}

	/************************************************************
	 * 校验验证码
	 ************************************************************/
	public static final ExeResult validCode(String mobile, String code,
			String uuid) {
		String action = "User.validCode";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// Parameters are added in the order code, mobile, uuid; this list is not sorted before it
		// reaches the helper.
		if (code != null) {
			li.add(new RequestParam("code", code));
		}
		if (mobile != null) {
			li.add(new RequestParam("mobile", mobile));
		}
		li.add(new RequestParam("uuid", uuid));
		SignHttpURLHelper userLogin = new SignHttpURLHelper(null, action, li);
		String url = userLogin.genUrl();
		return new JsonParse().doGetHttpClient(url, "405");
	}

	/**
	 * 注册
	 * 
	 * @param info
	 * @param volley
	 * @param dataResponse
	 */
	public static final void regist(RegistInfo info, MyVolley volley,
			DataResponse dataResponse) {
		String action = "User.register";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// info must be non-null because its fields are read directly. Every field except
		// invitation_code is skipped only when null, so an empty string is still sent.
		if (info.address != null) {
			li.add(new RequestParam("address", info.address));
		}
		if (info.area_id != null) {
			li.add(new RequestParam("area_id", info.area_id));
		}
		if (info.province_id != null) {
			li.add(new RequestParam("province_id", info.province_id));
		}
		if (info.city_id != null) {
			li.add(new RequestParam("city_id", info.city_id));
		}
		if (info.dist_id != null) {
			li.add(new RequestParam("dist_id", info.dist_id));
		}
		if (info.email != null) {
			li.add(new RequestParam("email", info.email));
		}
		if (info.mobile != null) {
			li.add(new RequestParam("mobile", info.mobile));
		}
		if (info.password != null) {
			li.add(new RequestParam("password", info.password));
		}
		if (info.realname != null) {
			li.add(new RequestParam("realname", info.realname));
		}
		if (info.username != null) {
			li.add(new RequestParam("username", info.username));
		}
		if (info.code != null) {
			li.add(new RequestParam("code", info.code));
		}
		// TextUtils.isEmpty also skips "", so an empty invitation code is never sent.
		if (!TextUtils.isEmpty(info.invitation_code)) {
			li.add(new RequestParam("invitation_code", info.invitation_code));
		}
		// "belongs" is always sent as "1", whatever is in info.
		li.add(new RequestParam("belongs", "1"));
		SignHttpURLHelper registReq = new SignHttpURLHelper(null, action, li);
		// The reply, or a failure, is delivered through dataResponse by MyVolley; this method
		// returns as soon as the request is queued.
		volley.doPostRequest(SignHttpURLHelper.API, registReq.getPost(),
				dataResponse);
	}

	/************************************************************
	 * 获取版本信息
	 ************************************************************/
	public static void getVersionInfo(MyVolley volley,
			DataResponse dataResponse) {
		String action = "System.getVersionInfo";
		// Passes a null parameter list through the (action, 2, list) constructor, so no
		// request-specific fields are sent.
		SignHttpURLHelper versionReq = new SignHttpURLHelper(action, 2, null);
		volley.doPostRequest(SignHttpURLHelper.API, versionReq.getPost(),
				dataResponse);
	}

	public static void getAppConfig(MyVolley volley, DataResponse dataResponse) {
		String action = "System.getConfig";
		// Same request shape as getVersionInfo, differing only in the action string.
		SignHttpURLHelper homeReq = new SignHttpURLHelper(action, 2, null);
		volley.doPostRequest(SignHttpURLHelper.API, homeReq.getPost(),
				dataResponse);
	}

	/************************************************************
	 * 获取所有城市地区列表
	 ************************************************************/

	/**
	 * @param volley
	 * @param dataResponse
	 */
	public static final void getAllSupportSites(MyVolley volley,
			DataResponse dataResponse) {
		String action = "Region.get_newList";
		SignHttpURLHelper regionsReq = new SignHttpURLHelper(action, 2, null);
		// Unlike the neighbouring System calls, this one is sent as a GET of the generated URL
		// rather than a POST.
		volley.doGetRequest(regionsReq.genUrl(), dataResponse);
	}

	/**
	 * 
	 * 忘记密码
	 * 
	 * @param user_id
	 * @param mobile
	 * @param newPassword
	 * @return
	 */
	public static ExeResult forgetPassword(String user_id,
			String mobile, String uuid, String code, String newPassword) {
		String action = "User.forgetPassword";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}
		if (mobile != null) {
			li.add(new RequestParam("mobile", mobile));
		}
		if (uuid != null) {
			li.add(new RequestParam("uuid", uuid));
		}
		if (code != null) {
			li.add(new RequestParam("code", code));
		}
		if (newPassword != null) {
			li.add(new RequestParam("password", newPassword));
		}
		// Sorts the parameters into RequestParam's natural order before the helper is built; the
		// other methods pass their lists in insertion order.
		Collections.sort(li);
		SignHttpURLHelper userLogin = new SignHttpURLHelper(null, action, li);
		Map<String, String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		// JsonParse.password sends the POST map and parses the reply; modifyPassword uses the same
		// parser.
		return parse.password(params);
	}

	/************************************************************
	 * 登录
	 ************************************************************/
	/**
	 * @Description:登录
	 * @param userName
	 * @param passWord
	 * @param volley
	 * @param dataResponse
	 */
	public static final void login(final String userName,
			final String passWord, MyVolley volley, DataResponse dataResponse) {
		String action = "User.login";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// Neither value is null-checked, so null arguments are passed on to RequestParam
		// unchanged; password is added before username.
		li.add(new RequestParam("password", passWord));
		li.add(new RequestParam("username", userName));
		SignHttpURLHelper userLogin = new SignHttpURLHelper(null, action, li);
		volley.doPostRequest(SignHttpURLHelper.API, userLogin.getPost(),
				dataResponse);
	}

	/**
	 * 第三方登录
	 * 
	 * @param thirdparty
	 * @param openid
	 * @param token
	 * @param volley
	 * @param dataResponse
	 */
	public static void userThirdPart(String thirdparty, String openid,
			String token, String verified, MyVolley volley,
			DataResponse dataResponse) {
		String action = "User.thirdpart";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (thirdparty != null) {
			li.add(new RequestParam("thirdparty", thirdparty));
		}
		if (openid != null) {
			li.add(new RequestParam("openid", openid));
		}
		if (token != null) {
			li.add(new RequestParam("token", token));
		}
		if (verified != null) {
			li.add(new RequestParam("verified", verified));
		}
		// Uses the (action, 2, list) constructor without the leading null argument that login
		// uses.
		SignHttpURLHelper auththirdLogin = new SignHttpURLHelper(action, 2, li);
		volley.doPostRequest(SignHttpURLHelper.API,
				auththirdLogin.getPost(), dataResponse);

	}

	/************************************************************
	 * 获取支付宝信息
	 ************************************************************/
	/**
	 * @Description:获取Alipay帐号信息
	 * @param context
	 * @return
	 */
	public static final AlipayAccount getAlipayInfo(Context context) {
		String action = "System.alipay";
		SignHttpURLHelper payInfReq = new SignHttpURLHelper(action, 2, null);
		// Waits for the POST to finish; the body is expected to be a JSON object carrying the
		// account data in its "content" field.
		String myString = HttpReqHelper.doPost(SignHttpURLHelper.API,
				payInfReq.getPost());
		JETLog.d(tag, "parseAlipayInfo,return myString=" + myString);
		AlipayAccount account = null;
		try {
			JSONObject jsonObj = new JSONObject(myString);
			// optString returns "" for a missing key, so a missing or blank "content" leaves
			// account null.
			String content = jsonObj.optString("content");
			if (content != null && !"".equals(content.trim())) {
				try {
					// The content is decoded with EncDecryptXor and the resulting JSON text is
					// mapped onto AlipayAccount by Gson. An UnsupportedEncodingException or a
					// JSONException is caught and printed, and null is returned.
					String original = EncDecryptXor.decrypt(content, "");
					Gson gson = new Gson();
					account = gson.fromJson(original, AlipayAccount.class);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return account;
	}

	/************************************************************
	 * 获取广告（横幅）
	 ************************************************************/
	/**
	 * @Description:获取广告讯息（横幅）
	 * @param bannerPosition
	 * @return
	 */
	public static final List<IconLink> getBanners(String bannerPosition) {
		String action = "System.getBanner";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// This overload waits on JsonParse and returns the parsed list; the int overload below
		// sends the same action asynchronously.
		if (bannerPosition != null) {
			li.add(new RequestParam("bannerPosition", bannerPosition));
		}
		SignHttpURLHelper bannerReq = new SignHttpURLHelper(null, action, 2, li);
		JsonParse parse = new JsonParse();
		return parse.parseGetBanner(bannerReq.genUrl());
	}

	/**
	 * @Description:获取广告讯息（横幅）
	 * @param bannerPosition
	 * @param volley
	 * @param dataResponse
	 */
	public static final void getBanners(final int bannerPosition,
			MyVolley volley, DataResponse dataResponse) {
		String action = "System.getBanner";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// The int position is sent as its decimal string: 3 becomes "3". It is always present,
		// unlike the null-checked String overload.
		li.add(new RequestParam("bannerPosition", Integer
				.toString(bannerPosition)));
		SignHttpURLHelper bannerReq = new SignHttpURLHelper(null, action, 2, li);
		volley.doGetRequest(bannerReq.genUrl(), dataResponse);
	}

	/**
	 * @Description:修改密码
	 * @param old_password
	 * @param new_password
	 * @return
	 */
	public static ExeResult modifyPassword(
			String old_password, String new_password) {
		String action = "User.modifyPassword";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// new_password is added before old_password; both are skipped when null.
		if (new_password != null) {
			li.add(new RequestParam("new_password", new_password));
		}
		if (old_password != null) {
			li.add(new RequestParam("old_password", old_password));
		}
		SignHttpURLHelper userLogin = new SignHttpURLHelper(null, action, 2, li);
		Map<String, String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		return parse.password(params);
	}

	/************************************************************
	 * 获取最新系统消息
	 ************************************************************/
	/**
	 * @Description:获取系统最新的一条信息
	 * @param project
	 * @return
	 */
	public static final String getSystemNotice(String project) {
		String action = "System.getNotice";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (project != null) {
			li.add(new RequestParam("project", project));
		}
		SignHttpURLHelper noticeReq = new SignHttpURLHelper(null, action, 2, li);
		JsonParse parse = new JsonParse();
		// Returns the string parseSystemNotice extracts from the GET response.
		return parse.parseSystemNotice(noticeReq.genUrl());
	}

	/************************************************************
	 * 获取消息
	 ************************************************************/
	/**
	 * @Description:获取消息列表
	 * @param cate_id
	 * @param page
	 * @param page_size
	 * @param volley
	 * @param dataResponse
	 */
	public static final void getNoticeList(String cate_id, String page,
			String page_size, MyVolley volley, DataResponse dataResponse) {
		String action = "Notice.getList";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (cate_id != null) {
			li.add(new RequestParam("cate_id", cate_id));
		}
		// "order" is always sent as "0", regardless of the arguments.
		li.add(new RequestParam("order", "0"));
		if (page != null) {
			li.add(new RequestParam("page", page));
		}
		if (page_size != null) {
			li.add(new RequestParam("page_size", page_size));
		}
		// This group of list requests builds its helper with 1 as the numeric argument, where most
		// other calls in this class pass 2.
		SignHttpURLHelper noticeListReq = new SignHttpURLHelper(action, 1, li);
		volley.doPostRequest(SignHttpURLHelper.API, noticeListReq.getPost(),
				dataResponse);
	}

	/************************************************************
	 * 获取消息详情
	 ************************************************************/
	/**
	 * @Description:获取消息详情
	 * @param article_id
	 */
	public static final void getNoticeInfo(String article_id,
			MyVolley volley, DataResponse dataResponse) {
		String action = "Notice.getInfo";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (article_id != null) {
			li.add(new RequestParam("article_id", article_id));
		}
		// Same POST pattern as getNoticeList, with article_id as the only optional field.
		SignHttpURLHelper noticeListReq = new SignHttpURLHelper(action, 1, li);
		volley.doPostRequest(SignHttpURLHelper.API, noticeListReq.getPost(),
				dataResponse);
	}

	/************************************************************
	 * 订单列表
	 ************************************************************/
	/**
	 * 订单列表
	 * 
	 * @param type
	 * @param maincateid
	 * @param page
	 * @param page_size
	 * @param volley
	 * @param dataResponse
	 */
	public static final void getOrders(String type, String maincateid,
			String page, String page_size, MyVolley volley,
			DataResponse dataResponse) {
		String action = "User.getOrder";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// Every filter and paging value is optional; a null leaves that key out of the POST.
		if (type != null) {
			li.add(new RequestParam("type", type));
		}
		if (maincateid != null) {
			li.add(new RequestParam("maincateid", maincateid));
		}
		if (page != null) {
			li.add(new RequestParam("page", page));
		}
		if (page_size != null) {
			li.add(new RequestParam("page_size", page_size));
		}
		SignHttpURLHelper noticeListReq = new SignHttpURLHelper(action, 1, li);
		volley.doPostRequest(SignHttpURLHelper.API, noticeListReq.getPost(),
				dataResponse);
	}

	/************************************************************
	 * 用户收藏列表
	 ************************************************************/
	/**
	 * 用户收藏列表
	 * 
	 * @param type
	 * @param volley
	 * @param dataResponse
	 */
	public static final void getFavorites(String type,
			MyVolley volley, DataResponse dataResponse) {
		String action = "User.getFavorite";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (type != null) {
			li.add(new RequestParam("type", type));
		}
		// Only "type" is sent; the list comes back through dataResponse.
		SignHttpURLHelper noticeListReq = new SignHttpURLHelper(action, 1, li);
		volley.doPostRequest(SignHttpURLHelper.API, noticeListReq.getPost(),
				dataResponse);

	}

	/************************************************************
	 * 取消用户收藏
	 ************************************************************/
	/**
	 * 取消用户收藏
	 * 
	 * @param type
	 * @param item_id
	 * @param volley
	 * @param dataResponse
	 */
	public static final void cancelFavorite(String type,
			String item_id, MyVolley volley, DataResponse dataResponse) {
		String action = "User.cancelFavorite";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (type != null) {
			li.add(new RequestParam("type", type));
		}
		if (item_id != null) {
			li.add(new RequestParam("item_id", item_id));
		}
		// Both keys are optional; if both are null the request carries no parameters.
		SignHttpURLHelper cancelCollectReq = new SignHttpURLHelper(action, 1, li);
		volley.doPostRequest(SignHttpURLHelper.API,
				cancelCollectReq.getPost(), dataResponse);
	}

	/************************************************************
	 * 取消订单
	 ************************************************************/
	/**
	 * 取消订单
	 * 
	 * @param order_id
	 */
	public static final void cancelOrder(String order_id,
			MyVolley volley, DataResponse dataResponse) {
		String action = "Order.cancelOrder";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (order_id != null) {
			li.add(new RequestParam("order_id", order_id));
		}
		// Built with 2 as the numeric argument, unlike the User list calls above, which pass 1.
		SignHttpURLHelper cancelOrderReq = new SignHttpURLHelper(action, 2, li);
		volley.doPostRequest(SignHttpURLHelper.API,
				cancelOrderReq.getPost(), dataResponse);
	}
}
