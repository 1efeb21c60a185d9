// Stand-in server: the CSC remote-signing server, both as the signing server itself
// (host_url = <server url>/csc/v1/) and "through the server" under /v4/csc/**.
//
// Signing server, relative to host_url (JSON bodies; oauth2/token also takes a form body):
//   GET  oauth2/authorize ?client_id&redirect_uri&scope=service|credential&credentialID&numSignatures&hash&account_token&state
//        -> 302 to redirect_uri?code=..&state=.. when account_token is valid, else an HTML sign-in form
//   POST oauth2/authorize (form: the same + username, password) -> 302 to redirect_uri?code=..&state=..
//   POST oauth2/token {grant_type=authorization_code, code, client_id, client_secret, redirect_uri}
//        -> {access_token, token_type: "Bearer", expires_in}; a credential-scope token also serves as SAD
//   POST oauth2/revoke {token} ; POST auth/revoke {token} (Bearer)
//   POST info -> {specs, name, authType, oauth2, methods, ...}
//   POST credentials/list (Bearer) -> {credentialIDs: [..]}
//   POST credentials/info {credentialID, certificates, certInfo, authInfo} -> {key{status,algo,len}, cert{status,
//        certificates,issuerDN,subjectDN,serialNumber,validFrom,validTo}, authMode: "explicit", SCAL: "2", PIN{..}, OTP{..}}
//        (PIN and OTP as the user's credential in the seed, csc_credentials, needs them; users not there have no credential)
//   POST credentials/sendOTP {credentialID} -> 204 (the OTP is issued as Accounts.issueOtp("csc:" + credentialID))
//   POST credentials/authorize {credentialID, numSignatures, hash[], PIN, OTP (those needed)} -> {SAD, expiresIn}
//   POST signatures/signHash {credentialID, SAD, hash[], hashAlgo, signAlgo} -> {signatures: [..]} (RSA, PKCS#1 v1.5)
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CscApi {
    static final String BASE = "/csc/v1/";
    static final String SHA256 = "2.16.840.1.101.3.4.2.1";
    private static final byte[] SHA256_DIGEST_INFO = {0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20};
    private static final long LIFETIME = 3600_000L;

    /** An authorisation code, access token or SAD: whose, what for, until when. */
    private static final class Grant {
        final String email, scope, credentialId;
        final List<String> hashes;
        final long expiresAt = System.currentTimeMillis() + LIFETIME;
        int uses;

        Grant(String email, String scope, String credentialId, List<String> hashes, int uses) {
            this.email = email;
            this.scope = scope;
            this.credentialId = credentialId;
            this.hashes = hashes;
            this.uses = uses;
        }

        boolean live() {
            return expiresAt > System.currentTimeMillis() && uses > 0;
        }
    }

    private final StandInServer s;
    private final WorkStore st;
    private final Map<String, Grant> codes = new HashMap<>(), tokens = new HashMap<>(), sads = new HashMap<>(), accountTokens = new HashMap<>();
    /** state of GET …/hash -> {package, document, field, request body}. */
    private final Map<String, JsonObject> states = new HashMap<>();

    private CscApi(StandInServer s, WorkStore st) {
        this.s = s;
        this.st = st;
    }

    static void register(StandInServer s, WorkStore st) {
        new CscApi(s, st).routes();
    }

    private void on(String method, String path, Access access, Handler h) {
        WorkApi.on(s, st, method, path, access, h);
    }

    private static Reply cscError(int status, String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        o.addProperty("Message", description);
        return Reply.json(status, o);
    }

    /** Body fields from JSON or a form (oauth2/token sends JSON labelled as a form). */
    private static JsonObject params(Call c) {
        JsonObject o = c.json();
        if (o.size() == 0) c.form().forEach(o::addProperty);
        return o;
    }

    private Grant bearer(Call c) {
        String h = c.header("Authorization");
        Grant g = h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? tokens.get(h.substring(7).trim()) : null;
        if (g == null || !g.live()) throw new WorkApi.Refused(401, "invalid_token");
        return g;
    }

    private SignCerts.Credential credential(Grant g, String id) throws Exception {
        Accounts.Account a = s.accounts().byEmail(g.email);
        SignCerts.Credential c = st.certs.credential(a.email, a.name);
        if (!c.id.equals(id) || needs(a.email) == null) throw new WorkApi.Refused(400, "invalid credentialID");
        return c;
    }

    /** The user's credential in the seed (csc_credentials: {PIN, OTP}, what authorising it needs), or null when they have none. */
    private JsonObject needs(String email) {
        JsonObject all = WorkStore.obj(st.seedJson, "csc_credentials");
        return all.has(email) ? all.getAsJsonObject(email) : null;
    }

    private String issue(Map<String, Grant> into, Grant g) {
        String v = Accounts.random(24);
        into.put(v, g);
        return v;
    }

    private JsonObject token(Grant code) {
        code.uses = 0;
        Grant t = new Grant(code.email, code.scope, code.credentialId, code.hashes, Integer.MAX_VALUE);
        String value = issue(tokens, t);
        if ("credential".equals(code.scope)) sads.put(value, new Grant(code.email, "sad", code.credentialId, code.hashes, 1));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", value);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", LIFETIME / 1000);
        return o;
    }

    /** signHash: checks the SAD against the credential and hashes, and signs each SHA-256 hash with the credential key. */
    private JsonArray signHashes(String email, String credentialId, String sad, List<String> hashes) throws Exception {
        Grant g = sads.get(sad == null ? "" : sad);
        if (g == null || !g.live() || !g.email.equals(email) || !credentialId.equals(g.credentialId)) throw new WorkApi.Refused(400, "invalid SAD");
        if (g.hashes != null && !g.hashes.isEmpty() && !g.hashes.containsAll(hashes)) throw new WorkApi.Refused(400, "The hashes were not authorised");
        // Each signHash call takes a single use off the SAD, however many hashes it signs. In the
        // CSC API, numSignatures counts the signatures a SAD allows.
        g.uses--;
        SignCerts.Credential cred = st.certs.credentialById(credentialId);
        JsonArray out = new JsonArray();
        for (String h : hashes) {
            byte[] hash = Base64.getMimeDecoder().decode(h.replace('-', '+').replace('_', '/'));
            if (hash.length != 32) throw new WorkApi.Refused(400, "Only SHA-256 hashes can be signed");
            byte[] info = java.util.Arrays.copyOf(SHA256_DIGEST_INFO, SHA256_DIGEST_INFO.length + 32);
            System.arraycopy(hash, 0, info, SHA256_DIGEST_INFO.length, 32);
            Signature sig = Signature.getInstance("NONEwithRSA");
            sig.initSign(cred.keys.getPrivate());
            sig.update(info);
            out.add(Base64.getEncoder().encodeToString(sig.sign()));
        }
        return out;
    }

    private static List<String> strings(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : WorkStore.arr(o, k)) out.add(e.getAsString());
        return out;
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private Reply authorized(Map<String, String> q, Accounts.Account a) throws Exception {
        String redirect = q.get("redirect_uri");
        if (redirect == null || redirect.isEmpty()) return cscError(400, "invalid_request", "redirect_uri is missing");
        String scope = q.getOrDefault("scope", "service");
        String credentialId = q.get("credentialID");
        if ("credential".equals(scope) && !st.certs.credential(a.email, a.name).id.equals(credentialId))
            return cscError(400, "invalid_request", "invalid credentialID");
        List<String> hashes = new ArrayList<>();
        if (q.get("hash") != null && !q.get("hash").isEmpty()) for (String h : q.get("hash").split(",")) hashes.add(normal(h));
        String code = issue(codes, new Grant(a.email, scope, credentialId, hashes, 1));
        String to = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state=" + URLEncoder.encode(q.getOrDefault("state", ""), "UTF-8");
        return Reply.text(302, "Signed in. Continue at " + to).header("Location", to);
    }

    /** Hashes travel as base64 or base64url; compare them in standard base64. */
    private static String normal(String h) {
        return Base64.getEncoder().encodeToString(Base64.getMimeDecoder().decode(h.trim().replace('-', '+').replace('_', '/')));
    }

    private void routes() {
        on("GET", BASE + "oauth2/authorize", Access.NONE, c -> {
            Map<String, String> q = c.query();
            Grant at = accountTokens.get(q.getOrDefault("account_token", ""));
            if (at != null && at.live()) return authorized(q, s.accounts().byEmail(at.email));
            StringBuilder form = new StringBuilder("<!DOCTYPE html><html><body><h3>Sign in to the signing service</h3><form method=\"post\">");
            for (Map.Entry<String, String> e : q.entrySet())
                form.append("<input type=\"hidden\" name=\"").append(esc(e.getKey())).append("\" value=\"").append(esc(e.getValue())).append("\">");
            form.append("<input name=\"username\" placeholder=\"E-mail\"><input name=\"password\" type=\"password\" placeholder=\"Password\">")
                    .append("<button type=\"submit\">Sign in</button></form></body></html>");
            return Reply.bytes(200, "text/html; charset=utf-8", form.toString().getBytes(StandardCharsets.UTF_8));
        });
        on("POST", BASE + "oauth2/authorize", Access.NONE, c -> {
            Map<String, String> f = c.form();
            Accounts.Account a = s.accounts().byEmail(f.get("username"));
            if (a == null || a.password == null || !a.password.equals(f.get("password"))) {
                String redirect = f.getOrDefault("redirect_uri", "");
                if (redirect.isEmpty()) return cscError(401, "access_denied", "The e-mail or password is not correct");
                String to = redirect + "?error=access_denied&error_description=" + URLEncoder.encode("The e-mail or password is not correct", "UTF-8")
                        + "&state=" + URLEncoder.encode(f.getOrDefault("state", ""), "UTF-8");
                return Reply.text(302, to).header("Location", to);
            }
            return authorized(f, a);
        });
        on("POST", BASE + "oauth2/token", Access.NONE, c -> {
            JsonObject p = params(c);
            // This token endpoint never reads client_id, client_secret or redirect_uri. An OAuth
            // 2.0 token endpoint (RFC 6749) also authenticates the client and requires
            // redirect_uri to equal the one given at authorize.
            if (!"authorization_code".equals(WorkStore.str(p, "grant_type", ""))) return cscError(400, "unsupported_grant_type", "Only authorization_code is supported");
            Grant code = codes.remove(WorkStore.str(p, "code", ""));
            if (code == null || !code.live()) return cscError(400, "invalid_grant", "The authorisation code is not valid");
            return Reply.json(200, token(code));
        });
        Handler revoke = c -> {
            Grant g = tokens.remove(WorkStore.str(params(c), "token", ""));
            // An unknown token gives 400 here. RFC 7009 token revocation answers 200 when the
            // token is invalid or already revoked.
            if (g == null) return cscError(400, "invalid_request", "Unknown token");
            return Reply.json(200, new JsonObject());
        };
        on("POST", BASE + "oauth2/revoke", Access.NONE, revoke);
        on("POST", BASE + "auth/revoke", Access.NONE, revoke);
        on("POST", BASE + "info", Access.NONE, c -> {
            JsonObject o = new JsonObject();
            o.addProperty("specs", "1.0.4.0");
            o.addProperty("name", "Stand-in CSC signing service");
            o.addProperty("logo", "");
            o.addProperty("region", "EU");
            o.addProperty("lang", WorkStore.str(c.json(), "lang", "en-US"));
            o.addProperty("description", "Remote signing with PIN and one-time password");
            JsonArray auth = new JsonArray();
            auth.add("oauth2code");
            o.add("authType", auth);
            o.addProperty("oauth2", s.url() + BASE);
            JsonArray methods = new JsonArray();
            for (String m : new String[] {"oauth2/authorize", "oauth2/token", "oauth2/revoke", "auth/revoke", "credentials/list", "credentials/info",
                    "credentials/authorize", "credentials/sendOTP", "signatures/signHash"}) methods.add(m);
            o.add("methods", methods);
            return Reply.json(200, o);
        });
        on("POST", BASE + "credentials/list", Access.NONE, c -> Reply.json(200, credentialList(bearer(c))));
        on("POST", BASE + "credentials/info", Access.NONE, c -> {
            JsonObject b = c.json();
            Grant g = bearer(c);
            SignCerts.Credential cred = credential(g, WorkStore.str(b, "credentialID", ""));
            JsonObject need = needs(g.email);
            JsonObject o = new JsonObject(), key = new JsonObject(), cert = new JsonObject(), pin = new JsonObject(), otp = new JsonObject();
            o.addProperty("description", "Signing key of " + cred.cert.getSubjectX500Principal().toString());
            key.addProperty("status", "enabled");
            JsonArray algo = new JsonArray();
            algo.add("1.2.840.113549.1.1.1");
            key.add("algo", algo);
            key.addProperty("len", 2048);
            o.add("key", key);
            cert.addProperty("status", cred.cert.getNotAfter().getTime() < System.currentTimeMillis() ? "expired" : "valid");
            JsonArray chain = new JsonArray();
            chain.add(SignCerts.b64(cred.cert));
            chain.add(SignCerts.b64(st.certs.caCert));
            cert.add("certificates", chain);
            cert.addProperty("issuerDN", cred.cert.getIssuerX500Principal().toString());
            cert.addProperty("subjectDN", cred.cert.getSubjectX500Principal().toString());
            cert.addProperty("serialNumber", cred.cert.getSerialNumber().toString(16));
            cert.addProperty("validFrom", SignCerts.date(cred.cert.getNotBefore()));
            cert.addProperty("validTo", SignCerts.date(cred.cert.getNotAfter()));
            o.add("cert", cert);
            o.addProperty("authMode", "explicit");
            o.addProperty("SCAL", "2");
            pin.addProperty("presence", "true");
            pin.addProperty("format", "N");
            pin.addProperty("label", "PIN");
            pin.addProperty("description", "Enter the PIN of your signing key");
            if (WorkStore.bool(need, "PIN")) o.add("PIN", pin);
            otp.addProperty("presence", "true");
            otp.addProperty("type", "online");
            otp.addProperty("format", "N");
            otp.addProperty("label", "OTP");
            otp.addProperty("description", "Enter the one-time password sent to you");
            if (WorkStore.bool(need, "OTP")) o.add("OTP", otp);
            o.addProperty("multisign", 1);
            o.addProperty("lang", WorkStore.str(b, "lang", "en-US"));
            return Reply.json(200, o);
        });
        on("POST", BASE + "credentials/sendOTP", Access.NONE, c -> {
            SignCerts.Credential cred = credential(bearer(c), WorkStore.str(c.json(), "credentialID", ""));
            s.accounts().issueOtp("csc:" + cred.id);
            return Reply.bytes(204, "application/json", new byte[0]);
        });
        on("POST", BASE + "credentials/authorize", Access.NONE, c -> {
            JsonObject b = c.json();
            Grant g = bearer(c);
            SignCerts.Credential cred = credential(g, WorkStore.str(b, "credentialID", ""));
            JsonObject need = needs(g.email);
            if (WorkStore.bool(need, "PIN") && !st.cscPin.equals(WorkStore.str(b, "PIN", "")))
                return cscError(400, "invalid_pin", "The PIN is not correct");
            if (WorkStore.bool(need, "OTP") && !s.accounts().checkOtp("csc:" + cred.id, WorkStore.str(b, "OTP", ""))) return cscError(400, "invalid_otp", "The one-time password is not correct");
            List<String> hashes = new ArrayList<>();
            for (String h : strings(b, "hash")) hashes.add(normal(h));
            String sad = issue(sads, new Grant(g.email, "sad", cred.id, hashes, Math.max(1, WorkApi.integer(b, "numSignatures", 1))));
            JsonObject o = new JsonObject();
            o.addProperty("SAD", sad);
            o.addProperty("expiresIn", LIFETIME / 1000);
            return Reply.json(200, o);
        });
        on("POST", BASE + "signatures/signHash", Access.NONE, c -> {
            JsonObject b = c.json();
            Grant g = bearer(c);
            String alg = WorkStore.str(b, "signAlgo", "");
            if (!alg.equals("1.2.840.113549.1.1.1") && !alg.equals(SignCerts.SHA256_RSA)) return cscError(400, "invalid_request", "Unsupported signAlgo " + alg);
            if (!SHA256.equals(WorkStore.str(b, "hashAlgo", SHA256))) return cscError(400, "invalid_request", "Only SHA-256 is supported");
            List<String> hashes = new ArrayList<>();
            for (String h : strings(b, "hash")) hashes.add(normal(h));
            JsonObject o = new JsonObject();
            o.add("signatures", signHashes(g.email, credential(g, WorkStore.str(b, "credentialID", "")).id, WorkStore.str(b, "SAD", null), hashes));
            return Reply.json(200, o);
        });
        serverRoutes();
    }

    private JsonObject credentialList(Grant g) throws Exception {
        Accounts.Account a = s.accounts().byEmail(g.email);
        JsonArray ids = new JsonArray();
        if (needs(a.email) != null) ids.add(st.certs.credential(a.email, a.name).id);
        JsonObject o = new JsonObject();
        o.add("credentialIDs", ids);
        return o;
    }

    // ---- through the server: /v4/csc/**

    private void serverRoutes() {
        String D = "/v4/csc/packages/(\\d+)/documents/(\\d+)";
        on("GET", "/v4/csc/accountToken/?", Access.USER, c -> {
            JsonObject o = new JsonObject();
            o.addProperty("account_token", issue(accountTokens, new Grant(c.user().email, "account", null, null, Integer.MAX_VALUE)));
            o.addProperty("expires_in", LIFETIME / 1000);
            return Reply.json(200, o);
        });
        on("POST", "/v4/csc/token/?", Access.USER, c -> {
            Grant code = codes.remove(WorkStore.str(c.json(), "code", ""));
            if (code == null || !code.live() || !code.email.equals(c.user().email)) throw WorkApi.refuse(400, "The authorisation code is not valid");
            return Reply.json(200, token(code));
        });
        on("POST", "/v4/csc/token/revoke/?", Access.USER, c -> {
            Grant g = tokens.get(WorkStore.str(c.json(), "access_token", ""));
            if (g == null || !g.email.equals(c.user().email)) throw WorkApi.refuse(400, "Unknown token");
            tokens.values().remove(g);
            return Reply.json(200, WorkApi.ok("The token has been revoked"));
        });
        on("POST", "/v4/csc/credentials/list/?", Access.USER, c -> {
            Grant g = tokens.get(WorkStore.str(c.json(), "access_token", ""));
            if (g == null || !g.live() || !g.email.equals(c.user().email)) throw WorkApi.refuse(400, "The signing server token is not valid");
            return Reply.json(200, credentialList(g));
        });
        on("POST", D + "/hash/?", Access.USER, c -> {
            JsonObject b = c.json();
            WorkStore.Pkg p = WorkApi.visible(st, c, c.group(1));
            WorkStore.Doc d = WorkApi.doc(p, c.group(2));
            WorkStore.Field f = signable(c, p, d, WorkStore.str(b, "field_name", null));
            String state = Accounts.random(16);
            JsonObject sj = b.deepCopy();
            sj.addProperty("package", p.id);
            sj.addProperty("document", d.id);
            sj.addProperty("email", c.user().email);
            states.put(state, sj);
            JsonObject o = new JsonObject();
            o.addProperty("hash", Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(WorkStore.signedData(d, f))));
            o.addProperty("hashing_algo", SHA256);
            o.addProperty("state", state);
            return Reply.json(200, o);
        });
        on("POST", D + "/embed_signature/?", Access.USER, c -> {
            JsonObject b = c.json();
            JsonObject sj = states.remove(WorkStore.str(b, "state", ""));
            WorkStore.Pkg p = WorkApi.visible(st, c, c.group(1));
            WorkStore.Doc d = WorkApi.doc(p, c.group(2));
            if (sj == null || !c.user().email.equals(WorkStore.str(sj, "email", "")) || !String.valueOf(d.id).equals(WorkStore.str(sj, "document", "")))
                throw WorkApi.refuse(400, "The signing state is not valid");
            WorkStore.Field f = signable(c, p, d, WorkStore.str(sj, "field_name", null));
            SignCerts.Credential cred = st.certs.credentialById(WorkStore.str(b, "credential_id", ""));
            if (cred == null) throw WorkApi.refuse(400, "Unknown credential");
            return embed(c, p, d, f, sj, Base64.getMimeDecoder().decode(WorkStore.str(b, "signature", "")), cred);
        });
        on("POST", D + "/sign/?", Access.USER, c -> {
            JsonObject b = c.json();
            WorkStore.Pkg p = WorkApi.visible(st, c, c.group(1));
            WorkStore.Doc d = WorkApi.doc(p, c.group(2));
            WorkStore.Field f = signable(c, p, d, WorkStore.str(b, "field_name", null));
            SignCerts.Credential cred = st.certs.credentialById(WorkStore.str(b, "credential_id", ""));
            if (cred == null) throw WorkApi.refuse(400, "Unknown credential");
            String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(WorkStore.signedData(d, f)));
            JsonArray sig = signHashes(c.user().email, cred.id, WorkStore.str(b, "sad", null), List.of(hash));
            return embed(c, p, d, f, b, Base64.getDecoder().decode(sig.get(0).getAsString()), cred);
        });
    }

    private WorkStore.Field signable(Call c, WorkStore.Pkg p, WorkStore.Doc d, String field) {
        WorkStore.User u = WorkApi.turn(st, c, p);
        WorkStore.Field f = SignApi.ownField(p, d, u, field);
        if (f.sig != null) throw WorkApi.refuse(409, f.name + " has already been signed");
        return f;
    }

    /** Embeds a signature made on the signing server: it must verify with the credential's certificate. */
    private Reply embed(Call c, WorkStore.Pkg p, WorkStore.Doc d, WorkStore.Field f, JsonObject body, byte[] value, SignCerts.Credential cred) throws Exception {
        Signature v = Signature.getInstance("SHA256withRSA");
        v.initVerify(cred.cert.getPublicKey());
        v.update(WorkStore.signedData(d, f));
        if (!v.verify(value)) throw WorkApi.refuse(400, "The signature does not match the document");
        st.checkSignatureQuota(c.user());
        st.sign(p, d, f, c.user(), "QUALIFIED_ELECTRONIC_SIGNATURE", body, value, cred.cert);
        st.signedBy(p, c.user());
        return Reply.json(200, SignApi.signed(d, f));
    }
}
