// Stand-in for the app's backend: one reply (status, content type, body) of the backend replacement.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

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

    /** 200 with plain text */
    public static Reply text(String text) {
        return new Reply(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body);
    }

    /**
     * A refused request: an HTTP error status (the app's Volley calls then take their error path and
     * its blocking HttpReqHelper answers "") with {"code":-1,"message":...}.
     */
    public static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", -1);
        o.addProperty("message", message);
        return new Reply(status, JSON, GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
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
