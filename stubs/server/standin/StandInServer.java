// Stand-in server: plays the app's REST server on 127.0.0.1, with in-memory state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP/1.1 on a plain ServerSocket rather than the JDK HttpServer: the app reads response headers
 * by their exact lower-case names (x-otp, x-total-records...), and the JDK server capitalises them.
 * It also takes request lines whose path holds a space, as the app sends for "IN PROGRESS".
 */
public final class StandInServer {
    private static final class Route {
        final String method;
        final Pattern path;
        final Access access;
        final Handler handler;

        Route(String method, Pattern path, Access access, Handler handler) {
            this.method = method;
            this.path = path;
            this.access = access;
            this.handler = handler;
        }
    }

    /** PDFBox warns about each fallback font; a test suite starts this server often. */
    private static final java.util.logging.Logger PDFBOX_LOG = java.util.logging.Logger.getLogger("org.apache.pdfbox");

    static {
        PDFBOX_LOG.setLevel(java.util.logging.Level.SEVERE);
    }

    private final ServerSocket socket;
    private final ExecutorService pool;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final Accounts accounts;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private volatile Function<Accounts.Account, JsonObject> statistics;
    private volatile Function<Accounts.Account, JsonArray> signingServers;

    private StandInServer(ServerSocket socket, ExecutorService pool) {
        this.socket = socket;
        this.pool = pool;
        this.accounts = new Accounts(this);
    }

    /** port 0 picks a free port. Registers every area, then WorkApi. */
    public static StandInServer start(int port) throws IOException {
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        StandInServer s = new StandInServer(socket, pool);
        AuthApi.register(s);
        SystemApi.register(s);
        AccountApi.register(s);
        SettingsApi.register(s);
        WorkApi.register(s);
        pool.execute(s::acceptLoop);
        return s;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        for (Socket c : open) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        pool.shutdownNow();
    }

    public Accounts accounts() {
        return accounts;
    }

    /** pathRegex is matched against the whole path, without the query. */
    public void route(String method, String pathRegex, Access access, Handler h) {
        routes.add(new Route(method.toUpperCase(), Pattern.compile(pathRegex), access, h));
    }

    /** Part 2 sets the per-account package counts for /v4/account/statistics/documents/. */
    public void setStatistics(Function<Accounts.Account, JsonObject> f) {
        statistics = f;
    }

    /** Part 2 sets the signing servers an account may use (role and signature settings list them). */
    public void setSigningServers(Function<Accounts.Account, JsonArray> f) {
        signingServers = f;
    }

    /** The account's signing servers: the work store's when set, else the role's own list. */
    JsonArray signingServers(Accounts.Account a) {
        Function<Accounts.Account, JsonArray> f = signingServers;
        if (f != null) return f.apply(a);
        return a.role.getAsJsonObject("access_control").getAsJsonObject("signature").getAsJsonArray("signing_servers");
    }

    JsonObject statistics(Accounts.Account a) {
        Function<Accounts.Account, JsonObject> f = statistics;
        if (f != null) return f.apply(a);
        JsonObject o = new JsonObject();
        for (String k : new String[] {"pending", "completed", "declined", "shared"}) o.addProperty(k, 0);
        return o;
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                open.add(c);
                pool.execute(() -> connection(c));
            } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    /** Serves requests on one connection until the client closes it or asks to. */
    private void connection(Socket c) {
        try (Socket sock = c) {
            sock.setSoTimeout(120_000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            while (true) {
                String line = readLine(in);
                while (line != null && line.isEmpty()) line = readLine(in);
                if (line == null) return;
                int a = line.indexOf(' '), b = line.lastIndexOf(' ');
                if (a < 0 || b <= a) return;
                String method = line.substring(0, a).toUpperCase(), target = line.substring(a + 1, b);
                TreeMap<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int i = h.indexOf(':');
                    if (i > 0) headers.putIfAbsent(h.substring(0, i).trim(), h.substring(i + 1).trim());
                }
                if ("100-continue".equalsIgnoreCase(headers.get("Expect")))
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                byte[] body = readBody(in, headers);
                int q = target.indexOf('?');
                String rawPath = q < 0 ? target : target.substring(0, q), query = q < 0 ? null : target.substring(q + 1);
                if (rawPath.startsWith("http://")) rawPath = rawPath.replaceFirst("^http://[^/]*", "");
                String path;
                try {
                    path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
                } catch (IllegalArgumentException e) {
                    path = rawPath;
                }
                Reply r;
                try {
                    r = dispatch(new Call(method, path, query, headers, body));
                } catch (Exception e) {
                    r = Reply.error(500, String.valueOf(e));
                }
                boolean close = "close".equalsIgnoreCase(headers.get("Connection"));
                write(out, r, method.equals("HEAD"), close);
                if (close) return;
            }
        } catch (IOException ignored) {
        } finally {
            open.remove(c);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) >= 0; ) {
            if (ch == '\n') return b.toString("UTF-8").replaceAll("\r$", "");
            b.write(ch);
        }
        return b.size() > 0 ? b.toString("UTF-8") : null;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            for (String size; (size = readLine(in)) != null; ) {
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while (!readLine(in).isEmpty()) { }
                    break;
                }
                copy(in, out, n);
                readLine(in);
            }
        } else if (headers.containsKey("Content-Length")) {
            copy(in, out, Long.parseLong(headers.get("Content-Length")));
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, (int) Math.min(buf.length, n));
            if (r < 0) throw new IOException("body cut short");
            out.write(buf, 0, r);
            n -= r;
        }
    }

    private static void write(OutputStream out, Reply r, boolean head, boolean close) throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(r.status).append(' ').append(reason(r.status)).append("\r\n");
        for (Map.Entry<String, String> e : r.headers.entrySet()) h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        h.append("Content-Type: ").append(r.contentType).append("\r\n");
        h.append("Content-Length: ").append(r.data.length).append("\r\n");
        if (close) h.append("Connection: close\r\n");
        out.write(h.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        if (!head) out.write(r.data);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 302: return "Found";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 409: return "Conflict";
            default: return status < 400 ? "OK" : "Error";
        }
    }

    private Reply dispatch(Call call) throws Exception {
        for (Route rt : routes) {
            if (!rt.method.equals(call.method())) continue;
            Matcher m = rt.path.matcher(call.path());
            if (!m.matches()) continue;
            Accounts.Token t = null;
            if (rt.access != Access.NONE) {
                t = accounts.bearer(call.header("Authorization"));
                if (t == null) return Reply.error(401, "Invalid or expired access token");
                if (rt.access == Access.USER && t.account == null) return Reply.error(401, "A user token is required");
                if (t.limited && !AuthApi.OTP_STEP.matcher(call.path()).matches())
                    return Reply.error(401, "Complete the one-time password step first");
            }
            call.bind(m, t);
            return rt.handler.handle(call);
        }
        return Reply.error(404, "Not found: " + call.method() + " " + call.path());
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + s.url());
        Thread.currentThread().join();
    }
}
