// Stand-in server: the in-memory state of the work (packages, workflow and recipients, documents,
// fields, signatures), the workflow rules, the JSON views the app reads, and the seed (work-seed.json).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class WorkStore {
    static final String DRAFT = "DRAFT", IN_PROGRESS = "IN PROGRESS", COMPLETED = "COMPLETED", DECLINED = "DECLINED";
    static final String UN_PROCESSED = "UN_PROCESSED";
    /** Field kinds that take a signature, and the keys of GET …/fields/0 for every kind. */
    static final Set<String> SIGNATURE_KINDS = Set.of("signature", "in_person_signature", "initials", "electronic_signature", "hand_signature");
    static final List<String> KINDS = List.of("signature", "in_person_signature", "initials", "electronic_signature", "hand_signature",
            "text", "checkbox", "radio", "qrcode", "dropdown", "listbox");

    static final class Pkg {
        final long id;
        String name, owner, ownerName, status = DRAFT, folder = "inbox", uploadedOn, modifiedOn;
        String type = "SERIAL", mode = "ME_AND_OTHERS", message = "";
        boolean continueOnDecline;
        final List<User> users = new ArrayList<>();
        final List<Doc> docs = new ArrayList<>();
        final List<JsonObject> history = new ArrayList<>();
        /** Recipients (e-mail) that passed the access gate, and those that deleted the package from their lists. */
        final Set<String> unlocked = new HashSet<>(), hiddenFor = new HashSet<>();

        Pkg(long id) {
            this.id = id;
        }
    }

    static final class User {
        int order, signingOrder;
        String email, name, group, placeholder, role = "SIGNER", status = UN_PROCESSED, processedAs, processedBy, processedOn, language = "en";
        boolean notified;
        JsonObject permissions = defaultPermissions();
        /** As the app sends it (PUT …/authentication/): access_duration, authentication, authentication_signing. */
        JsonObject access = new JsonObject();

        String password() {
            JsonObject a = obj(access, "authentication");
            JsonObject p = obj(a, "password");
            return bool(a, "enabled") && bool(p, "enabled") ? str(p, "user_password", null) : null;
        }

        boolean otpGate() {
            JsonObject a = obj(access, "authentication");
            return bool(a, "enabled") && bool(obj(a, "sms_otp"), "enabled");
        }

        boolean otpForSigning() {
            JsonObject a = obj(access, "authentication_signing");
            return bool(a, "enabled") && bool(obj(a, "sms_otp"), "enabled");
        }

        boolean actionable() {
            return !"CARBON_COPY".equalsIgnoreCase(role);
        }
    }

    static final class Doc {
        final long id;
        String name;
        byte[] pdf;
        List<float[]> sizes;
        boolean lockFormFields, certified;
        String certifyPermission = "NO_CHANGES";
        JsonObject template;
        final List<Field> fields = new ArrayList<>();

        Doc(long id) {
            this.id = id;
        }
    }

    static final class Field {
        String name, kind, status = UN_PROCESSED;
        /** Every property the app sent (page_no, dimensions, order, value, choices, ...). */
        JsonObject props = new JsonObject();
        Sig sig;

        int order() {
            return props.has("order") && !props.get("order").isJsonNull() ? props.get("order").getAsInt() : 0;
        }

        int page() {
            return props.has("page_no") && !props.get("page_no").isJsonNull() ? props.get("page_no").getAsInt() : 1;
        }

        /** {x, y, width, height} in page units, origin top left. */
        JsonObject box() {
            JsonObject d = obj(props, "dimensions");
            return d.has("field") ? obj(d, "field") : d;
        }
    }

    /** A recorded signature: who, how, when, the appearance, and an RSA signature (SHA256withRSA) over signedData. */
    static final class Sig {
        String signer, email, method, time, reason, location, contact, image, capacity, server;
        byte[] value;
        X509Certificate cert;

        boolean verifies(byte[] data) {
            try {
                Signature v = Signature.getInstance("SHA256withRSA");
                v.initVerify(cert.getPublicKey());
                v.update(data);
                return v.verify(value);
            } catch (Exception e) {
                return false;
            }
        }
    }

    final StandInServer server;
    final SignCerts certs;
    RasApi ras;
    final Map<Long, Pkg> packages = new LinkedHashMap<>();
    JsonArray signingServers = new JsonArray();
    /** The PIN of every CSC credential (seed csc_pin). */
    String cscPin = "1234";
    /** The whole seed file, for the parts seeded elsewhere (ras_requests). */
    JsonObject seedJson = new JsonObject();
    private long nextId = 1000;

    WorkStore(StandInServer server, SignCerts certs) {
        this.server = server;
        this.certs = certs;
    }

    synchronized long newId() {
        return ++nextId;
    }

    static String now() {
        return SignCerts.date(new Date());
    }

    // ---- lookups and workflow rules

    Pkg pkg(String id) {
        try {
            return packages.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Doc doc(Pkg p, String id) {
        for (Doc d : p.docs) if (String.valueOf(d.id).equals(id)) return d;
        return null;
    }

    static User user(Pkg p, String order) {
        for (User u : p.users) if (String.valueOf(u.order).equals(order)) return u;
        return null;
    }

    static Field field(Doc d, String name) {
        for (Field f : d.fields) if (f.name.equals(name)) return f;
        return null;
    }

    static boolean isOwner(Pkg p, Accounts.Account a) {
        return a != null && a.email.equalsIgnoreCase(p.owner);
    }

    /** The recipients that are the account (by e-mail, or by group membership). */
    List<User> usersOf(Pkg p, Accounts.Account a) {
        List<User> out = new ArrayList<>();
        if (a == null) return out;
        for (User u : p.users) {
            if (a.email.equalsIgnoreCase(u.email)) out.add(u);
            else if (u.group != null && inGroup(p, u.group, a.email)) out.add(u);
        }
        return out;
    }

    private boolean inGroup(Pkg p, String group, String email) {
        Accounts.Account owner = server.accounts().byEmail(p.owner);
        if (owner == null) return false;
        for (JsonObject g : owner.groups) {
            if (!group.equals(str(g, "group_name", ""))) continue;
            for (JsonElement m : arr(g, "group_members")) {
                String e = m.isJsonObject() ? str(m.getAsJsonObject(), "user_email", "") : m.getAsString();
                if (e.equalsIgnoreCase(email)) return true;
            }
        }
        return false;
    }

    boolean visible(Pkg p, Accounts.Account a) {
        return a != null && !p.hiddenFor.contains(a.email.toLowerCase()) && (isOwner(p, a) || (!DRAFT.equals(p.status) && !usersOf(p, a).isEmpty()));
    }

    /** The recipients whose turn it is: all pending ones (PARALLEL), the lowest signing order (CUSTOM) or the next in order. */
    static List<User> current(Pkg p) {
        List<User> pending = new ArrayList<>();
        if (!IN_PROGRESS.equals(p.status)) return pending;
        for (User u : p.users) if (u.actionable() && UN_PROCESSED.equals(u.status)) pending.add(u);
        if (pending.isEmpty() || "PARALLEL".equalsIgnoreCase(p.type)) return pending;
        boolean custom = "CUSTOM".equalsIgnoreCase(p.type);
        int step = Integer.MAX_VALUE;
        for (User u : pending) step = Math.min(step, custom ? u.signingOrder : u.order);
        List<User> out = new ArrayList<>();
        for (User u : pending) if ((custom ? u.signingOrder : u.order) == step) out.add(u);
        return out;
    }

    /** The account's recipient entry whose turn it is, or null. */
    User awaiting(Pkg p, Accounts.Account a) {
        List<User> mine = usersOf(p, a);
        for (User u : current(p)) if (mine.contains(u)) return u;
        return null;
    }

    /** Marks a recipient done and moves the workflow on: the next recipients are notified, or the package completes. */
    void processed(Pkg p, User u, String as, Accounts.Account by) {
        u.status = as;
        u.processedAs = as;
        u.processedBy = by.email;
        u.processedOn = now();
        history(p, by, as);
        advance(p);
    }

    void advance(Pkg p) {
        p.modifiedOn = now();
        if (!IN_PROGRESS.equals(p.status)) return;
        List<User> next = current(p);
        if (next.isEmpty()) {
            p.status = COMPLETED;
            Accounts.Account owner = server.accounts().byEmail(p.owner);
            if (owner != null) server.accounts().notify(owner, "\"" + p.name + "\" has been completed", String.valueOf(p.id));
            return;
        }
        for (User u : next) {
            if (u.notified) continue;
            u.notified = true;
            Accounts.Account to = server.accounts().byEmail(u.email);
            if (to != null) server.accounts().notify(to, "\"" + p.name + "\" is waiting for you", String.valueOf(p.id));
        }
    }

    void history(Pkg p, Accounts.Account by, String action) {
        JsonObject h = new JsonObject();
        h.addProperty("time", now());
        h.addProperty("user_email", by == null ? "" : by.email);
        h.addProperty("action", action);
        p.history.add(h);
    }

    void renumber(Pkg p) {
        Map<Integer, Integer> moved = new LinkedHashMap<>();
        for (int i = 0; i < p.users.size(); i++) {
            User u = p.users.get(i);
            moved.put(u.order, i + 1);
            u.order = i + 1;
        }
        for (Doc d : p.docs)
            for (Field f : d.fields) {
                Integer o = moved.get(f.order());
                f.props.addProperty("order", o == null ? 0 : o);
            }
    }

    // ---- signatures

    /** A limit of the account's plan (constraints: max_upload_size in MB, workflows, signatures); none: Long.MAX_VALUE. */
    static long limit(Accounts.Account a, String key) {
        try {
            return Long.parseLong(str(obj(a.plan, "constraints"), key, ""));
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    int signaturesBy(Accounts.Account a) {
        int n = 0;
        for (Pkg p : packages.values())
            for (Doc d : p.docs)
                for (Field f : d.fields) if (f.sig != null && a.email.equalsIgnoreCase(f.sig.email)) n++;
        return n;
    }

    /** Refuses a new signature beyond the plan's signatures. */
    void checkSignatureQuota(Accounts.Account a) {
        long max = limit(a, "signatures");
        if (signaturesBy(a) >= max) throw WorkApi.refuse(403, "Your plan allows " + max + " signatures; the limit has been reached");
    }

    /** The bytes a signature on a field covers: the document and the field name. */
    static byte[] signedData(Doc d, Field f) {
        byte[] name = f.name.getBytes(StandardCharsets.UTF_8), out = java.util.Arrays.copyOf(d.pdf, d.pdf.length + name.length);
        System.arraycopy(name, 0, out, d.pdf.length, name.length);
        return out;
    }

    /** Records a signature on a field: value made with the signer's key (null: with their stand-in credential). */
    Sig sign(Pkg p, Doc d, Field f, Accounts.Account a, String method, JsonObject body, byte[] value, X509Certificate cert) throws Exception {
        Sig s = new Sig();
        s.signer = a.name;
        s.email = a.email;
        s.method = method;
        s.time = now();
        s.reason = str(body, "signing_reason", null);
        s.location = str(body, "signing_location", null);
        s.contact = str(body, "contact_information", null);
        s.image = str(body, "hand_signature_image", str(body, "image", null));
        s.capacity = str(body, "signing_capacity", null);
        s.server = str(body, "signing_server", null);
        if (value == null) {
            SignCerts.Credential c = certs.credential(a.email, a.name);
            Signature sg = Signature.getInstance("SHA256withRSA");
            sg.initSign(c.keys.getPrivate());
            sg.update(signedData(d, f));
            value = sg.sign();
            cert = c.cert;
        }
        s.value = value;
        s.cert = cert;
        f.sig = s;
        f.status = "initials".equals(f.kind) ? "PROCESSED" : "SIGNED";
        f.props.addProperty("processed_by", a.email);
        f.props.addProperty("processed_on", s.time);
        f.props.addProperty("processed_as", method);
        p.modifiedOn = s.time;
        return s;
    }

    /**
     * After a signature: a recipient whose fields are all signed is done at once when their role finishes
     * automatically (user_setting.auto_finish); otherwise they finish with POST …/finish/.
     */
    void signedBy(Pkg p, Accounts.Account a) {
        User u = awaiting(p, a);
        if (u != null && doneSigning(p, u) && bool(obj(a.role, "user_setting"), "auto_finish")) processed(p, u, "SIGNED", a);
    }

    /** True when the recipient has no unsigned signature field (assigned to them) left in the package. */
    static boolean doneSigning(Pkg p, User u) {
        for (Doc d : p.docs)
            for (Field f : d.fields)
                if (SIGNATURE_KINDS.contains(f.kind) && f.sig == null && f.order() == u.order) return false;
        return true;
    }

    static JsonObject verification(Doc d, Field f) {
        Sig s = f.sig;
        JsonObject v = new JsonObject();
        v.addProperty("field_name", f.name);
        v.addProperty("signer_name", s.cert.getSubjectX500Principal().toString());
        v.addProperty("signing_time", s.time);
        // as the service reports them: "-" where the signer gave none
        v.addProperty("signing_reason", s.reason == null ? "-" : s.reason);
        v.addProperty("signing_location", s.location == null ? "-" : s.location);
        v.addProperty("contact_information", s.contact == null ? "-" : s.contact);
        v.addProperty("page_number", f.page());
        v.addProperty("display", "VISIBLE");
        v.addProperty("field_display", "VISIBLE");
        v.addProperty("signature_status", s.verifies(signedData(d, f)) ? "VALID" : "INVALID");
        v.addProperty("signature_type", s.method);
        v.addProperty("signature_application", "Stand-in signing service");
        v.addProperty("signature_algorithm", "SHA256withRSA");
        v.addProperty("certified", false);
        v.addProperty("qualified", false);
        v.addProperty("ltv", false);
        v.addProperty("subject_dn", s.cert.getSubjectX500Principal().toString());
        v.addProperty("issuer_dn", s.cert.getIssuerX500Principal().toString());
        v.addProperty("cert_valid_from", SignCerts.date(s.cert.getNotBefore()));
        v.addProperty("cert_valid_to", SignCerts.date(s.cert.getNotAfter()));
        return v;
    }

    // ---- JSON views

    JsonObject listItem(Pkg p, Accounts.Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("package_id", p.id);
        o.addProperty("package_name", p.name);
        o.addProperty("package_status", IN_PROGRESS.equals(p.status) && awaiting(p, a) != null ? "PENDING" : p.status);
        o.addProperty("package_owner", p.owner);
        o.addProperty("owner_name", p.ownerName);
        o.addProperty("modified_on", p.modifiedOn);
        o.addProperty("uploaded_on", p.uploadedOn);
        o.addProperty("folder", p.folder);
        o.addProperty("unread", false);
        JsonArray next = new JsonArray();
        String first = null;
        for (User u : current(p)) {
            JsonObject n = new JsonObject();
            n.addProperty("user_email", u.email);
            n.addProperty("user_name", u.name);
            next.add(n);
            if (first == null) first = u.name != null ? u.name : u.group != null ? u.group : u.placeholder;
        }
        o.addProperty("next_signer", first);
        o.add("next_signer_email", next);
        return o;
    }

    JsonObject details(Pkg p, Accounts.Account a) {
        JsonObject o = listItem(p, a);
        o.addProperty("gatekeeper", false);
        JsonObject w = new JsonObject();
        w.addProperty("workflow_status", p.status);
        w.addProperty("workflow_type", p.type);
        w.addProperty("workflow_mode", p.mode);
        w.addProperty("message", p.message);
        w.addProperty("continue_on_decline", p.continueOnDecline);
        JsonObject post = new JsonObject();
        post.addProperty("enabled", false);
        w.add("post_process", post);
        o.add("workflow", w);
        JsonArray users = new JsonArray();
        for (User u : p.users) users.add(userJson(u));
        o.add("users", users);
        JsonArray docs = new JsonArray();
        for (Doc d : p.docs) docs.add(docJson(p, d));
        o.add("documents", docs);
        JsonArray h = new JsonArray();
        p.history.forEach(h::add);
        o.add("history", h);
        return o;
    }

    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("order", u.order);
        o.addProperty("role", u.role);
        o.addProperty("user_email", u.email);
        o.addProperty("user_name", u.name);
        o.addProperty("group_name", u.group);
        o.addProperty("placeholder", u.placeholder);
        o.addProperty("signing_order", u.signingOrder);
        o.addProperty("process_status", u.status);
        o.addProperty("processed_as", u.processedAs);
        o.addProperty("processed_by", u.processedBy);
        o.addProperty("processed_on", u.processedOn);
        o.addProperty("email_language_code", u.language);
        o.addProperty("guest_user", u.email != null && server.accounts().byEmail(u.email) == null);
        o.add("permission", permissions(u));
        if (u.group != null) o.add("group_members", groupMembers(u.group));
        JsonObject auth = new JsonObject();
        auth.add("access_duration", obj(u.access, "access_duration"));
        auth.add("authentication", publicAuth(obj(u.access, "authentication")));
        auth.add("authentication_signing", publicAuth(obj(u.access, "authentication_signing")));
        o.add("authentications", auth);
        JsonObject reminder = new JsonObject();
        reminder.addProperty("enabled", false);
        o.add("reminder", reminder);
        return o;
    }

    /** A recipient's permissions with the seed's legal notices it may be asked to agree to; the chosen one is the default. */
    JsonObject permissions(User u) {
        JsonObject o = u.permissions.deepCopy(), ln = obj(o, "legal_notice");
        JsonArray allowed = arr(seedJson, "legal_notices").deepCopy();
        ln.add("allowed_notices", allowed);
        for (JsonElement e : allowed)
            if (str(e.getAsJsonObject(), "legal_notice_name", "").equals(str(ln, "legal_notice_name", ""))) ln.add("default_notice", e);
        if (!ln.has("default_notice") && allowed.size() > 0) ln.add("default_notice", allowed.get(0));
        o.add("legal_notice", ln);
        return o;
    }

    /** A group recipient's members as "name: email", from the first account that has a group of that name. */
    private JsonArray groupMembers(String group) {
        JsonArray out = new JsonArray();
        for (Accounts.Account a : server.accounts().all())
            for (JsonObject g : a.groups)
                if (group.equals(str(g, "group_name", "")) && out.size() == 0)
                    for (JsonElement m : arr(g, "group_members"))
                        out.add(str(m.getAsJsonObject(), "user_name", "") + ": " + str(m.getAsJsonObject(), "user_email", ""));
        return out;
    }

    /** The authentication block without the password itself. */
    static JsonObject publicAuth(JsonObject a) {
        JsonObject o = a.deepCopy();
        JsonObject pw = obj(a, "password");
        JsonObject p = new JsonObject();
        p.addProperty("enabled", bool(pw, "enabled"));
        o.add("password", p);
        if (!o.has("enabled")) o.addProperty("enabled", false);
        if (!o.has("sms_otp")) {
            JsonObject off = new JsonObject();
            off.addProperty("enabled", false);
            o.add("sms_otp", off);
        }
        return o;
    }

    JsonObject docJson(Pkg p, Doc d) {
        JsonObject o = new JsonObject();
        o.addProperty("document_id", String.valueOf(d.id));
        o.addProperty("document_name", d.name);
        o.addProperty("document_order", String.valueOf(p.docs.indexOf(d) + 1));
        o.addProperty("document_pages", d.sizes.size());
        o.addProperty("document_width", d.sizes.isEmpty() ? 0 : Math.round(d.sizes.get(0)[0]));
        o.addProperty("document_height", d.sizes.isEmpty() ? 0 : Math.round(d.sizes.get(0)[1]));
        boolean form = false, signed = false;
        for (Field f : d.fields) {
            form |= !SIGNATURE_KINDS.contains(f.kind);
            signed |= f.sig != null && !"initials".equals(f.kind);
        }
        o.addProperty("form_fields", form);
        o.addProperty("has_signed_signature_fields", signed);
        o.addProperty("lock_form_fields", d.lockFormFields);
        o.addProperty("locked", d.lockFormFields && signed);
        o.add("certify", certify(d));
        if (d.template != null) o.add("template", d.template);
        return o;
    }

    static JsonObject certify(Doc d) {
        JsonObject c = new JsonObject();
        c.addProperty("enabled", d.certified);
        JsonArray allowed = new JsonArray();
        for (String s : new String[] {"NO_CHANGES", "FORM_FILLING", "FORM_FILLING_AND_ANNOTATIONS"}) allowed.add(s);
        c.add("allowed_permissions", allowed);
        c.addProperty("default_permission", d.certifyPermission);
        c.addProperty("lock_form_fields", d.lockFormFields);
        return c;
    }

    /** GET …/fields/0: the document's fields grouped by kind, with their page sizes. */
    JsonObject fields(Doc d) {
        JsonObject out = new JsonObject();
        for (String k : KINDS) out.add(k, new JsonArray());
        for (Field f : d.fields) out.getAsJsonArray(f.kind).add(fieldJson(d, f));
        return out;
    }

    JsonObject fieldJson(Doc d, Field f) {
        JsonObject o = f.props.deepCopy();
        o.addProperty("field_name", f.name);
        o.addProperty("page_no", f.page());
        if ("text".equals(f.kind) && !o.has("format_type")) // DATE, NAME, EMAIL, ... by their type, else TEXT or NUMBER
            o.addProperty("format_type", "TEXT".equals(str(o, "type", "TEXT")) ? str(o, "field_type", "TEXT") : str(o, "type", "TEXT"));
        if (List.of("text", "checkbox", "radio", "dropdown", "listbox").contains(f.kind) && !o.has("validation_rule"))
            o.addProperty("validation_rule", bool(obj(o, "validation"), "required") ? "MANDATORY" : "OPTIONAL");
        if (List.of("text", "dropdown", "listbox").contains(f.kind) && !o.has("font")) { // a text field placed without one gets the default font
            JsonObject font = new JsonObject();
            font.addProperty("name", "Helvetica");
            font.addProperty("size", 12);
            font.addProperty("embedded_size", 12);
            o.add("font", font);
        }
        o.addProperty("order", f.order());
        o.addProperty("process_status", f.status);
        JsonObject dims = new JsonObject();
        dims.add("field", f.box());
        JsonObject page = new JsonObject();
        float[] size = d.sizes.get(Math.min(Math.max(f.page(), 1), d.sizes.size()) - 1);
        page.addProperty("width", size[0]);
        page.addProperty("height", size[1]);
        dims.add("page", page);
        o.add("dimensions", dims);
        if ("checkbox".equals(f.kind) || "radio".equals(f.kind)) o.addProperty("checked", "true".equalsIgnoreCase(str(f.props, "value", "")));
        if (f.sig != null) o.add("verification", verification(d, f));
        return o;
    }

    static JsonObject defaultPermissions() {
        JsonObject p = new JsonObject();
        p.addProperty("download", true);
        p.addProperty("print", true);
        p.addProperty("add_text", false);
        p.addProperty("add_attachment", false);
        p.addProperty("change_recipients", false);
        JsonObject ln = new JsonObject();
        ln.addProperty("enabled", false);
        p.add("legal_notice", ln);
        return p;
    }

    // ---- seed

    /** Loads work-seed.json (beside this class on the class path, or from stubs/server/standin/). */
    void seed() throws Exception {
        JsonObject s;
        try (InputStream in = WorkStore.class.getResourceAsStream("work-seed.json")) {
            if (in != null) s = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            else {
                Path p = Paths.get("stubs/server/standin/work-seed.json");
                if (!Files.exists(p)) return;
                s = JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        signingServers = JsonParser.parseString(arr(s, "signing_servers").toString().replace("{url}", server.url())).getAsJsonArray();
        seedJson = s;
        cscPin = str(s, "csc_pin", cscPin);
        for (JsonElement e : arr(s, "packages")) seedPackage(e.getAsJsonObject());
    }

    private void seedPackage(JsonObject j) throws Exception {
        Accounts.Account owner = server.accounts().byEmail(str(j, "owner", ""));
        if (owner == null) return;
        Pkg p = new Pkg(newId());
        p.name = str(j, "name", "Package");
        p.owner = owner.email;
        p.ownerName = owner.name;
        p.type = str(j, "type", p.type);
        p.mode = str(j, "mode", p.mode);
        p.message = str(j, "message", "");
        p.folder = str(j, "folder", p.folder);
        p.uploadedOn = p.modifiedOn = now();
        for (JsonElement e : arr(j, "users")) {
            JsonObject uj = e.getAsJsonObject();
            User u = new User();
            u.order = p.users.size() + 1;
            u.email = str(uj, "email", null);
            Accounts.Account ua = server.accounts().byEmail(u.email);
            u.name = str(uj, "name", ua != null ? ua.name : u.email);
            u.role = str(uj, "role", "SIGNER");
            u.signingOrder = uj.has("signing_order") ? uj.get("signing_order").getAsInt() : u.order;
            if (uj.has("password") || uj.has("otp")) {
                JsonObject auth = new JsonObject();
                auth.addProperty("enabled", true);
                JsonObject pw = new JsonObject(), otp = new JsonObject();
                pw.addProperty("enabled", uj.has("password"));
                if (uj.has("password")) pw.addProperty("user_password", str(uj, "password", ""));
                otp.addProperty("enabled", bool(uj, "otp"));
                otp.addProperty("mobile_number", ua != null && ua.mobile != null ? ua.mobile : "");
                auth.add("password", pw);
                auth.add("sms_otp", otp);
                u.access.add("authentication", auth);
            }
            if (uj.has("authentication_signing")) u.access.add("authentication_signing", uj.get("authentication_signing"));
            p.users.add(u);
        }
        for (JsonElement e : arr(j, "documents")) {
            JsonObject dj = e.getAsJsonObject();
            Doc d = new Doc(newId());
            d.name = str(dj, "name", "Document.pdf");
            List<String> pages = new ArrayList<>();
            for (JsonElement t : arr(dj, "pages")) pages.add(t.getAsString());
            d.pdf = DocPages.textPdf(d.name.replaceAll("\\.pdf$", ""), pages);
            d.sizes = DocPages.sizes(d.pdf);
            for (JsonElement fe : arr(dj, "fields")) {
                JsonObject fj = fe.getAsJsonObject().deepCopy();
                Field f = new Field();
                f.kind = str(fj, "kind", "text");
                f.name = str(fj, "field_name", f.kind + (d.fields.size() + 1));
                fj.remove("kind");
                String signedBy = str(fj, "signed_by", null);
                fj.remove("signed_by");
                f.props = fj;
                d.fields.add(f);
                Accounts.Account signer = server.accounts().byEmail(signedBy);
                if (signer != null) sign(p, d, f, signer, "initials".equals(f.kind) ? "INITIALS" : "ADVANCED_ELECTRONIC_SIGNATURE", new JsonObject(), null, null);
            }
            p.docs.add(d);
        }
        String status = str(j, "status", DRAFT);
        p.status = IN_PROGRESS.equals(status) || DRAFT.equals(status) ? status : IN_PROGRESS;
        for (User u : p.users) {
            String us = str(arr(j, "users").get(u.order - 1).getAsJsonObject(), "status", UN_PROCESSED);
            if (!UN_PROCESSED.equals(us)) {
                u.status = u.processedAs = us;
                u.processedBy = u.email;
                u.processedOn = now();
            }
        }
        if (IN_PROGRESS.equals(p.status)) {
            // The recipients in turn were notified when the package was sent.
            for (User u : current(p)) {
                u.notified = true;
                Accounts.Account to = server.accounts().byEmail(u.email);
                if (to != null) server.accounts().notify(to, "\"" + p.name + "\" is waiting for you", String.valueOf(p.id));
            }
        }
        if (COMPLETED.equals(status) || DECLINED.equals(status)) p.status = status;
        packages.put(p.id, p);
    }

    // ---- small JSON helpers

    static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static String str(JsonObject o, String k, String def) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : def;
    }

    static boolean bool(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() && o.get(k).getAsBoolean();
    }
}
