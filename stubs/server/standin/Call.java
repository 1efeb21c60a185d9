// Stand-in server (plays the app's REST server on 127.0.0.1): one incoming request.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

public final class Call {
    private final String method, path, rawQuery;
    private final TreeMap<String, String> headers;
    private final byte[] body;
    private Matcher m;
    private Accounts.Token token;

    Call(String method, String path, String rawQuery, TreeMap<String, String> headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.rawQuery = rawQuery;
        this.headers = headers;
        this.body = body;
    }

    void bind(Matcher m, Accounts.Token token) {
        this.m = m;
        this.token = token;
    }

    /** The bearer token the route was reached with; null on Access.NONE routes. */
    Accounts.Token token() {
        return token;
    }

    public String method() {
        return method;
    }

    /** The decoded path, without the query. */
    public String path() {
        return path;
    }

    public String group(int i) {
        return m.group(i);
    }

    /** Case-insensitive; null when absent. */
    public String header(String name) {
        return headers.get(name);
    }

    public byte[] body() {
        return body;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; an empty object when there is no body or it is not an object. */
    public JsonObject json() {
        JsonElement e = parse();
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    public JsonArray jsonArray() {
        JsonElement e = parse();
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private JsonElement parse() {
        String t = text().trim();
        if (t.isEmpty()) return null;
        try {
            return JsonParser.parseString(t);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Map<String, String> form() {
        return decode(text());
    }

    public Map<String, String> query() {
        return decode(rawQuery);
    }

    static Map<String, String> decode(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                out.put(k, v);
            }
        }
        return out;
    }

    /** The account of the bearer token; null for a client token or none. */
    public Accounts.Account user() {
        return token == null ? null : token.account;
    }
}
