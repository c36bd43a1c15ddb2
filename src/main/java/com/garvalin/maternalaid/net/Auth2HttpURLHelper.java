/*
 * Builds request URLs and POST parameter maps from an action name and a list of RequestParam. The
 * static HOST and BASE_API, set by changeDevelopMode, are shared by all instances. Each
 * constructor copies one of them into API, so a mode change only affects helpers created
 * afterwards. GET URLs use either a query string or value-only path segments.
 */
package com.garvalin.maternalaid.net;

import com.garvalin.maternalaid.bean.RequestParam;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Auth2HttpURLHelper {

	public static final String RELEASE_BASE_API = "https://www.babycare-shop.example/api/v1";
	public static final String RELEASE_HOST = "https://www.babycare-shop.example";
	
	public static final String DEBUG_BASE_API = "https://www.babycare-shop.example/api/v1";
	public static final String DEBUG_HOST = "https://www.babycare-shop.example";
	
	
	/**
	 * Mutable static values. They are read only when a helper is constructed.
	 */
	private static String HOST = RELEASE_HOST;
	private static String BASE_API = HOST + "/api/v1";
	
	private String API = "";
	private String action = "";
	private List<RequestParam> PARAM = null;

	// 参数中含有以下任一参数时，GET请求以路径形式拼接参数值
	private RequestParam referIdParam = new RequestParam("id", "1");
	private RequestParam referAdTypeParam = new RequestParam("ad_type", "1");

	/**
	 * 构造函数
	 * 
	 * @param reqAction
	 *            String
	 * @param reqParamLst
	 *            List<RequestParam>
	 * @param authLogin
	 *            boolean
	 */
	public Auth2HttpURLHelper(String reqAction, List<RequestParam> reqParamLst,
			boolean authLogin) {
		action = reqAction;
		PARAM = reqParamLst;

		// With authLogin the requests go to the host root instead of the "/api/v1" base.
		if (authLogin) {
			API = HOST;
		} else {
			API = BASE_API;
		}
	}

	/**
	 * 构造函数
	 * 
	 * @param reqAction
	 *            String
	 * @param reqParamLst
	 *            List<RequestParam>
	 */
	public Auth2HttpURLHelper(String reqAction, List<RequestParam> reqParamLst) {
		this(reqAction, reqParamLst, false);
	}

	/**
	 * 生成POST请求参数
	 * 
	 * @return Map<String,String>
	 */
	public Map<String, String> genReqParams() {
		// If two params share a key, the later one overwrites the earlier in the map.
		Map<String, String> param = new HashMap<String, String>();
		if (PARAM != null) {
			for (int i = 0; i < PARAM.size(); i++) {
				param.put(PARAM.get(i).key, PARAM.get(i).value);
			}
		}
		return param;
	}

	/**
	 * 生成POST请求URL
	 * 
	 * @return String
	 */
	public String genPostReqURL() {
		// For example, the action "login" gives API + "/login". A blank action gives API alone.
		if (action == null || "".equals(action.trim())) {
			return API;
		} else {
			return API + File.separator + action;
		}
	}

	/**
	 * 生成GET请求URL
	 * 
	 * @return String
	 */
	public String genGetReqURL() {
		StringBuilder sb = new StringBuilder(API);
		if (action != null && !"".equals(action)) {
			sb.append(File.separator);
			sb.append(action);
		}
		if (PARAM != null) {
			int count = PARAM.size();
			if (count > 0) {
				boolean containIdParam = false;
				// In path mode no "?" is added and keys are dropped. Each value is appended as
				// "/value" in list order.
				if (PARAM.contains(referIdParam)
						|| PARAM.contains(referAdTypeParam)) {
					containIdParam = true;
				}
				if (!containIdParam) {
					sb.append("?");
				}
				for (int i = 0; i < count; i++) {
					RequestParam rp = PARAM.get(i);
					// Values are URL-encoded in place, which changes the RequestParam objects in
					// the caller's list.
					if (rp.value != null) {
						rp.urlEncodeValue();
					}
					if (containIdParam) {
						sb.append(File.separator);
						sb.append(rp.value);
					} else {
						if (i > 0) {
							sb.append("&");
						}
						// In query mode, each param's param field is appended, joined by "&" from
						// the second param onward.
						sb.append(rp.param);
					}
				}
			}
		}

		return sb.toString();
	}

	/**
	 * 改变开发(测试)环境
	 * 
	 * @param mode
	 *            int 开发模式：<br>
	 *            1、表示使用正式环境部署的服务器<br>
	 *            2、表示使用测试服务器<br>
	 *            其他数字参数，默认使用正式环境服务器
	 */
	public static final void changeDevelopMode(int mode) {
		// Case 1 and the default branch set the same values, so any mode other than 2 selects the
		// release host.
		switch (mode) {
		case 1:
			HOST = Auth2HttpURLHelper.RELEASE_HOST;
			BASE_API = HOST + "/api/v1";
			break;
		case 2:
			HOST = Auth2HttpURLHelper.DEBUG_HOST;
			BASE_API = HOST + "/api/v1";
			break;
		default:
			HOST = Auth2HttpURLHelper.RELEASE_HOST;
			BASE_API = HOST + "/api/v1";
			break;
		}
		
	}
}
