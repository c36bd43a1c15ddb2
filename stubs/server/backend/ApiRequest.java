// Stand-in for the app's backend: a parsed and sign-checked request to the backend replacement.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request to /api.php, in the form the app's net/SignHttpURLHelper builds it: GET query params,
 * a form-urlencoded POST or a multipart POST (HttpReqHelper's avatar upload); every request carries
 * action, flag, platform, login_uid (when logged in; not "uid", which the nurse actions send as a
 * nurse id), area_id (when an area is chosen) and sign = MD5 (lower hex) of the key-sorted
 * "k=v&k=v..." of all the other text params, values not url-encoded.
 */
public class ApiRequest {
    public static final String KEY_ACTION = "action";
    public static final String KEY_UID = "login_uid";
    public static final String KEY_AREA_ID = "area_id";
    public static final String KEY_SIGN = "sign";

    /** an uploaded file part of a multipart request */
    public static class UploadedFile {
        public final String fileName;
        public final byte[] data;

        UploadedFile(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final Map<String, String> params;
    private final Map<String, UploadedFile> files;
    private final String baseUrl;

    ApiRequest(Map<String, String> params, Map<String, UploadedFile> files, String baseUrl) {
        this.params = params;
        this.files = files;
        this.baseUrl = baseUrl;
    }

    /**
     * Reads the query and the body, then checks the common params and the sign.
     *
     * @param serverBase the server's own base URL, used when the request has no Host header
     */
    static ApiRequest parse(HttpExchange ex, String serverBase) throws IOException {
        Map<String, String> params = new TreeMap<>();
        Map<String, UploadedFile> files = new HashMap<>();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
        if ("POST".equals(ex.getRequestMethod())) {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                Multipart.parse(body, boundaryOf(type), params, files);
            } else {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
            }
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        ApiRequest req = new ApiRequest(params, files, host == null ? serverBase : "http://" + host + "/");
        req.checkSign();
        return req;
    }

    private void checkSign() {
        if (isEmpty(params.get(KEY_ACTION))) {
            throw new ApiException("缺少参数 action");
        }
        String sign = params.get(KEY_SIGN);
        if (isEmpty(sign)) {
            throw new ApiException(403, "缺少签名");
        }
        if (!sign.equalsIgnoreCase(sign(params))) {
            throw new ApiException(403, "签名错误");
        }
    }

    /**
     * MD5 of the key-sorted k=v&... of every param but sign (the same as SignHttpURLHelper.sign).
     */
    private static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (KEY_SIGN.equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String action() {
        return params.get(KEY_ACTION);
    }

    /** the param, or null when absent */
    public String param(String name) {
        return params.get(name);
    }

    /** the param; a missing or empty one refuses the request */
    public String require(String name) {
        String value = params.get(name);
        if (isEmpty(value)) {
            throw new ApiException("缺少参数 " + name);
        }
        return value;
    }

    public int intParam(String name, int defaultValue) {
        String value = params.get(name);
        if (isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException("参数 " + name + " 不是数字: " + value);
        }
    }

    /** the logged-in user's id (SignHttpURLHelper adds it), or null */
    public String uid() {
        return params.get(KEY_UID);
    }

    /** the chosen area (site) id (SignHttpURLHelper adds it), or null */
    public String areaId() {
        return params.get(KEY_AREA_ID);
    }

    public UploadedFile file(String formName) {
        return files.get(formName);
    }

    /**
     * A path of the store ("images/ads/x.png") as an absolute URL on this server; absolute URLs and
     * empty values stay as they are.
     */
    public String url(String path) {
        if (isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return baseUrl + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** sets the member of the object, when it has one, to its absolute URL */
    public void absolute(JsonObject o, String member) {
        String path = Store.str(o, member);
        if (path != null) {
            o.addProperty(member, url(path));
        }
    }

    /** the same for each object of the list (when there is a list); returns the list */
    public JsonArray absolute(JsonArray list, String member) {
        if (list != null) {
            for (JsonElement e : list) {
                absolute(e.getAsJsonObject(), member);
            }
        }
        return list;
    }

    /** the page of the list the request asks for (1-based "page", "page_size" default 20) */
    public <T> List<T> page(List<T> all) {
        int page = Math.max(1, intParam("page", 1));
        int size = Math.max(1, intParam("page_size", 20));
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** null, empty or only white space */
    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void parseUrlEncoded(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (isEmpty(raw)) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq == -1 ? pair : pair.substring(0, eq);
            String value = eq == -1 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                String b = part.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new ApiException("multipart 请求缺少 boundary");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
