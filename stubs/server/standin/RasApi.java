// Stand-in server: the remote-authorisation server (RAS) that approves signing requests with a key
// held on the user's device (app.keystore, the widget's pending count).
//
// The app's RAS base URL is service_plan.ras.url + "adss/service/ras"; with ras.url = <server url> + "/ras/"
// the base B is <server url>/ras/adss/service/ras. Calls other than the token call send
// "Authorization: Bearer <RAS token>" (an access token of the app's own /authenticate works too).
// Errors are {error, error_description, Message} with 400/401/403/404.
//
//   POST B/oauth2/token            form or JSON:
//        {grant_type: "client_credentials", client_id, client_secret, user_id: <RA user id = profile ra_userid>}
//        or {grant_type: "refresh_token", refresh_token, client_id, client_secret}; client_id and client_secret
//        must be the ras.client_id / ras.client_secret of GET /v4/account (the user's enterprise's RAS client)
//        -> {access_token, token_type: "Bearer", expires_in: "<seconds>", refresh_token}
//   GET  B/devices/settings        -> the seed's ras_device_settings {device_key_type, key_size, biometric_required,
//                                      hash_algorithm} + {registered: bool, device_id: <id or null>}
//   POST B/devices/certificate     {csr: <base64 DER PKCS#10>, device: {device_id, device_name, biometric, secure_element}}
//        -> {alias, certificate: <base64 DER X.509 signed by the stand-in CA>, device_id}; registers the device
//           (its public key) for the user, replacing an earlier one. The CSR's own signature must verify.
//   GET  B/signing/request         -> the user's oldest pending request {transaction_id, request: <base64 XML>,
//                                      hash_algorithm: "SHA256", document_name, requested_on, pending_count,
//                                      pending: [{transaction_id, document_name, requested_on}, … all of them]},
//                                      or {pending_count: 0, pending: []} when there is none
//   POST B/signing/request/{transaction_id}  {authorisation: <base64 of the signed XML>}
//        -> {transaction_id, status: "APPROVED"}. The request XML is <AuthorisationData>…<DeviceID/>…</AuthorisationData>;
//           the device puts its id into <DeviceID>, signs those bytes with its key (<hash_algorithm>with<key type>) and
//           appends <Signature><DigestMethod>SHA256</DigestMethod><SignatureValue>base64</SignatureValue></Signature>
//           before </AuthorisationData> (all bytes UTF-8). The server checks it against the registered device's public key.
//   POST B/signing/request/{transaction_id}/decline  {authorisation: as above, signed the same way}
//        -> {transaction_id, status: "DECLINED"}
//
// A signature made with a capacity whose key_protection is REMOTE_AUTHORISATION (POST …/documents/{d}/sign)
// becomes such a request; approving it records the signature on the field.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RasApi {
    static final String B = "/ras/adss/service/ras";
    private static final long LIFETIME = 3600_000L;

    private static final class Device {
        String id, name;
        X509Certificate cert;
    }

    private static final class Request {
        String id, email, documentName, xml, status = "PENDING", requestedOn;
        WorkStore.Pkg pkg;
        WorkStore.Doc doc;
        WorkStore.Field field;
        JsonObject body;
    }

    private static final class Token {
        final String email;
        final boolean refresh;
        final long expiresAt;

        Token(String email, boolean refresh, long life) {
            this.email = email;
            this.refresh = refresh;
            this.expiresAt = System.currentTimeMillis() + life;
        }
    }

    private final StandInServer s;
    private final WorkStore st;
    private final Map<String, Device> devices = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();

    private RasApi(StandInServer s, WorkStore st) {
        this.s = s;
        this.st = st;
    }

    static RasApi register(StandInServer s, WorkStore st) {
        RasApi r = new RasApi(s, st);
        st.ras = r;
        r.routes();
        return r;
    }

    /** The seed's ras_requests: [{user, document}]. */
    void seed() throws Exception {
        for (JsonElement e : WorkStore.arr(st.seedJson, "ras_requests")) {
            JsonObject j = e.getAsJsonObject();
            Accounts.Account a = s.accounts().byEmail(WorkStore.str(j, "user", ""));
            if (a == null) continue;
            String doc = WorkStore.str(j, "document", "Document.pdf");
            add(a, doc, MessageDigest.getInstance("SHA-256").digest(doc.getBytes(StandardCharsets.UTF_8)));
        }
    }

    private Request add(Accounts.Account a, String documentName, byte[] hash) {
        Request r = new Request();
        r.id = "ras-" + st.newId();
        r.email = a.email;
        r.documentName = documentName;
        r.requestedOn = WorkStore.now();
        r.xml = "<AuthorisationData><TransactionID>" + r.id + "</TransactionID><UserID>" + xml(a.email) + "</UserID><DeviceID/>"
                + "<DocumentName>" + xml(documentName) + "</DocumentName><DocumentHash>" + Base64.getEncoder().encodeToString(hash)
                + "</DocumentHash><HashAlgorithm>SHA256</HashAlgorithm><RequestedOn>" + r.requestedOn + "</RequestedOn></AuthorisationData>";
        requests.add(r);
        return r;
    }

    private static String xml(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A signature on a field that waits for the signer's approval on their device. */
    void requestSigning(Accounts.Account a, WorkStore.Pkg p, WorkStore.Doc d, WorkStore.Field f, JsonObject body) throws Exception {
        if (pendingFor(p, d, f)) throw WorkApi.refuse(409, "A signing request for " + f.name + " is already waiting for approval");
        Request r = add(a, d.name, MessageDigest.getInstance("SHA-256").digest(WorkStore.signedData(d, f)));
        r.pkg = p;
        r.doc = d;
        r.field = f;
        r.body = body;
    }

    boolean pendingFor(WorkStore.Pkg p, WorkStore.Doc d, WorkStore.Field f) {
        for (Request r : requests) if (r.field == f && r.doc == d && r.pkg == p && "PENDING".equals(r.status)) return true;
        return false;
    }

    private Accounts.Account caller(Call c) {
        String h = c.header("Authorization");
        if (h != null && h.regionMatches(true, 0, "Bearer ", 0, 7)) {
            Token t = tokens.get(h.substring(7).trim());
            if (t != null && !t.refresh && t.expiresAt > System.currentTimeMillis()) return s.accounts().byEmail(t.email);
            Accounts.Token at = s.accounts().bearer(h);
            if (at != null && at.account != null) return at.account;
        }
        throw new WorkApi.Refused(401, "invalid_token");
    }

    private void on(String method, String path, Handler h) {
        WorkApi.on(s, st, method, B + path, Access.NONE, h);
    }

    private void routes() {
        on("POST", "/oauth2/token/?", c -> {
            JsonObject p = c.json();
            if (p.size() == 0) c.form().forEach(p::addProperty);
            String email;
            switch (WorkStore.str(p, "grant_type", "")) {
                case "client_credentials":
                    email = WorkStore.str(p, "user_id", WorkStore.str(p, "username", ""));
                    break;
                case "refresh_token":
                    Token t = tokens.remove(WorkStore.str(p, "refresh_token", ""));
                    if (t == null || !t.refresh || t.expiresAt < System.currentTimeMillis()) throw WorkApi.refuse(400, "The refresh token is not valid");
                    email = t.email;
                    break;
                default:
                    throw WorkApi.refuse(400, "unsupported_grant_type");
            }
            Accounts.Account a = s.accounts().byEmail(email);
            if (a == null) throw WorkApi.refuse(400, "Unknown RA user " + email);
            // the RAS client of the user's enterprise (GET /v4/account service_plan.ras)
            JsonObject client = a.enterprise == null ? null : s.accounts().enterprise(a.enterprise);
            if (client == null || !WorkStore.str(client, "ras_client_id", "").equals(WorkStore.str(p, "client_id", null))
                    || !WorkStore.str(client, "ras_client_secret", "").equals(WorkStore.str(p, "client_secret", null)))
                throw WorkApi.refuse(401, "invalid_client");
            JsonObject settings = WorkStore.obj(a.plan, "settings");
            if (settings.has("authorized_signing") && !WorkStore.bool(settings, "authorized_signing"))
                throw WorkApi.refuse(403, "Remote authorisation is not enabled for this account");
            String access = Accounts.random(32), refresh = Accounts.random(32);
            tokens.put(access, new Token(a.email, false, LIFETIME));
            tokens.put(refresh, new Token(a.email, true, 14 * 24 * LIFETIME));
            JsonObject o = new JsonObject();
            o.addProperty("access_token", access);
            o.addProperty("token_type", "Bearer");
            o.addProperty("expires_in", String.valueOf(LIFETIME / 1000));
            o.addProperty("refresh_token", refresh);
            return Reply.json(200, o);
        });
        on("GET", "/devices/settings/?", c -> {
            Device d = devices.get(caller(c).email.toLowerCase());
            JsonObject o = WorkStore.obj(st.seedJson, "ras_device_settings").deepCopy();
            o.addProperty("registered", d != null);
            o.addProperty("device_id", d == null ? null : d.id);
            return Reply.json(200, o);
        });
        on("POST", "/devices/certificate/?", c -> {
            Accounts.Account a = caller(c);
            JsonObject b = c.json(), dev = WorkStore.obj(b, "device");
            X509Certificate cert;
            try {
                cert = st.certs.issueFromCsr(Base64.getMimeDecoder().decode(WorkStore.str(b, "csr", "")));
            } catch (Exception e) {
                throw WorkApi.refuse(400, "The certificate request is not valid: " + e.getMessage());
            }
            Device d = new Device();
            d.id = WorkStore.str(dev, "device_id", "");
            if (d.id.isEmpty()) throw WorkApi.refuse(400, "The device id is missing");
            d.name = WorkStore.str(dev, "device_name", "");
            d.cert = cert;
            devices.put(a.email.toLowerCase(), d);
            JsonObject o = new JsonObject();
            o.addProperty("alias", "ras-" + d.id);
            o.addProperty("certificate", SignCerts.b64(cert));
            o.addProperty("device_id", d.id);
            return Reply.json(200, o);
        });
        on("GET", "/signing/request/?", c -> {
            Accounts.Account a = caller(c);
            List<Request> mine = new ArrayList<>();
            for (Request r : requests) if (r.email.equalsIgnoreCase(a.email) && "PENDING".equals(r.status)) mine.add(r);
            JsonObject o = new JsonObject();
            o.addProperty("pending_count", mine.size());
            JsonArray list = new JsonArray();
            for (Request r : mine) {
                JsonObject item = new JsonObject();
                item.addProperty("transaction_id", r.id);
                item.addProperty("document_name", r.documentName);
                item.addProperty("requested_on", r.requestedOn);
                list.add(item);
            }
            o.add("pending", list);
            if (!mine.isEmpty()) {
                Request r = mine.get(0);
                o.addProperty("transaction_id", r.id);
                o.addProperty("request", Base64.getEncoder().encodeToString(r.xml.getBytes(StandardCharsets.UTF_8)));
                o.addProperty("hash_algorithm", "SHA256");
                o.addProperty("document_name", r.documentName);
                o.addProperty("requested_on", r.requestedOn);
            }
            return Reply.json(200, o);
        });
        on("POST", "/signing/request/([^/]+)/?", c -> {
            Accounts.Account a = caller(c);
            Request r = authorised(c, a);
            r.status = "APPROVED";
            if (r.field != null && st.packages.containsValue(r.pkg) && r.field.sig == null) {
                st.sign(r.pkg, r.doc, r.field, a, "ADVANCED_ELECTRONIC_SIGNATURE", r.body, null, null);
                st.signedBy(r.pkg, a);
            }
            return Reply.json(200, result(r));
        });
        on("POST", "/signing/request/([^/]+)/decline/?", c -> {
            Request r = authorised(c, caller(c));
            r.status = "DECLINED";
            return Reply.json(200, result(r));
        });
    }

    /** The pending request of the path, with an authorisation signed by the user's registered device. */
    private Request authorised(Call c, Accounts.Account a) {
        Request r = pending(a, c.group(1));
        Device d = devices.get(a.email.toLowerCase());
        if (d == null) throw WorkApi.refuse(403, "No device is registered for remote authorisation");
        verify(r, d, new String(Base64.getMimeDecoder().decode(WorkStore.str(c.json(), "authorisation", "")), StandardCharsets.UTF_8));
        return r;
    }

    private Request pending(Accounts.Account a, String id) {
        for (Request r : requests)
            if (r.id.equals(id) && r.email.equalsIgnoreCase(a.email)) {
                if (!"PENDING".equals(r.status)) throw WorkApi.refuse(409, "The request has already been " + r.status.toLowerCase());
                return r;
            }
        throw WorkApi.refuse(404, "Signing request not found");
    }

    private static JsonObject result(Request r) {
        JsonObject o = new JsonObject();
        o.addProperty("transaction_id", r.id);
        o.addProperty("status", r.status);
        return o;
    }

    private static final Pattern SIGNATURE = Pattern.compile("<Signature><DigestMethod>([A-Za-z0-9-]*)</DigestMethod><SignatureValue>([A-Za-z0-9+/=\\s]+)</SignatureValue></Signature></AuthorisationData>$");

    /** The signed XML must be the request with this device's id, plus a signature that verifies with the device key. */
    private static void verify(Request r, Device d, String signed) {
        String expected = r.xml.replace("<DeviceID/>", "<DeviceID>" + d.id + "</DeviceID>");
        String head = expected.substring(0, expected.length() - "</AuthorisationData>".length());
        Matcher m = SIGNATURE.matcher(signed);
        if (!signed.startsWith(head) || !m.find() || m.start() != head.length()) throw WorkApi.refuse(400, "The authorisation does not match the request");
        try {
            PublicKey key = d.cert.getPublicKey();
            String hash = m.group(1).isEmpty() || "null".equals(m.group(1)) ? "SHA256" : m.group(1).replace("-", "");
            Signature v = Signature.getInstance(hash + "with" + ("EC".equals(key.getAlgorithm()) ? "ECDSA" : "RSA"));
            v.initVerify(key);
            v.update(expected.getBytes(StandardCharsets.UTF_8));
            if (v.verify(Base64.getMimeDecoder().decode(m.group(2)))) return;
        } catch (Exception e) {
            throw WorkApi.refuse(400, "The signature could not be checked: " + e.getMessage());
        }
        throw WorkApi.refuse(403, "The signature does not verify with the registered device key");
    }
}
