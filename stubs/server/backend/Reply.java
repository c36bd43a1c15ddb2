// Stand-in for the app's backend: one reply (status, content type, body) of the backend replacement.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A reply. Action replies are raw JSON (an object or an array, not wrapped), UTF-8, with the charset
 * named in Content-Type (Volley's StringRequest decodes by it).
 */
public class Reply {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String JSON = "application/json; charset=UTF-8";

    private final int status;
    private final String contentType;
    private final byte[] body;
    private final List<String[]> headers = new ArrayList<>();

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** 200 with the JSON of a JsonElement or of any object (Gson) */
    public static Reply json(Object data) {
        return new Reply(200, JSON, GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 200 with a JSON object of these members: name, value, name, value ... (a value is a String, a
     * Number, a JsonElement or null)
     */
    public static Reply fields(Object... members) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < members.length; i += 2) {
            Object value = members[i + 1];
            o.add((String) members[i], value instanceof JsonElement ? (JsonElement) value
                    : value instanceof Number ? new JsonPrimitive((Number) value)
                    : value == null ? JsonNull.INSTANCE : new JsonPrimitive((String) value));
        }
        return json(o);
    }

    /** {code, message}: the app's ExeResult and the replies its screens read the same way */
    public static Reply message(Object code, String message) {
        return fields("code", code, "message", message);
    }

    public static Reply bytes(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body);
    }

    /**
     * A refused request: an HTTP error status (the app's Volley calls then take their error path and
     * its blocking HttpReqHelper answers "") with {"code":-1,"message":...}.
     */
    public static Reply error(int status, String message) {
        return new Reply(status, JSON, message(-1, message).body);
    }

    public Reply header(String name, String value) {
        headers.add(new String[] {name, value});
        return this;
    }

    public int status() {
        return status;
    }

    public String contentType() {
        return contentType;
    }

    public byte[] body() {
        return body;
    }

    public List<String[]> headers() {
        return headers;
    }
}
