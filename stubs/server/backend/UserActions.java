// Stand-in for the app's backend: the User.* account actions of the backend replacement.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.regex.Pattern;

/**
 * The accounts: seed section "users" [{uid, user_name, password, mobile_phone, nickname, sex, email,
 * area_id, user_type (0 = third-party), status, portrait, invitation_code, delivery_info {consignee,
 * mobile, tel, address, province, city, district}}]; third-party accounts also keep thirdparty and
 * openid, registered ones their referer. Runtime sections: "user_codes" (the SMS codes the server
 * would text, by purpose and mobile) and "feedbacks". Replies are bare JSON with the codes each
 * screen tests ("403" code sent, "406" registered, "205" password set, "503" delivery info, "1"
 * user info / feedback); a refused request is answered 200 with another code and a message, so the
 * screen shows it. Login replies the user (without the password), or {content: reason}.
 */
public class UserActions implements ActionArea {

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final String CODE_REGIST = "regist";
    private static final String CODE_FORGET = "forget";

    private final Random random = new Random();

    @Override
    public void register(ActionRegistry registry) {
        registry.add("User.login", this::login);
        registry.add("User.thirdpart", this::thirdpart);
        registry.add("User.getCode", this::getCode);
        registry.add("User.register", this::register);
        registry.add("User.sendCode", this::sendCode);
        registry.add("User.forgetPassword", this::forgetPassword);
        registry.add("User.modifyPassword", this::modifyPassword);
        registry.add("User.modifyDeliveryInfo", this::modifyDeliveryInfo);
        registry.add("User.modifyUserInfo", this::modifyUserInfo);
        registry.add("User.feedback", this::feedback);
    }

    /** username (user name or mobile) + password → the user (LoginActivity: uid and area_id set) */
    private Reply login(ApiRequest req, Store store) {
        JsonObject user = findByAccount(store, req.require("username"));
        if (user == null || !req.require("password").equals(Store.str(user, "password"))) {
            return Reply.fields("content", "用户名或密码错误");
        }
        return Reply.json(userJson(req, store, user));
    }

    /**
     * thirdparty ("qq"/"weibo") + openid + token: the account bound to that openid, made on the
     * first sign-in in the request's area.
     */
    private Reply thirdpart(ApiRequest req, Store store) {
        String thirdparty = req.require("thirdparty");
        String openid = req.require("openid");
        req.require("token");
        JsonObject user = null;
        for (JsonElement e : users(store)) {
            JsonObject u = e.getAsJsonObject();
            if (thirdparty.equals(Store.str(u, "thirdparty")) && openid.equals(Store.str(u, "openid"))) {
                user = u;
            }
        }
        if (user == null) {
            String areaId = req.areaId();
            if (RegionActions.findSite(store, areaId) == null) {
                return Reply.fields("content", "请先选择服务网点");
            }
            user = newUser(store, thirdparty + "_" + openid.substring(0, Math.min(8, openid.length())).toLowerCase(),
                    null, null, areaId);
            user.addProperty("user_type", 0);
            user.addProperty("thirdparty", thirdparty);
            user.addProperty("openid", openid);
        }
        return Reply.json(userJson(req, store, user));
    }

    /** registration code: mobile + uuid; "403" when kept (and texted) */
    private Reply getCode(ApiRequest req, Store store) {
        String mobile = req.require("mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            return Reply.message("401", "手机号码格式不正确");
        }
        if (findByAccount(store, mobile) != null) {
            return Reply.message("402", "该手机号已注册");
        }
        keepCode(store, CODE_REGIST, mobile, req.require("uuid"));
        return Reply.message("403", "验证码已发送");
    }

    /**
     * mobile, password, username, area_id (the chosen site), city_id, dist_id, address, code (when
     * the app asks for one), invitation_code (another user's) → "406"
     */
    private Reply register(ApiRequest req, Store store) {
        String mobile = req.require("mobile");
        String password = req.require("password");
        String username = req.param("username") == null ? mobile : req.param("username");
        if (!MOBILE.matcher(mobile).matches()) {
            return Reply.message("407", "手机号码格式不正确");
        }
        if (findByAccount(store, mobile) != null || findByAccount(store, username) != null) {
            return Reply.message("407", "该手机号已注册");
        }
        String areaId = req.param("area_id");
        if (RegionActions.findSite(store, areaId) == null) {
            return Reply.message("407", "请选择注册项目点");
        }
        String code = req.param("code");
        if (code != null && !useCode(store, CODE_REGIST, mobile, null, code)) {
            return Reply.message("407", "验证码错误");
        }
        JsonObject referer = null;
        String invitation = req.param("invitation_code");
        if (!ApiRequest.isEmpty(invitation)) {
            for (JsonElement e : users(store)) {
                if (invitation.equalsIgnoreCase(Store.str(e.getAsJsonObject(), "invitation_code"))) {
                    referer = e.getAsJsonObject();
                }
            }
            if (referer == null) {
                return Reply.message("407", "邀请码不存在");
            }
        }
        JsonObject user = newUser(store, username, mobile, password, areaId);
        if (referer != null) {
            user.addProperty("referer", Store.str(referer, "uid"));
        }
        return Reply.message("406", "注册成功");
    }

    /** forgot-password code: mobile + uuid of a registered user; "403" with user_id, user_name */
    private Reply sendCode(ApiRequest req, Store store) {
        String mobile = req.require("mobile");
        JsonObject user = findByAccount(store, mobile);
        if (user == null || Store.str(user, "password") == null) {
            return Reply.message("404", "该手机号未注册");
        }
        keepCode(store, CODE_FORGET, mobile, req.require("uuid"));
        return Reply.fields("code", "403", "message", "验证码已发送", "user_id", Store.str(user, "uid"),
                "user_name", Store.str(user, "user_name"));
    }

    /** mobile, uuid and code of User.sendCode, password (user_id when known) → "205" */
    private Reply forgetPassword(ApiRequest req, Store store) {
        String mobile = req.require("mobile");
        JsonObject user = findByAccount(store, mobile);
        String userId = req.param("user_id");
        if (user == null || (!ApiRequest.isEmpty(userId) && !userId.equals(Store.str(user, "uid")))) {
            return Reply.message("204", "该手机号未注册");
        }
        if (!useCode(store, CODE_FORGET, mobile, req.param("uuid"), req.require("code"))) {
            return Reply.message("204", "验证码错误");
        }
        user.addProperty("password", req.require("password"));
        return Reply.message("205", "密码修改成功");
    }

    /** the logged-in user's (uid) old_password + new_password → "205" */
    private Reply modifyPassword(ApiRequest req, Store store) {
        JsonObject user = findUser(store, req.uid());
        if (user == null) {
            return Reply.message("201", "请先登录");
        }
        if (!req.require("old_password").equals(Store.str(user, "password"))) {
            return Reply.message("206", "原密码错误");
        }
        user.addProperty("password", req.require("new_password"));
        return Reply.message("205", "密码修改成功");
    }

    /** the logged-in user's (uid) consignee, mobile, address (tel) → "503" */
    private Reply modifyDeliveryInfo(ApiRequest req, Store store) {
        JsonObject user = findUser(store, req.uid());
        if (user == null) {
            return Reply.message("502", "请先登录");
        }
        JsonElement old = user.get("delivery_info");
        JsonObject info = old == null || old.isJsonNull() ? new JsonObject() : old.getAsJsonObject();
        info.addProperty("consignee", req.require("consignee"));
        info.addProperty("mobile", req.require("mobile"));
        info.addProperty("address", req.require("address"));
        if (req.param("tel") != null) {
            info.addProperty("tel", req.param("tel"));
        }
        user.add("delivery_info", info);
        return Reply.message("503", "修改收货信息成功");
    }

    /**
     * user_id, nickname, sex and (multipart) the file part "portrait" → "1"; with a portrait the
     * reply's portrait is the new picture's URL
     */
    private Reply modifyUserInfo(ApiRequest req, Store store) {
        String userId = req.param("user_id") == null ? req.uid() : req.param("user_id");
        JsonObject user = findUser(store, userId);
        if (user == null) {
            return Reply.message("0", "用户不存在");
        }
        if (req.param("nickname") != null) {
            user.addProperty("nickname", req.param("nickname"));
        }
        if (req.param("sex") != null) {
            user.addProperty("sex", req.param("sex"));
        }
        ApiRequest.UploadedFile file = req.file("portrait");
        JsonObject reply = new JsonObject();
        if (file != null) {
            if (file.data.length == 0) {
                return Reply.message("0", "上传的头像为空");
            }
            int count = intOf(user, "portrait_count", 0) + 1;
            String name = file.fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
            String path = "images/portraits/" + userId + "_" + count + name;
            user.addProperty("portrait_count", count);
            user.addProperty("portrait", path);
            user.addProperty("portrait_size", file.data.length);
            reply.addProperty("portrait", req.url(path));
        }
        reply.addProperty("code", "1");
        reply.addProperty("message", "修改成功");
        return Reply.json(reply);
    }

    /** user_id + content (FeedbackActivity) → "1"; kept in "feedbacks" */
    private Reply feedback(ApiRequest req, Store store) {
        String userId = req.param("user_id") == null ? req.uid() : req.param("user_id");
        if (findUser(store, userId) == null) {
            return Reply.message("0", "请先登录");
        }
        String content = req.require("content").trim();
        if (content.isEmpty()) {
            return Reply.message("0", "请输入反馈内容");
        }
        JsonObject item = new JsonObject();
        item.addProperty("user_id", userId);
        item.addProperty("content", content);
        item.addProperty("add_time", System.currentTimeMillis() / 1000);
        store.array("feedbacks").add(item);
        return Reply.message("1", "留言成功");
    }

    // ---------------------------------------------------------------- users

    static JsonArray users(Store store) {
        return store.array("users");
    }

    /** the user with this uid, or null */
    static JsonObject findUser(Store store, String uid) {
        return store.find("users", "uid", uid);
    }

    /** the request's logged-in user; a request without a known user is refused */
    static JsonObject loggedIn(ApiRequest req, Store store) {
        JsonObject user = findUser(store, req.uid());
        if (user == null) {
            throw new ApiException(403, "请先登录");
        }
        return user;
    }

    /** the user whose user_name or mobile_phone is this account, or null */
    private static JsonObject findByAccount(Store store, String account) {
        for (JsonElement e : users(store)) {
            JsonObject u = e.getAsJsonObject();
            if (account.equals(Store.str(u, "user_name")) || account.equals(Store.str(u, "mobile_phone"))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject newUser(Store store, String userName, String mobile, String password, String areaId) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", String.valueOf(store.nextId("users", "uid")));
        user.addProperty("user_name", userName);
        user.addProperty("password", password);
        user.addProperty("mobile_phone", mobile == null ? "" : mobile);
        user.addProperty("nickname", "");
        user.addProperty("sex", "0");
        user.addProperty("email", "");
        user.addProperty("area_id", areaId);
        user.addProperty("user_type", 1);
        user.addProperty("status", 1);
        user.addProperty("portrait", "");
        user.addProperty("invitation_code", newInvitationCode(store));
        users(store).add(user);
        return user;
    }

    /** six letters/digits no other user has */
    private String newInvitationCode(Store store) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            boolean taken = false;
            for (JsonElement e : users(store)) {
                taken |= sb.toString().equalsIgnoreCase(Store.str(e.getAsJsonObject(), "invitation_code"));
            }
            if (!taken) {
                return sb.toString();
            }
        }
    }

    /** the user as the app's User bean reads it: no password, absolute portrait, the site's name and tel */
    private static JsonObject userJson(ApiRequest req, Store store, JsonObject user) {
        JsonObject o = user.deepCopy();
        o.remove("password");
        o.remove("openid");
        o.remove("thirdparty");
        o.remove("referer");
        o.remove("portrait_count");
        o.remove("portrait_size");
        req.absolute(o, "portrait");
        JsonObject site = RegionActions.findSite(store, Store.str(user, "area_id"));
        if (site != null) {
            o.addProperty("area_name", Store.str(site, "name"));
            o.addProperty("area_tel", Store.str(site, "tel"));
        }
        return o;
    }

    // ---------------------------------------------------------------- SMS codes

    /** makes and keeps the 6-digit code the server would text to the mobile */
    private void keepCode(Store store, String purpose, String mobile, String uuid) {
        JsonObject kept = new JsonObject();
        kept.addProperty("code", String.format("%06d", random.nextInt(1000000)));
        kept.addProperty("uuid", uuid);
        store.object("user_codes").add(purpose + ":" + mobile, kept);
    }

    /**
     * true when the code is the one kept for the mobile (and, given a uuid, the request that asked
     * for it); a matching code is used up
     */
    private static boolean useCode(Store store, String purpose, String mobile, String uuid, String code) {
        JsonObject codes = store.object("user_codes");
        JsonElement e = codes.get(purpose + ":" + mobile);
        if (e == null) {
            return false;
        }
        JsonObject kept = e.getAsJsonObject();
        if (!code.equals(Store.str(kept, "code")) || (uuid != null && !uuid.equals(Store.str(kept, "uuid")))) {
            return false;
        }
        codes.remove(purpose + ":" + mobile);
        return true;
    }

    private static int intOf(JsonObject o, String name, int defaultValue) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? defaultValue : e.getAsInt();
    }
}
