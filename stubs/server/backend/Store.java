// Stand-in for the app's backend: the in-memory data of the backend replacement, seeded from seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * The data the server answers from: the seed file's JSON tree, kept in memory and changed by the
 * requests (the file itself is never written). Each area reads and writes its own top-level
 * sections ("cities", "homes", "version", ...). Handlers run one at a time (ActionRegistry locks
 * the store).
 */
public class Store {
    private final JsonObject root;

    public Store(JsonObject root) {
        this.root = root;
    }

    public static Store load(File seed) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(seed.toPath()), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    /** a top-level object section; created empty when the seed has none */
    public JsonObject object(String name) {
        JsonElement e = root.get(name);
        if (e == null || e.isJsonNull()) {
            JsonObject o = new JsonObject();
            root.add(name, o);
            return o;
        }
        return e.getAsJsonObject();
    }

    /** a top-level array section; created empty when the seed has none */
    public JsonArray array(String name) {
        JsonElement e = root.get(name);
        if (e == null || e.isJsonNull()) {
            JsonArray a = new JsonArray();
            root.add(name, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    /** the entry of an array section whose member equals the value (compared as strings), or null */
    public JsonObject find(String section, String member, String value) {
        return find(array(section), member, value);
    }

    /** the entry of the list whose member equals the value (compared as strings), or null */
    public static JsonObject find(JsonArray list, String member, String value) {
        if (list != null && value != null) {
            for (JsonElement e : list) {
                if (value.equals(str(e.getAsJsonObject(), member))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** the list of a key (a user's id) in an object section {key: [...]}; created empty */
    public JsonArray list(String section, String key) {
        JsonObject lists = object(section);
        if (!lists.has(key)) {
            lists.add(key, new JsonArray());
        }
        return lists.getAsJsonArray(key);
    }

    /** one more than the largest number member of the entries of a section: an array or {key: [...]} */
    public int nextId(String section, String member) {
        JsonArray all = new JsonArray();
        JsonElement e = root.get(section);
        if (e != null && e.isJsonArray()) {
            all = e.getAsJsonArray();
        } else if (e != null && e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> list : e.getAsJsonObject().entrySet()) {
                all.addAll(list.getValue().getAsJsonArray());
            }
        }
        int max = 0;
        for (JsonElement entry : all) {
            max = Math.max(max, entry.getAsJsonObject().get(member).getAsInt());
        }
        return max + 1;
    }

    /** whether category catId of a section [{cat_id, parent_id}] is ancestorId or lies below it */
    public boolean isWithin(String section, String catId, String ancestorId) {
        String id = catId;
        while (id != null) {
            if (id.equals(ancestorId)) {
                return true;
            }
            JsonObject c = find(section, "cat_id", id);
            id = c == null ? null : str(c, "parent_id");
        }
        return false;
    }

    /** the string member of an object, or null when absent */
    public static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
