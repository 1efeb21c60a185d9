// Stand-in server (plays the app's REST server on 127.0.0.1): one incoming request.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

public final class Call {
    private final StandInServer server;
    private final HttpExchange ex;
    private final Matcher m;
    private final byte[] body;
    private final Accounts.Account user;

    Call(StandInServer server, HttpExchange ex, Matcher m, byte[] body, Accounts.Account user) {
        this.server = server;
        this.ex = ex;
        this.m = m;
        this.body = body;
        this.user = user;
    }

    public String method() {
        return ex.getRequestMethod();
    }

    public String path() {
        return ex.getRequestURI().getPath();
    }

    public String group(int i) {
        return m.group(i);
    }

    /** Case-insensitive; null when absent. */
    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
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
        return decode(ex.getRequestURI().getRawQuery());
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
        return user;
    }

    public StandInServer server() {
        return server;
    }
}
