// Stand-in server: plays Dropbox's API and content hosts for the Dropbox SDK (files/list_folder and
// files/download), over TLS as the SDK requires, from a folder of this machine named by the system
// property "dropbox.folder". Its certificate is self-signed for 127.0.0.1; trustStore() holds it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static standin.SignCerts.integer;
import static standin.SignCerts.name;
import static standin.SignCerts.oid;
import static standin.SignCerts.seq;
import static standin.SignCerts.time;
import static standin.SignCerts.tlv;

final class DropboxApi {
    private static final char[] PASS = "standin".toCharArray();

    private DropboxApi() {
    }

    static void register(StandInServer s) {
        on(s, "/2/files/list_folder/?", c -> {
            File dir = entry(c, JsonParser.parseString(c.text().isEmpty() ? "{}" : c.text()).getAsJsonObject());
            if (!dir.isDirectory()) return error(409, "path/not_folder/");
            JsonArray entries = new JsonArray();
            File[] files = dir.listFiles();
            if (files != null) for (File f : files) entries.add(metadata(root(), f));
            JsonObject o = new JsonObject();
            o.add("entries", entries);
            o.addProperty("cursor", "0");
            o.addProperty("has_more", false);
            return Reply.json(200, o);
        });
        on(s, "/2/files/download/?", c -> {
            String arg = c.header("Dropbox-API-Arg");
            File f = entry(c, JsonParser.parseString(arg == null ? "{}" : arg).getAsJsonObject());
            if (!f.isFile()) return error(409, "path/not_file/");
            return Reply.bytes(200, "application/octet-stream", Files.readAllBytes(f.toPath()))
                    .header("Dropbox-API-Result", metadata(root(), f).toString());
        });
    }

    private static void on(StandInServer s, String path, Handler h) {
        s.route("POST", path, Access.NONE, c -> {
            try {
                return h.handle(c);
            } catch (WorkApi.Refused r) {
                return error(r.reply.status, r.getMessage());
            }
        });
    }

    /** The signed-in account's folder entry at the argument's path; no token, no access. */
    private static File entry(Call c, JsonObject arg) {
        String auth = c.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() < 8) throw new WorkApi.Refused(401, "invalid_access_token/");
        File root = root();
        if (root == null) throw new WorkApi.Refused(409, "path/not_found/");
        String path = arg.has("path") ? arg.get("path").getAsString() : "";
        File f = new File(root, path);
        try {
            if (!f.getCanonicalPath().startsWith(root.getCanonicalPath())) throw new WorkApi.Refused(409, "path/malformed_path/");
        } catch (java.io.IOException e) {
            throw new WorkApi.Refused(409, "path/malformed_path/");
        }
        if (!f.exists()) throw new WorkApi.Refused(409, "path/not_found/");
        return f;
    }

    private static File root() {
        String dir = System.getProperty("dropbox.folder");
        return dir == null || dir.isEmpty() ? null : new File(dir);
    }

    private static Reply error(int status, String summary) {
        JsonObject o = new JsonObject();
        o.addProperty("error_summary", summary);
        return Reply.json(status, o);
    }

    /** A file's or folder's metadata as the SDK reads it; the revision follows the file's content. */
    private static JsonObject metadata(File root, File f) throws Exception {
        String path = f.getCanonicalPath().substring(root.getCanonicalPath().length()).replace(File.separatorChar, '/');
        JsonObject o = new JsonObject();
        o.addProperty(".tag", f.isDirectory() ? "folder" : "file");
        o.addProperty("name", f.getName());
        o.addProperty("id", "id:" + Integer.toHexString(path.hashCode()));
        o.addProperty("path_lower", path.toLowerCase(Locale.ROOT));
        o.addProperty("path_display", path);
        if (f.isFile()) {
            SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            d.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = d.format(new Date(f.lastModified()));
            o.addProperty("client_modified", modified);
            o.addProperty("server_modified", modified);
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(f.toPath()));
            o.addProperty("rev", String.format("%040x", new BigInteger(1, hash)).substring(0, 16));
            o.addProperty("size", f.length());
        }
        return o;
    }

    // ---- TLS for 127.0.0.1

    /** A self-signed certificate for the IP address 127.0.0.1 and the context serving with it. */
    static SSLContext tls(KeyStore trust) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair kp = g.generateKeyPair();
        long now = System.currentTimeMillis();
        byte[] alg = seq(oid(SignCerts.SHA256_RSA), new byte[] {5, 0}), subject = name("CN", "127.0.0.1");
        byte[] san = seq(oid("2.5.29.17"), tlv(0x04, seq(tlv(0x87, new byte[] {127, 0, 0, 1}))));
        byte[] tbs = seq(tlv(0xA0, integer(BigInteger.valueOf(2))), integer(BigInteger.valueOf(now)), alg, subject,
                seq(time(new Date(now - 3600_000L)), time(new Date(now + 365L * 86400_000L))), subject, kp.getPublic().getEncoded(),
                tlv(0xA3, seq(san)));
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(kp.getPrivate());
        sig.update(tbs);
        byte[] der = seq(tbs, alg, tlv(0x03, new byte[] {0}, sig.sign()));
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(der));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("tls", kp.getPrivate(), PASS, new Certificate[] {cert});
        trust.load(null, null);
        trust.setCertificateEntry("standin", cert);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Writes the trust store (PKCS12, password "standin") to a temporary file. */
    static File write(KeyStore trust) throws Exception {
        File f = File.createTempFile("standin-trust", ".p12");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            trust.store(out, PASS);
        }
        return f;
    }
}
