/*
 * Part of the backend stand-in (see StubServer): one request's fields (query, form and multipart
 * text parts together), its uploaded files and the user its access_token names.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Req {
    public final String path;
    public final Db db;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, List<Upload>> files = new HashMap<>();

    public static class Upload {
        public final String filename;
        public final byte[] data;

        public Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    public Req(String path, Db db) {
        this.path = path;
        this.db = db;
    }

    /** The field, or null. */
    public String str(String name) {
        return params.get(name);
    }

    /** The field; a missing or empty one is refused with the given message. */
    public String need(String name, String message) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) throw new ApiError(message);
        return value.trim();
    }

    public int num(String name, int defaultValue) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) return defaultValue;
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError("参数错误: " + name);
        }
    }

    public List<Upload> files(String field) {
        List<Upload> list = files.get(field);
        return list == null ? new ArrayList<Upload>() : list;
    }

    /** The user whose access_token came with the request; refused with NOT_LOGGED_IN otherwise. */
    public JsonObject user() {
        String token = params.get("access_token");
        JsonObject user = token == null || token.isEmpty() ? null : db.find("users", "access_token", token);
        if (user == null) throw new ApiError(ApiError.NOT_LOGGED_IN, "请先登录");
        return user;
    }

    public int userId() {
        return user().get("user_id").getAsInt();
    }

    /** One page (the "page" field, from 1) of the list, pageSize rows a page. */
    public <T> List<T> page(List<T> all, int pageSize) {
        int page = Math.max(1, num("page", 1));
        int from = Math.min(all.size(), (page - 1) * pageSize);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }
}
