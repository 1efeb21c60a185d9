// Stand-in server: plays the app's REST server (notes/jobs.md §4) on 127.0.0.1, with in-memory state.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    private final HttpServer http;
    private final ExecutorService pool;
    private final Accounts accounts;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private volatile Function<Accounts.Account, JsonObject> statistics;

    private StandInServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        this.accounts = new Accounts(this);
    }

    /** port 0 picks a free port. Registers every area, then part 2's WorkApi. */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        StandInServer s = new StandInServer(http, pool);
        http.createContext("/", s::serve);
        http.setExecutor(pool);
        AuthApi.register(s);
        SystemApi.register(s);
        AccountApi.register(s);
        SettingsApi.register(s);
        WorkApi.register(s);
        http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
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

    JsonObject statistics(Accounts.Account a) {
        Function<Accounts.Account, JsonObject> f = statistics;
        if (f != null) return f.apply(a);
        JsonObject o = new JsonObject();
        for (String k : new String[] {"pending", "completed", "declined", "shared"}) o.addProperty(k, 0);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = dispatch(ex);
        } catch (Exception e) {
            r = Reply.error(500, String.valueOf(e));
        }
        try {
            for (java.util.Map.Entry<String, String> h : r.headers.entrySet())
                ex.getResponseHeaders().add(h.getKey(), h.getValue());
            ex.getResponseHeaders().set("Content-Type", r.contentType);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(r.status, head || r.data.length == 0 ? -1 : r.data.length);
            if (!head && r.data.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(r.data);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getPath();
        for (Route rt : routes) {
            if (!rt.method.equals(method)) continue;
            Matcher m = rt.path.matcher(path);
            if (!m.matches()) continue;
            Accounts.Account user = null;
            if (rt.access != Access.NONE) {
                Accounts.Token t = accounts.bearer(ex.getRequestHeaders().getFirst("Authorization"));
                if (t == null) return Reply.error(401, "Invalid or expired access token");
                if (rt.access == Access.USER && t.account == null) return Reply.error(401, "A user token is required");
                user = t.account;
            }
            return rt.handler.handle(new Call(this, ex, m, readAll(ex.getRequestBody()), user));
        }
        return Reply.error(404, "Not found: " + method + " " + path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + s.url());
    }
}
