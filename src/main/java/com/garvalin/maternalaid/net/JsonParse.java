/*
 * Turns server replies into app objects. Each instance method fetches a URL with doGet or doPost
 * inherited from HttpReqHelper and waits for the body string; most also log it under tag, then
 * parse it. Whole-object replies are mapped by Gson into beans such as User, VersionInfo,
 * DeliveryInfo and lists of RegionCity or IconLink. Command-style replies are read field by field
 * with org.json into ExeResult or Result. Errors are caught and printed, not thrown, so callers
 * get null, an empty or partial list, or a partly filled result instead of an exception.
 * parseCodeContent is the one static method and makes no network call.
 */
package com.garvalin.maternalaid.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.bean.DeliveryInfo;
import com.garvalin.maternalaid.bean.ExeResult;
import com.garvalin.maternalaid.bean.IconLink;
import com.garvalin.maternalaid.bean.Product;
import com.garvalin.maternalaid.bean.RegionCity;
import com.garvalin.maternalaid.bean.Result;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.bean.VersionInfo;
import com.garvalin.maternalaid.util.EncDecryptXor;
import com.garvalin.maternalaid.util.JETLog;
import com.garvalin.maternalaid.util.StringUtils;
import com.garvalin.maternalaid.bean.CodeContent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse extends HttpReqHelper {
    /**
     * Log tag for every logging call here; those calls write the URL and the whole raw reply.
     */
    private String tag = JsonParse.class.getSimpleName();

    /**
     * 解析用户登陆的结果
     *
     * @param url
     * @return
     */
    public User parseUesrLogin(String url) {
        String myString = doGet(url);
        JETLog.d(tag, "parseUesrLogin,url=" + url + ",return string=" + myString);
        User user = null;
        // The User is mapped only when StringUtils.checkStrNotNull accepts the reply; otherwise,
        // or when Gson fails, null is returned.
        if (StringUtils.checkStrNotNull(myString)) {
            Gson gson = new Gson();
            try {
                user = gson.fromJson(myString, User.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    /**
     * http get 请求，解析返回的 code、message，code 等于 okStusCode 时为成功
     *
     * @param url
     * @return
     */
    public ExeResult doGetHttpClient(String url, String okStusCode) {
        JETLog.d(tag, "enter JsonParse begin doGetHttpClient,url=" + url + ",okStusCode=" + okStusCode);
        ExeResult exeResult = new ExeResult();
        String myString = doGet(url);
        JETLog.d(tag, "doGetHttpClient,return myString=" + myString);
        try {
            // Both "code" and "message" are required. With okStusCode "1",
            // {"code":"1","message":"ok"} gives success true and {"code":"0","message":"x"} gives
            // false. A reply without "message" throws after code is set, so success is never
            // assigned and detail holds the JSON error text.
            JSONObject jsonObject = new JSONObject(myString);
            exeResult.code = jsonObject.getString("code");
            exeResult.detail = jsonObject.getString("message");
            exeResult.success = (exeResult.code != null && exeResult.code.equals(okStusCode)) ? true : false;
        } catch (JSONException e) {
            e.printStackTrace();
            exeResult.detail = e.getMessage();
        }
        return exeResult;
    }

    /**
     * http get 请求，解析返回的 code、message
     *
     * @param url
     * @return
     */
    public ExeResult doGetHttpClientNew(String url) {
        ExeResult exeResult = new ExeResult();
        String myString = doGet(url);
        JETLog.d(tag, "doGetHttpClient,return myString=" + myString);
        try {
            JSONObject jsonObject = new JSONObject(myString);
            exeResult.code = jsonObject.getString("code");
            exeResult.detail = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike doGetHttpClient, a parse failure leaves detail empty rather than holding the
            // error text, and no success flag is computed, so callers compare code themselves.
            exeResult.detail = "";
        }
        return exeResult;
    }


    /**
     * 解析校验结果，成功时返回 user_id、user_name
     *
     * @param url
     * @param okStusCode
     * @return
     */
    public ExeResult parseValidCode(String url, String okStusCode) {
        ExeResult exeResult = new ExeResult();
        String myString = doGet(url);
        JETLog.d(tag, "parseValidCode,url=" + url + ",return myString=" + myString);
        try {
            JSONObject jsonObject = new JSONObject(myString);
            exeResult.code = jsonObject.getString("code");
            exeResult.detail = jsonObject.getString("message");
            exeResult.success = (exeResult.code != null && exeResult.code.equals(okStusCode)) ? true : false;
            // extraContent is created only on success; optString yields "" for a missing user_id
            // or user_name, so the array always has two entries when it exists.
            if (exeResult.success) {
                exeResult.extraContent = new String[2];
                exeResult.extraContent[0] = jsonObject.optString("user_id");
                exeResult.extraContent[1] = jsonObject.optString("user_name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            exeResult.detail = e.getMessage();
        }
        return exeResult;
    }

    /**
     * 获取APP版本信息
     *
     * @param url
     * @return
     */
    public VersionInfo parseAppConfig(String url) {
        VersionInfo verConf = null;
        String myString = doGet(url);
        JETLog.d(tag, "parseAppConfig,url=" + url + ",return myString=" + myString);
        try {
            Gson gson = new Gson();
            // No blank check before Gson here; any mapping failure is printed and null is
            // returned.
            verConf = gson.fromJson(myString, VersionInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verConf;
    }

    /**
     * 修改密码、找回密码
     */
    public ExeResult password(Map<String, String> params) {
        // Sends params as a POST to SignHttpURLHelper.API; the reply text goes into message, not
        // detail as in the GET helpers, and a parse failure returns whatever code was already
        // read.
        String myString = doPost(SignHttpURLHelper.API, params);
        JETLog.d(tag, "password, return myString=" + myString);
        ExeResult exeResult = new ExeResult();
        try {
            JSONObject jsonObject = new JSONObject(myString);
            exeResult.code = jsonObject.getString("code");
            exeResult.message = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return exeResult;
    }

    /**
     * 修改个人昵称、性别、头像
     *
     * @param postfileLst
     * @param params
     * @return
     */
    public ExeResult modifyUserInfo(List<PostFile> postfileLst, Map<String, String> params) {
        // Sends the files in postfileLst together with params to SignHttpURLHelper.RYCG_API.
        String myString = doPost(SignHttpURLHelper.RYCG_API, postfileLst, null, params);
        JETLog.d(tag, "modifyUserInfo, post params=" + params + ",return myString=" + myString);
        ExeResult exeResult = new ExeResult();
        try {
            JSONObject jsonObj = new JSONObject(myString);
            if (jsonObj != null) {
                exeResult.code = jsonObj.optString("code");
                exeResult.message = jsonObj.optString("message");
                //只有成功才有后续信息
                if (exeResult.code != null && exeResult.code.trim().equals("1")) {
                    try {
                        exeResult.detail = jsonObj.getString("portrait");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return exeResult;
    }

    /**
     * 修改个人昵称、性别、头像
     *
     * @param url
     * @return
     */
    public ExeResult modifyUserInfo(String url) {
        ExeResult exeResult = new ExeResult();
        String myString = doGet(url);
        JETLog.d(tag, "modifyUserInfo,url=" + url + ",return myString=" + myString);
        try {
            JSONObject jsonObj = new JSONObject(myString);
            if (jsonObj != null) {
                // optString never throws, so code and message fall back to "" when absent; only an
                // unparsable body reaches the catch.
                exeResult.code = jsonObj.optString("code");
                exeResult.message = jsonObj.optString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return exeResult;
    }

    /**
     * 获取配送时间信息
     *
     * @param url
     * @return
     */
    public List<String> getDeliveryTime(String url) {
        List<String> deLst = new ArrayList<String>();
        String myString = doGet(url);
        try {
            // Expects a top-level JSON array; each element becomes its toString form, so
            // ["9:00-12:00", 18] gives "9:00-12:00" and "18". On any failure the items added so
            // far are kept, so the list is never null.
            JSONArray jsonObj = new JSONArray(myString);
            for (int i = 0; i < jsonObj.length(); i++) {
                String item = jsonObj.get(i).toString();
                deLst.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deLst;
    }

    /**
     * 获取个人关注商品列表信息
     *
     * @param url
     * @return
     */
    public List<Product> getGoodsFavorLst(String url) {
        List<Product> goodsLst = new ArrayList<Product>();
        String myString = doGet(url);
        JETLog.i(tag, "getGoodsFavorLst,url=" + url + ",return myString = " + myString);
        try {
            JSONArray jsonArray = new JSONArray(myString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Fields are copied by hand and renamed: goods_thumb goes into goods_img and stock
                // into goods_number.
                JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
                Product goods = new Product();
                goods.goods_id = jsonObj.optString("goods_id");
                goods.brand_name = jsonObj.optString("brand_name");
                goods.goods_name = jsonObj.optString("goods_name");
                goods.goods_img = jsonObj.optString("goods_thumb");
                try {
                    // market_price is the only field parsed as a number: "12.50" gives 12.5f,
                    // while a missing or non-numeric value leaves market_price at its default and
                    // the product is still added.
                    goods.market_price = Float.parseFloat(jsonObj.optString("market_price"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                goods.promote_price = jsonObj.optString("promote_price");
                goods.shop_price = jsonObj.optString("shop_price");
                goods.goods_number = jsonObj.optString("stock");
                goodsLst.add(goods);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return goodsLst;
    }

    /**
     * 获取收货的地址信息
     *
     * @param url
     * @return
     */
    public List<RegionCity> parseRegionGetList(String url) {
        String myString = doGet(url);
        JETLog.d(tag, "parseRegionGetList,url=" + url + ",return myString=" + myString);
        List<RegionCity> districts = null;
        Gson gson = new Gson();
        try {
            // The TypeToken keeps the generic List<RegionCity> type past erasure so Gson builds
            // RegionCity elements; on failure null is returned rather than an empty list, so
            // callers must check.
            districts = gson.fromJson(myString, new TypeToken<List<RegionCity>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return districts;
    }

    /**
     * 获取某个收货地址信息
     *
     * @param url
     * @return
     */
    public DeliveryInfo getDeliveryInfo(String url) {
        DeliveryInfo info = null;
        String myString = doGet(url);
        JETLog.d(tag, "getDeliveryInfo url=" + url + ",return myString=" + myString);
        // A blank reply skips Gson and returns null, the same as a mapping failure.
        if (!TextUtils.isEmpty(myString)) {
            Gson gson = new Gson();
            try {
                info = gson.fromJson(myString, DeliveryInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }


    /**
     * 第三方接口用户登录
     *
     * @param url
     * @return
     */
    public User userThirdPart(String url) {
        User user = null;
        String myString = doGet(url);
        // Same flow as parseUesrLogin, but gated by TextUtils.isEmpty and without logging the
        // reply.
        if (!TextUtils.isEmpty(myString)) {
            Gson gson = new Gson();
            try {
                user = gson.fromJson(myString, User.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    /**
     * 修改某个收货地址信息
     *
     * @param url
     * @return
     */
    public Result parseModifyDeliveryInfo(String url) {
        Result result = null;
        String myString = doGet(url);
        JETLog.d(tag, "parseModifyDeliveryInfo,url=" + url + ",return myString=" + myString);
        try {
            // The Result is created before parsing, so it is non-null even when the reply is not
            // JSON; its code and msg then stay unset, and a missing "message" leaves only code
            // set.
            result = new Result();
            JSONObject jsonObj = new JSONObject(myString);
            result.setCode(jsonObj.getString("code"));
            result.setMsg(jsonObj.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Serialises sortedParams to JSON, URL-encodes it and XOR-encrypts it with EncDecryptXor,
     * posts it along with fileLst, then decrypts and URL-decodes the reply and returns that text.
     */
    private String getReturnData(Map<String, String> sortedParams, String api, List<PostFile> fileLst) {
        String myString = null;
        String encrypt = null;
        String decrypt = null;
        Map<String, String> map = new HashMap<String, String>();
        JSONObject jsonObject = new JSONObject(sortedParams);
        try {
            encrypt = EncDecryptXor.encrypt(URLEncoder.encode(jsonObject.toString()),
                    "");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The whole encrypted parameter set travels in the single form field "stream"; if
        // encryption threw, this value is null.
        map.put("stream", encrypt);
        map.put("", sortedParams.get(""));
        myString = doPost(api, fileLst, null, map);
        try {
            decrypt = EncDecryptXor.decrypt(myString, "");
            decrypt = URLDecoder.decode(decrypt);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return decrypt;
    }

    public List<IconLink> parseGetBanner(String url) {
        String myString = doGet(url);
        JETLog.d(tag, "parseGetBanner,url=" + url + ",return myString=" + myString);
        List<IconLink> lst = null;
        // Only JsonSyntaxException is caught here, while the other Gson methods catch Exception.
        if (StringUtils.checkStrNotNull(myString)) {
            Gson gson = new Gson();
            try {
                lst = gson.fromJson(myString, new TypeToken<List<IconLink>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    /**
     * 解析系统最新消息
     *
     * @param url
     * @return
     */
    public String parseSystemNotice(String url) {
        String notice = null;
        String myString = doGet(url);
        JETLog.d(tag, "parseSystemNotice,url=" + url + ",return myString=" + myString);
        try {
            JSONObject jsonObj = new JSONObject(myString);
            // optString gives "" when the reply lacks "notice", while a non-JSON reply leaves
            // null, so callers can tell the two apart.
            notice = jsonObj.optString("notice");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notice;
    }

    /**
     * 解析 code、content 的回复，为空或无法解析时返回 null
     */
    public static CodeContent parseCodeContent(String response) {
        // Maps a response string the caller already holds.
        CodeContent result = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                result = new Gson().fromJson(response, CodeContent.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
