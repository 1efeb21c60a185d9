// Stand-in server (plays the app's REST server on 127.0.0.1): an HTTP reply.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {
    static final Gson GSON = new Gson();

    final int status;
    final String contentType;
    final byte[] data;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String contentType, byte[] data) {
        this.status = status;
        this.contentType = contentType;
        this.data = data;
    }

    /** body: a JsonElement, a Map, a List or any object Gson can write. */
    public static Reply json(int status, Object body) {
        String s = body instanceof JsonElement ? body.toString() : GSON.toJson(body);
        return new Reply(status, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(int status, String contentType, byte[] data) {
        return new Reply(status, contentType, data);
    }

    /** The client reads Message, error_description or error; all three carry the message. */
    public static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", message);
        o.addProperty("error_description", message);
        o.addProperty("error", message);
        return json(status, o);
    }

    public Reply header(String k, String v) {
        headers.put(k, v);
        return this;
    }
}
