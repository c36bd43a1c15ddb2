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

    /** the string member of an object, or null when absent */
    public static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
