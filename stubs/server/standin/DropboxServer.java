// Stand-in for Dropbox's servers as the Dropbox SDK (com.dropbox.core) reaches them: the sign-in page
// www.dropbox.com/1/connect, which hands the app a token through its "db-<app key>" link, and, for the tokens it
// handed out, files/list_folder and files/download of the API and content hosts, serving the folder of this machine
// named by the system property "dropbox.folder". It listens on 127.0.0.1:443: the hosts file the tests' JVM is given
// (src/test/resources/standin/hosts, -Djdk.net.hosts.file in pom.xml) names it for Dropbox's hosts, and it serves
// with the certificate (standin/dropbox.pem) that the SDK's trust store in tests (com/dropbox/core/trusted-certs.raw) holds.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DropboxServer {
    private static final char[] PASS = "standin".toCharArray();
    private static final String UID = "1";
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static HttpsServer server;

    private DropboxServer() {
    }

    /** Starts the stand-in, once per process. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/1/connect", DropboxServer::connect);
        server.createContext("/2/files/list_folder", x -> {
            File dir = find(x, JsonParser.parseString(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
            if (dir == null) return;
            if (!dir.isDirectory()) {
                error(x, 409, "path", "not_folder");
                return;
            }
            JsonArray entries = new JsonArray();
            File[] files = dir.listFiles();
            Arrays.sort(files);
            for (File f : files) entries.add(metadata(f));
            JsonObject o = new JsonObject();
            o.add("entries", entries);
            o.addProperty("cursor", Integer.toHexString(entries.hashCode()));
            o.addProperty("has_more", false);
            reply(x, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/2/files/download", x -> {
            JsonObject arg = JsonParser.parseString(x.getRequestHeaders().getFirst("Dropbox-API-Arg")).getAsJsonObject();
            File f = find(x, arg);
            if (f == null) return;
            JsonObject md = metadata(f);
            if (!f.isFile() || arg.has("rev") && !arg.get("rev").getAsString().equals(md.get("rev").getAsString())) {
                error(x, 409, "path", "not_found");
                return;
            }
            x.getResponseHeaders().set("Dropbox-API-Result", md.toString());
            reply(x, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
        });
        server.start();
    }

    /** The sign-in page: the person is signed in at once, and the page sends the app's link with a new token. */
    private static void connect(HttpExchange x) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String p : x.getRequestURI().getRawQuery().split("&")) {
            String[] kv = p.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        x.getResponseHeaders().set("Location", "db-" + q.get("k") + "://1/connect?oauth_token=oauth2:&oauth_token_secret="
                + token + "&uid=" + UID + "&state=" + URLEncoder.encode(q.get("state"), "UTF-8"));
        x.sendResponseHeaders(302, -1);
        x.close();
    }

    /** The entry at the argument's path (Dropbox paths ignore case); null after answering an unknown token or path. */
    private static File find(HttpExchange x, JsonObject arg) throws IOException {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
            error(x, 401, "invalid_access_token", null);
            return null;
        }
        File f = new File(System.getProperty("dropbox.folder"));
        for (String part : arg.get("path").getAsString().split("/")) {
            File[] match = part.isEmpty() ? new File[] {f} : f.listFiles((d, n) -> n.equalsIgnoreCase(part));
            if (match == null || match.length == 0) {
                error(x, 409, "path", "not_found");
                return null;
            }
            f = match[0];
        }
        return f;
    }

    /** A file's or folder's metadata as the SDK reads it; the revision follows the file's changes. */
    private static JsonObject metadata(File f) throws IOException {
        String path = f.getCanonicalPath().substring(new File(System.getProperty("dropbox.folder")).getCanonicalPath().length());
        JsonObject o = new JsonObject();
        o.addProperty(".tag", f.isDirectory() ? "folder" : "file");
        o.addProperty("name", f.getName());
        o.addProperty("id", "id:" + Integer.toHexString(path.toLowerCase(Locale.ROOT).hashCode()));
        o.addProperty("path_lower", path.toLowerCase(Locale.ROOT));
        o.addProperty("path_display", path);
        if (f.isFile()) {
            String modified = Instant.ofEpochMilli(f.lastModified()).truncatedTo(ChronoUnit.SECONDS).toString();
            o.addProperty("client_modified", modified);
            o.addProperty("server_modified", modified);
            o.addProperty("rev", String.format("%012x", f.lastModified()));
            o.addProperty("size", f.length());
        }
        return o;
    }

    /** An error in the shape the SDK reads: {"error_summary", "error": {".tag", tag: {".tag": detail}}}. */
    private static void error(HttpExchange x, int status, String tag, String detail) throws IOException {
        JsonObject error = new JsonObject(), o = new JsonObject();
        error.addProperty(".tag", tag);
        if (detail != null) {
            JsonObject d = new JsonObject();
            d.addProperty(".tag", detail);
            error.add(tag, d);
        }
        o.addProperty("error_summary", tag + "/" + (detail == null ? "" : detail + "/"));
        o.add("error", error);
        reply(x, status, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** TLS with the stand-in's key and certificate (standin/dropbox.pem). */
    private static SSLContext tls() throws Exception {
        String pem;
        try (InputStream in = DropboxServer.class.getResourceAsStream("dropbox.pem")) {
            pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("dropbox", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(block(pem, "PRIVATE KEY"))), PASS,
                new Certificate[] {CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(block(pem, "CERTIFICATE")))});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static byte[] block(String pem, String type) {
        int start = pem.indexOf("-----BEGIN " + type + "-----") + 16 + type.length();
        return Base64.getMimeDecoder().decode(pem.substring(start, pem.indexOf("-----END " + type, start)));
    }
}
