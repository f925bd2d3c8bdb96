/*
 * Part of the backend stand-in (see StubServer): its state, in memory, as tables of JSON rows,
 * seeded from seed.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Db {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    /** uploaded files by their path under /uploads/ */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** SMS codes sent, by "type:mobile" */
    public final Map<String, String> smsCodes = new HashMap<>();

    public Db() {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                Db.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                table(table.getKey()).add(row.getAsJsonObject());
            }
        }
    }

    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** Adds the row, giving it the next number under idField unless it has one. */
    public synchronized JsonObject insert(String table, String idField, JsonObject row) {
        if (!row.has(idField)) row.addProperty(idField, nextId(table, idField));
        table(table).add(row);
        return row;
    }

    public synchronized int nextId(String table, String idField) {
        int max = lastIds.containsKey(table) ? lastIds.get(table) : 0;
        for (JsonObject row : table(table)) {
            if (row.has(idField)) max = Math.max(max, row.get(idField).getAsInt());
        }
        lastIds.put(table, max + 1);
        return max + 1;
    }

    /** The first row whose field equals value (compared as text), or null. */
    public synchronized JsonObject find(String table, String field, Object value) {
        for (JsonObject row : table(table)) {
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(String.valueOf(value))) return row;
        }
        return null;
    }

    /** Newest first: rows are kept in the order they were added, and lists show the last added on top. */
    public synchronized List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> result = new ArrayList<>();
        List<JsonObject> rows = table(table);
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (test.test(rows.get(i))) result.add(rows.get(i));
        }
        return result;
    }

    public synchronized JsonObject user(int userId) {
        return find("users", "user_id", userId);
    }

    public synchronized boolean follows(int userId, int followedId) {
        for (JsonObject row : table("follows")) {
            if (row.get("user_id").getAsInt() == userId && row.get("follow_user_id").getAsInt() == followedId) return true;
        }
        return false;
    }

    /** Keeps an uploaded file and answers the URL under which the server gives it back. */
    public synchronized String saveUpload(Req.Upload upload) {
        String name = uploads.size() + 1 + "_" + upload.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, upload.data);
        return StubServer.publicUrl() + "/uploads/" + name;
    }

    /** The list as a JSON array. */
    public static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) array.add(row);
        return array;
    }

    public static JsonObject success(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success_msg", message);
        return reply;
    }
}
