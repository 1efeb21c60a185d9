// Stand-in server: fields, filling, initials, signing (with password, OTP or remote authorisation),
// signing status, verification and bulk signing under /v4/packages.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SignApi {
    private static final String D = WorkApi.P + "/documents/(\\d+)";

    private final StandInServer s;
    private final WorkStore st;
    private final Map<String, JsonObject> bulkResults = new LinkedHashMap<>();

    private SignApi(StandInServer s, WorkStore st) {
        this.s = s;
        this.st = st;
    }

    static void register(StandInServer s, WorkStore st) {
        new SignApi(s, st).routes();
    }

    private void on(String method, String path, Handler h) {
        WorkApi.on(s, st, method, path, Access.USER, h);
    }

    /** The signing server named name from the seed ({info, capacities, authentications}), or null. */
    static JsonObject signingServer(WorkStore st, String name) {
        for (JsonElement e : st.signingServers) {
            JsonObject o = e.getAsJsonObject();
            if (WorkStore.str(WorkStore.obj(o, "info"), "name", "").equals(name)) return o;
        }
        return null;
    }

    /** The key protection of a capacity of a signing server (USER_PASSWORD, REMOTE_AUTHORISATION, ...), or null. */
    static String keyProtection(WorkStore st, String server, String capacity) {
        JsonObject srv = server == null ? null : signingServer(st, server);
        for (JsonElement e : WorkStore.arr(srv, "capacities"))
            if (WorkStore.str(e.getAsJsonObject(), "name", "").equals(capacity)) return WorkStore.str(e.getAsJsonObject(), "key_protection", null);
        return null;
    }

    /** The primary profile that unlocks a key protection on a signing server ({provider, profile_name, ...}); empty when none. */
    static JsonObject profile(WorkStore st, String server, String protection) {
        JsonObject a = WorkStore.obj(WorkStore.obj(signingServer(st, server), "authentications"), String.valueOf(protection).toLowerCase());
        return WorkStore.obj(a, "USER_PASSWORD".equals(protection) ? "primary" : "primary_mobile");
    }

    static String normalKind(String type) {
        switch (type) {
            case "list": return "listbox";
            case "initial": return "initials";
            default: return type;
        }
    }

    /** A field the caller may act on now: theirs (or unassigned) in a package waiting for them. */
    static WorkStore.Field ownField(WorkStore.Pkg p, WorkStore.Doc d, WorkStore.User u, String name) {
        WorkStore.Field f = WorkStore.field(d, name == null ? "" : name);
        if (f == null) throw WorkApi.refuse(404, "Field not found: " + name);
        if (f.order() != 0 && f.order() != u.order) throw WorkApi.refuse(403, "The field " + name + " is assigned to another recipient");
        return f;
    }

    /**
     * Checks what the signer gave: an OTP in x-otp (against the OTP last issued for otpKey); for a key the directory
     * unlocks, the directory's sign-in of the caller named in the user identifier; for one an identity provider
     * (or Microsoft's sign-in) unlocks, a code or token its page issued to the caller as the token; else the account password (user_password or
     * authentication.password) when given or when the key protection or mechanism asks for it, or a token for other
     * mechanisms. A wrong password, OTP or sign-in is refused.
     */
    static void authenticate(WorkStore st, Call c, JsonObject b, String otpKey, boolean otpNeeded, String keyProtection) {
        String otp = c.header("x-otp");
        if (otp != null && !otp.isEmpty()) {
            if (!st.server.accounts().checkOtp(otpKey, otp)) throw WorkApi.refuse(403, "The one-time password is not correct");
        } else if (otpNeeded) throw WorkApi.refuse(403, "A one-time password is needed to sign");
        JsonObject auth = WorkStore.obj(b, "authentication");
        String mechanism = WorkStore.str(auth, "mechanism", "");
        String pw = WorkStore.str(b, "user_password", "");
        if (pw.isEmpty()) pw = WorkStore.str(auth, "password", "");
        String provider = WorkStore.str(profile(st, WorkStore.str(b, "signing_server", null), keyProtection), "provider", "");
        Accounts accounts = st.server.accounts();
        if (provider.equals("ACTIVE_DIRECTORY")) {
            if (!WorkStore.str(auth, "user_identifier", "").endsWith("(" + c.user().email + ")") || !accounts.directorySignIns.remove(c.user().email))
                throw WorkApi.refuse(403, "Sign in with your directory account to sign");
        } else if (provider.equals("OAUTH2") || provider.equals("OIDC") || provider.equals("OFFICE_365") || provider.equals("AZURE_ACTIVE_DIRECTORY")) {
            if (!c.user().email.equals(accounts.idpCodes.remove(WorkStore.str(auth, "token", ""))))
                throw WorkApi.refuse(403, "The sign-in with the identity provider is not valid");
        } else if (!pw.isEmpty() || "USER_PASSWORD".equals(keyProtection) || mechanism.contains("PASSWORD")) {
            if (pw.isEmpty()) throw WorkApi.refuse(403, "Enter your password to sign");
            if (!pw.equals(c.user().password)) throw WorkApi.refuse(403, "The password is not correct");
        } else if (!mechanism.isEmpty() && WorkStore.str(auth, "token", "").isEmpty()) {
            throw WorkApi.refuse(403, "Authenticate with " + mechanism + " to sign");
        }
    }

    static String signOtpKey(WorkStore.Pkg p, WorkStore.Doc d, String field) {
        return "sign:" + p.id + ":" + d.id + ":" + field;
    }

    private void routes() {
        on("GET", D + "/fields/0/?", c -> {
            WorkStore.Pkg p = WorkApi.visible(st, c, c.group(1));
            return Reply.json(200, st.fields(WorkApi.doc(p, c.group(2))));
        });
        on("POST", D + "/fields/([a-z_]+)/?", c -> {
            WorkStore.Pkg p = WorkApi.editable(st, c, c.group(1));
            WorkStore.Doc d = WorkApi.doc(p, c.group(2));
            String kind = normalKind(c.group(3));
            if (!WorkStore.KINDS.contains(kind)) throw WorkApi.refuse(400, "Unknown field type " + kind);
            JsonObject b = c.json();
            WorkStore.Field f = new WorkStore.Field();
            f.kind = kind;
            f.name = WorkStore.str(b, "field_name", "");
            if (f.name.isEmpty()) {
                String base = Character.toUpperCase(kind.charAt(0)) + kind.substring(1).replace("_", "");
                int n = 1;
                for (WorkStore.Doc x : p.docs) n += x.fields.size();
                while (WorkStore.field(d, base + n) != null) n++;
                f.name = base + n;
            } else if (WorkStore.field(d, f.name) != null) throw WorkApi.refuse(409, "A field named " + f.name + " already exists");
            b.remove("field_name");
            f.props = b;
            check(p, d, f);
            if ("qrcode".equals(kind) && WorkStore.str(b, "value", "").isEmpty()) b.addProperty("value", p.name + " / " + d.name + " / " + f.name);
            d.fields.add(f);
            return Reply.json(201, added(f)); // AddUpdateFieldTask shows a placed field on 201 Created
        });
        on("PUT", D + "/fields/assign/?", c -> { // before PUT …/fields/{type}, which would take "assign" for a type
            WorkStore.Pkg p = WorkApi.editable(st, c, c.group(1));
            WorkStore.Doc d = WorkApi.doc(p, c.group(2));
            for (JsonElement e : c.jsonArray()) {
                JsonObject a = e.getAsJsonObject();
                WorkStore.Field f = WorkStore.field(d, WorkStore.str(a, "field_name", ""));
                if (f == null) throw WorkApi.refuse(404, "Field not found: " + WorkStore.str(a, "field_name", ""));
                int order = WorkApi.integer(a, "order", 0);
                if (order != 0 && WorkStore.user(p, String.valueOf(order)) == null) throw WorkApi.refuse(400, "No recipient has the order " + order);
                f.props.addProperty("order", order);
                if (a.has("level_of_assurance")) f.props.add("level_of_assurance", a.get("level_of_assurance"));
            }
            return Reply.json(200, st.fields(d));
        });
        on("PUT", D + "/fields/([a-z_]+)/?", c -> {
            WorkStore.Pkg p = WorkApi.editable(st, c, c.group(1));
            WorkStore.Doc d = WorkApi.doc(p, c.group(2));
            JsonObject b = c.json();
            WorkStore.Field f = WorkStore.field(d, WorkStore.str(b, "field_name", ""));
            if (f == null) throw WorkApi.refuse(404, "Field not found");
            String rename = WorkStore.str(b, "renamed_as", "");
            if (!rename.isEmpty() && !rename.equals(f.name)) {
                if (WorkStore.field(d, rename) != null) throw WorkApi.refuse(409, "A field named " + rename + " already exists");
                f.name = rename;
            }
            JsonObject props = f.props.deepCopy();
            for (Map.Entry<String, JsonElement> e : b.entrySet())
                if (!e.getKey().equals("field_name") && !e.getKey().equals("renamed_as") && !e.getValue().isJsonNull()) props.add(e.getKey(), e.getValue());
            WorkStore.Field probe = new WorkStore.Field();
            probe.props = props;
            probe.kind = f.kind;
            check(p, d, probe);
            f.props = props;
            return Reply.json(200, added(f));
        });
        on("DELETE", D + "/fields/?", c -> {
            WorkStore.Pkg p = WorkApi.editable(st, c, c.group(1));
            WorkStore.Doc d = WorkApi.doc(p, c.group(2));
            WorkStore.Field f = WorkStore.field(d, WorkStore.str(c.json(), "field_name", ""));
            if (f == null) throw WorkApi.refuse(404, "Field not found");
            d.fields.remove(f);
            return Reply.json(200, WorkApi.ok("The field has been deleted"));
        });
        on("PUT", D + "/fields/?", this::fill);
        on("POST", D + "/initial/?", c -> {
            WorkStore.Pkg p = WorkApi.visible(st, c, c.group(1));
            WorkStore.Doc d = WorkApi.doc(p, c.group(2));
            WorkStore.User u = WorkApi.turn(st, c, p);
            JsonObject b = c.json();
            WorkStore.Field f = ownField(p, d, u, WorkStore.str(b, "field_name", null));
            if (!"initials".equals(f.kind)) throw WorkApi.refuse(400, f.name + " is not an initials field");
            List<WorkStore.Field> todo = new ArrayList<>();
            todo.add(f);
            if (WorkStore.bool(b, "apply_to_all"))
                for (WorkStore.Doc x : p.docs)
                    for (WorkStore.Field g : x.fields)
                        if ("initials".equals(g.kind) && g.sig == null && (g.order() == u.order) && g != f) todo.add(g);
            for (WorkStore.Field g : todo) st.sign(p, docOf(p, g), g, c.user(), "INITIALS", b, null, null);
            st.signedBy(p, c.user());
            return Reply.json(200, WorkApi.ok(todo.size() + " initials applied"));
        });
        on("POST", D + "/field/status/?", c -> {
            WorkStore.Pkg p = WorkApi.visible(st, c, c.group(1));
            WorkStore.Doc d = WorkApi.doc(p, c.group(2));
            WorkStore.Field f = WorkStore.field(d, WorkStore.str(c.json(), "field_name", ""));
            if (f == null) throw WorkApi.refuse(404, "Field not found");
            JsonObject o = new JsonObject();
            o.addProperty("field_name", f.name);
            o.addProperty("status", f.sig == null && st.ras.pendingFor(p, d, f) ? "PENDING" : f.status);
            return Reply.json(200, o);
        });
        on("POST", D + "/otp/?", c -> {
            WorkStore.Pkg p = WorkApi.visible(st, c, c.group(1));
            WorkStore.Doc d = WorkApi.doc(p, c.group(2));
            WorkStore.User u = WorkApi.turn(st, c, p);
            JsonObject b = c.json();
            WorkStore.Field f = ownField(p, d, u, WorkStore.str(b, "field_name", null));
            s.accounts().issueOtp(signOtpKey(p, d, f.name));
            JsonObject o = WorkApi.ok("A one-time password has been sent by " + WorkStore.str(b, "method", "SMS"));
            o.addProperty("field_name", f.name);
            return Reply.json(200, o);
        });
        on("POST", D + "/sign/?", this::sign);
        on("GET", D + "/verification/?", c -> {
            WorkStore.Pkg p = WorkApi.visible(st, c, c.group(1));
            WorkApi.gate(st, c, p);
            WorkStore.Doc d = WorkApi.doc(p, c.group(2));
            JsonArray out = new JsonArray();
            for (WorkStore.Field f : d.fields) if (f.sig != null && !"initials".equals(f.kind)) out.add(WorkStore.verification(d, f));
            return Reply.json(200, out);
        });
        bulkRoutes();
    }

    private static WorkStore.Doc docOf(WorkStore.Pkg p, WorkStore.Field f) {
        for (WorkStore.Doc d : p.docs) if (d.fields.contains(f)) return d;
        throw WorkApi.refuse(404, "Field not found");
    }

    private static JsonObject added(WorkStore.Field f) {
        JsonObject o = new JsonObject();
        o.addProperty("field_name", f.name);
        o.addProperty("value", WorkStore.str(f.props, "value", null));
        return o;
    }

    /** A field must lie on a page of the document and be assigned to a recipient of the package, or to nobody (0). */
    private static void check(WorkStore.Pkg p, WorkStore.Doc d, WorkStore.Field f) {
        if (f.page() < 1 || f.page() > d.sizes.size()) throw WorkApi.refuse(400, "The document has no page " + f.page());
        if (f.order() != 0 && WorkStore.user(p, String.valueOf(f.order())) == null) throw WorkApi.refuse(400, "No recipient has the order " + f.order());
    }

    private Reply fill(Call c) {
        WorkStore.Pkg p = WorkApi.visible(st, c, c.group(1));
        WorkStore.Doc d = WorkApi.doc(p, c.group(2));
        WorkStore.User u = null;
        if (!(WorkStore.DRAFT.equals(p.status) && WorkStore.isOwner(p, c.user()))) u = WorkApi.turn(st, c, p);
        if (u != null && d.lockFormFields) {
            for (WorkStore.Field f : d.fields) if (f.sig != null) throw WorkApi.refuse(403, "The form fields are locked after signing");
        }
        JsonObject b = c.json();
        int n = 0;
        for (String kind : new String[] {"text", "checkbox", "radio", "dropdown", "listbox"}) {
            for (JsonElement e : WorkStore.arr(b, kind)) {
                JsonObject v = e.getAsJsonObject();
                String name = WorkStore.str(v, "field_name", null);
                WorkStore.Field f = u == null ? WorkStore.field(d, name == null ? "" : name) : ownField(p, d, u, name);
                if (f == null) throw WorkApi.refuse(404, "Field not found: " + name);
                if (WorkStore.bool(f.props, "read_only")) continue;
                f.props.add("value", v.get("value"));
                n++;
            }
        }
        p.modifiedOn = WorkStore.now();
        return Reply.json(200, WorkApi.ok(n + " fields saved"));
    }

    private Reply sign(Call c) throws Exception {
        WorkStore.Pkg p = WorkApi.visible(st, c, c.group(1));
        WorkStore.Doc d = WorkApi.doc(p, c.group(2));
        WorkStore.User u = WorkApi.turn(st, c, p);
        JsonObject b = c.json();
        WorkStore.Field f = ownField(p, d, u, WorkStore.str(b, "field_name", null));
        if (!WorkStore.SIGNATURE_KINDS.contains(f.kind) || "initials".equals(f.kind)) throw WorkApi.refuse(400, f.name + " is not a signature field");
        if (f.sig != null) throw WorkApi.refuse(409, f.name + " has already been signed");
        String protection = keyProtection(st, WorkStore.str(b, "signing_server", null), WorkStore.str(b, "signing_capacity", null));
        boolean otpNeeded = u.otpForSigning() || WorkStore.bool(WorkStore.obj(WorkStore.obj(f.props, "authentication"), "sms_otp"), "enabled");
        st.checkSignatureQuota(c.user());
        if ("REMOTE_AUTHORISATION".equals(protection)) {
            if (!WorkStore.bool(WorkStore.obj(c.user().plan, "settings"), "authorized_signing"))
                throw WorkApi.refuse(403, "Your plan does not include signing approved on a device");
            st.ras.requestSigning(c.user(), p, d, f, b);
            JsonObject o = WorkApi.ok("The signature waits for your approval on your registered device");
            o.addProperty("field_name", f.name);
            o.addProperty("status", "PENDING");
            return Reply.json(200, o);
        }
        authenticate(st, c, b, signOtpKey(p, d, f.name), otpNeeded, protection);
        String method = "signature".equals(f.kind) ? "ADVANCED_ELECTRONIC_SIGNATURE" : f.kind.toUpperCase();
        st.sign(p, d, f, c.user(), method, b, null, null);
        st.signedBy(p, c.user());
        return Reply.json(200, signed(d, f));
    }

    /** The VerificationResponse of a signed field. */
    static JsonObject signed(WorkStore.Doc d, WorkStore.Field f) {
        JsonObject o = new JsonObject();
        o.addProperty("field_name", f.name);
        o.addProperty("status", f.status);
        o.add("verification", WorkStore.verification(d, f));
        JsonArray all = new JsonArray();
        for (WorkStore.Field g : d.fields) if (g.sig != null && !"initials".equals(g.kind)) all.add(WorkStore.verification(d, g));
        o.add("verifications", all);
        return o;
    }

    // ---- bulk signing

    /** The caller's unsigned signature and initials fields in a package, or a reason why it can't be bulk signed. */
    private String bulkProblem(Call c, WorkStore.Pkg p, List<WorkStore.Field> out) {
        if (p == null || !st.visible(p, c.user())) return "Package not found";
        WorkStore.User u = st.awaiting(p, c.user());
        if (u == null) return "The package is not waiting for you";
        if (u.password() != null || u.otpGate()) return "The package is protected; open it to sign";
        for (WorkStore.Doc d : p.docs)
            for (WorkStore.Field f : d.fields)
                if (WorkStore.SIGNATURE_KINDS.contains(f.kind) && f.sig == null && f.order() == u.order) out.add(f);
        return out.isEmpty() ? "The package has no signature field for you" : null;
    }

    private void bulkRoutes() {
        on("POST", "/v4/packages/sign/pre/?", c -> {
            JsonArray failed = new JsonArray();
            JsonObject tasks = new JsonObject();
            for (String k : new String[] {"signature_AES", "signature_AdESeal", "signature_QES", "signature_ESeal", "signature_QSeal",
                    "signature_Inperson", "initial", "legal_notice", "signature_AATL", "signature_Electronic"}) tasks.addProperty(k, false);
            tasks.addProperty("invisible", "NONE");
            for (JsonElement e : WorkStore.arr(c.json(), "ids")) {
                List<WorkStore.Field> fields = new ArrayList<>();
                String problem = bulkProblem(c, st.pkg(e.getAsString()), fields);
                if (problem != null) {
                    JsonObject f = new JsonObject();
                    f.addProperty("id", e.getAsLong());
                    f.addProperty("error", problem);
                    failed.add(f);
                }
                for (WorkStore.Field f : fields) {
                    String k = f.kind.equals("initials") ? "initial" : f.kind.equals("in_person_signature") ? "signature_Inperson"
                            : f.kind.equals("signature") ? "signature_AES" : "signature_Electronic";
                    tasks.addProperty(k, true);
                }
            }
            JsonObject o = new JsonObject();
            o.add("failed_packages", failed);
            o.add("tasks", tasks);
            return Reply.json(200, o);
        });
        on("POST", "/v4/packages/sign/otp/?", c -> {
            s.accounts().issueOtp("bulk:" + c.user().email.toLowerCase());
            return Reply.json(200, WorkApi.ok("A one-time password has been sent by " + WorkStore.str(c.json(), "method", "SMS")));
        });
        on("POST", "/v4/packages/sign/?", c -> {
            JsonObject b = c.json();
            String protection = keyProtection(st, WorkStore.str(b, "signing_server", null), WorkStore.str(b, "signing_capacity", null));
            if ("REMOTE_AUTHORISATION".equals(protection)) throw WorkApi.refuse(400, "Bulk signing can't use a capacity approved on a device");
            authenticate(st, c, b, "bulk:" + c.user().email.toLowerCase(), false, protection);
            JsonArray results = new JsonArray();
            int done = 0;
            for (JsonElement e : WorkStore.arr(b, "ids")) {
                WorkStore.Pkg p = st.pkg(e.getAsString());
                List<WorkStore.Field> fields = new ArrayList<>();
                String problem = bulkProblem(c, p, fields);
                JsonObject r = new JsonObject();
                r.addProperty("id", e.getAsLong());
                r.addProperty("name", p == null ? "" : p.name);
                if (problem == null) {
                    WorkStore.User u = st.awaiting(p, c.user());
                    st.checkSignatureQuota(c.user());
                    for (WorkStore.Field f : fields) {
                        JsonObject body = b.deepCopy();
                        if ("initials".equals(f.kind)) body.addProperty("hand_signature_image", WorkStore.str(b, "hand_signature_initials_image", null));
                        st.sign(p, docOf(p, f), f, c.user(), "initials".equals(f.kind) ? "INITIALS" : "ADVANCED_ELECTRONIC_SIGNATURE", body, null, null);
                    }
                    st.processed(p, u, "SIGNED", c.user());
                    done++;
                }
                r.addProperty("status", problem == null ? "Completed" : "Failed");
                r.addProperty("error", problem == null ? "" : problem);
                results.add(r);
            }
            String id = "bulk-" + st.newId();
            JsonObject status = new JsonObject();
            status.addProperty("status", "COMPLETED");
            status.add("packages", results);
            status.addProperty("owner", c.user().email);
            bulkResults.put(id, status);
            JsonObject o = WorkApi.ok(done + " of " + results.size() + " packages signed");
            o.addProperty("transaction_id", id);
            return Reply.json(200, o);
        });
        on("POST", "/v4/packages/sign/status/?", c -> {
            JsonObject r = bulkResults.get(WorkStore.str(c.json(), "transaction_id", ""));
            if (r == null || !c.user().email.equals(WorkStore.str(r, "owner", ""))) throw WorkApi.refuse(404, "Transaction not found");
            return Reply.json(200, r);
        });
    }
}
