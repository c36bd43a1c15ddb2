/*
 * Builds the parameters for calls to one server endpoint. They go into a key-sorted map that holds
 * the action, the project flag and the platform, plus the logged-in user's id and area id when
 * these are known. The caller's own parameters follow, and last comes a sign hashed over
 * everything else. getPost returns that map for POST bodies, and genUrl reuses it and URL-encodes
 * each pair onto API for GET requests. The static addresses are worked out once when the class
 * loads, so assigning API later does not change HOST, RYCG_API, RYCG_HOST or RYCG_PAY_CALLBACK.
 */
package com.garvalin.maternalaid.net;

import android.content.Context;
import android.text.TextUtils;

import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.bean.RequestParam;
import com.garvalin.maternalaid.bean.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 生成带签名的请求参数及URL。所有请求都发往同一个接口地址API，接口方法(action)放在参数中，
 * 另外自动加上公共参数：项目标识flag、平台platform、当前用户login_uid、当前区域area_id及签名sign
 * (当前用户不用"uid"：月嫂接口以"uid"传月嫂id)
 */
public class SignHttpURLHelper {

    /**
     * 正式环境的接口地址，可用系统属性 maternalaid.api 改为其他服务器(如测试服务器)
     */
    public static final String RELEASE_API = "https://www.babycare-shop.example/api.php";

    /** 接口地址 */
    public static String API = System.getProperty("maternalaid.api", RELEASE_API);
    /** 服务器根地址，以"/"结尾 */
    private static String HOST = hostOf(API);
    /** 商城(文件上传)接口地址 */
    public static String RYCG_API = API;
    /** 商城图片地址，相对路径的图片直接拼在后面 */
    public static String RYCG_HOST = HOST;
    /** 支付宝异步通知地址 */
    public static String RYCG_PAY_CALLBACK = HOST + "alipay_notify.php";

    private static final String KEY_ACTION = "action";
    private static final String KEY_FLAG = "flag";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_UID = "login_uid";
    private static final String KEY_AREA_ID = "area_id";
    private static final String KEY_SIGN = "sign";

    private String action;
    private int flag;
    /**
     * The list reference itself is kept, so entries added to it after construction still appear in
     * later getPost calls; each call rebuilds the map from scratch.
     */
    private List<RequestParam> params;

    /**
     * @param action 接口方法，如 User.login
     * @param flag   项目标识：1 母婴服务，2 商城/系统/用户
     * @param params 请求参数，可为null
     */
    public SignHttpURLHelper(String action, int flag, List<RequestParam> params) {
        this.action = action;
        this.flag = flag;
        this.params = params;
    }

    /**
     * 用户、系统类接口(flag为2)
     *
     * @param context 未使用，公共参数取自AIDApplication
     */
    public SignHttpURLHelper(Context context, String action, List<RequestParam> params) {
        this(action, 2, params);
    }

    /**
     * @param context 未使用，公共参数取自AIDApplication
     */
    public SignHttpURLHelper(Context context, String action, int flag, List<RequestParam> params) {
        this(action, flag, params);
    }

    /**
     * 生成POST请求参数(按参数名排序，含公共参数及签名)
     *
     * @return Map<String,String>
     */
    public Map<String, String> getPost() {
        // A TreeMap keeps keys in natural String order, and both sign and genUrl depend on that
        // order; e.g. the common keys alone iterate as action, area_id, flag, login_uid, platform.
        Map<String, String> post = new TreeMap<String, String>();
        post.put(KEY_ACTION, action);
        post.put(KEY_FLAG, String.valueOf(flag));
        post.put(KEY_PLATFORM, RequestParam.PLATFORM_ANDPHONE);
        AIDApplication app = AIDApplication.getInstance();
        if (app != null) {
            User user = app.getUser_2();
            // A missing, empty or "0" uid counts as not logged in, so login_uid is left out
            // instead of being sent as 0.
            if (user != null && !TextUtils.isEmpty(user.uid) && !"0".equals(user.uid)) {
                post.put(KEY_UID, user.uid);
            }
            String areaId = app.getAreaId();
            if (!TextUtils.isEmpty(areaId)) {
                post.put(KEY_AREA_ID, areaId);
            }
        }
        // 调用者给出的参数优先于公共参数
        if (params != null) {
            for (RequestParam rp : params) {
                // Entries with a null key or value are skipped, since a null key would make the
                // TreeMap throw. A caller key equal to a common one replaces it, and a caller
                // "sign" is overwritten just below.
                if (rp != null && rp.key != null && rp.value != null) {
                    post.put(rp.key, rp.value);
                }
            }
        }
        // The sign is computed before its own key is added, so it covers every other entry but not
        // itself.
        post.put(KEY_SIGN, sign(post));
        return post;
    }

    /**
     * 生成GET请求URL: API?k=v&k=v...
     *
     * @return String
     */
    public String genUrl() {
        StringBuilder sb = new StringBuilder(API);
        sb.append(API.indexOf('?') == -1 ? "?" : "&");
        boolean first = true;
        // Each genUrl call runs getPost again, so the common fields and sign reflect the current
        // user and area. Keys and values are percent-encoded here, while the sign was computed on
        // the raw text.
        for (Map.Entry<String, String> entry : getPost().entrySet()) {
            if (!first) {
                sb.append("&");
            }
            first = false;
            sb.append(urlEncode(entry.getKey())).append("=").append(urlEncode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * 签名：按参数名排序后的 k=v&k=v 串的MD5(小写十六进制)
     */
    private static String sign(Map<String, String> sortedParams) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, so e.g. -1 prints as "ff"
                // instead of a negative number. %02x pads each byte to two digits, giving 32
                // characters for the 16-byte MD5 digest.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5 and UTF-8, so these checked exceptions are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String urlEncode(String value) {
        try {
            // URLEncoder uses form encoding, so e.g. a space becomes "+" and "&" becomes "%26".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 取接口地址的 scheme://host[:port]/ 部分
     */
    private static String hostOf(String api) {
        int schemeEnd = api.indexOf("://");
        int pathStart = schemeEnd == -1 ? -1 : api.indexOf('/', schemeEnd + 3);
        return pathStart == -1 ? api + "/" : api.substring(0, pathStart + 1);
    }
}
