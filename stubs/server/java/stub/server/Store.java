// Part of the stub shop server (stubs/server): a stand-in for the shop backend the app calls.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The stub server's in-memory data: named collections of Gson JsonObjects.
 *
 * Seeded from seed.json, where every top-level key whose value is an array of objects becomes a
 * collection of that name (e.g. "products", "skus", "news"); any other top-level value is kept as
 * a setting ({@link #setting}). Every string in the seed has "${base}" replaced by the server's
 * base URL (http://127.0.0.1:PORT), so seeded image URLs point at the server that loaded them.
 *
 * Collections that calls create (users, carts, orders, favourites, ...) start empty and come into
 * being on first use. Ids are numbers, assigned incrementally per collection (max seeded id + 1).
 * Not thread-safe by itself: ShopServer runs every handler while holding the server's lock.
 */
public class Store {

    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<String, List<JsonObject>>();
    private final Map<String, Long> nextIds = new HashMap<String, Long>();
    private final Map<String, JsonElement> settings = new LinkedHashMap<String, JsonElement>();

    /** Login tokens: token -> user id. */
    public final Map<String, Long> tokens = new HashMap<String, Long>();

    /** Uploaded files by the name they are served under (/uploads/NAME). */
    public final Map<String, Request.Upload> blobs = new HashMap<String, Request.Upload>();

    public Store() {
    }

    /** Loads the seed file; "${base}" in every string becomes {@code baseUrl}. */
    public static Store load(Path seedFile, String baseUrl) throws IOException {
        Store store = new Store();
        Reader in = new InputStreamReader(Files.newInputStream(seedFile), StandardCharsets.UTF_8);
        try {
            JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
            seed = substitute(seed, baseUrl).getAsJsonObject();
            for (Entry<String, JsonElement> e : seed.entrySet()) {
                if (isCollection(e.getValue())) {
                    for (JsonElement item : e.getValue().getAsJsonArray()) {
                        store.put(e.getKey(), item.getAsJsonObject());
                    }
                } else {
                    store.settings.put(e.getKey(), e.getValue());
                }
            }
        } finally {
            in.close();
        }
        return store;
    }

    private static boolean isCollection(JsonElement value) {
        if (!value.isJsonArray()) {
            return false;
        }
        for (JsonElement item : value.getAsJsonArray()) {
            if (!item.isJsonObject()) {
                return false;
            }
        }
        return true;
    }

    private static JsonElement substitute(JsonElement e, String baseUrl) {
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                copy.add(en.getKey(), substitute(en.getValue(), baseUrl));
            }
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(substitute(item, baseUrl));
            }
            return copy;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(e.getAsString().replace("${base}", baseUrl));
        }
        return e;
    }

    /** The live list of a collection (created empty on first use). */
    public List<JsonObject> all(String collection) {
        List<JsonObject> list = collections.get(collection);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            collections.put(collection, list);
        }
        return list;
    }

    /** A seed value that is not a collection (or null). */
    public JsonElement setting(String key) {
        return settings.get(key);
    }

    /** The object whose "id" equals {@code id}, or null. */
    public JsonObject byId(String collection, long id) {
        for (JsonObject o : all(collection)) {
            if (o.has("id") && !o.get("id").isJsonNull() && o.get("id").getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    /** The first object whose field equals the value (loose equality, as in where), or null. */
    public JsonObject findBy(String collection, String field, Object value) {
        for (JsonObject o : all(collection)) {
            if (ShopServer.sameValue(o.get(field), ShopServer.toJson(value))) {
                return o;
            }
        }
        return null;
    }

    /** All objects whose field equals the value. */
    public List<JsonObject> findAllBy(String collection, String field, Object value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : all(collection)) {
            if (ShopServer.sameValue(o.get(field), ShopServer.toJson(value))) {
                out.add(o);
            }
        }
        return out;
    }

    /**
     * Adds a new object: assigns the next id, and "created"/"modified" (epoch seconds) unless
     * present. Returns the stored object.
     */
    public JsonObject insert(String collection, JsonObject obj) {
        long now = now();
        if (!obj.has("id")) {
            obj.addProperty("id", nextId(collection));
        }
        if (!obj.has("created")) {
            obj.addProperty("created", now);
        }
        if (!obj.has("modified")) {
            obj.addProperty("modified", now);
        }
        return put(collection, obj);
    }

    private JsonObject put(String collection, JsonObject obj) {
        all(collection).add(obj);
        if (obj.has("id") && obj.get("id").isJsonPrimitive() && obj.get("id").getAsJsonPrimitive().isNumber()) {
            long id = obj.get("id").getAsLong();
            Long next = nextIds.get(collection);
            if (next == null || next <= id) {
                nextIds.put(collection, id + 1);
            }
        }
        return obj;
    }

    /** Reserves and returns the next id of a collection (1 for an empty one). */
    public long nextId(String collection) {
        Long next = nextIds.get(collection);
        if (next == null) {
            next = 1L;
        }
        nextIds.put(collection, next + 1);
        return next;
    }

    /** Removes the object with that id; false when there was none. */
    public boolean delete(String collection, long id) {
        JsonObject o = byId(collection, id);
        return o != null && all(collection).remove(o);
    }

    /** Sets "modified" to now. */
    public static void touch(JsonObject obj) {
        obj.addProperty("modified", now());
    }

    /** Epoch seconds. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
