// Stand-in server: packages, workflow, recipients and documents under /v4/packages,
// the package statistics and the signing-server list; it starts SignApi, CscApi and RasApi on the same state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class WorkApi {
    static final String P = "/v4/packages/(\\d+)";

    /** Ends a handler early with a reply (not found, refused, bad request). */
    static final class Refused extends RuntimeException {
        final Reply reply;

        Refused(int status, String message) {
            super(message, null, false, false);
            reply = Reply.error(status, message);
        }
    }

    private final StandInServer s;
    private final WorkStore st;

    private WorkApi(StandInServer s, WorkStore st) {
        this.s = s;
        this.st = st;
    }

    public static void register(StandInServer s) {
        try {
            WorkStore st = new WorkStore(s, new SignCerts());
            new WorkApi(s, st).routes();
            SignApi.register(s, st);
            CscApi.register(s, st);
            RasApi ras = RasApi.register(s, st);
            st.seed();
            ras.seed();
            s.setSigningServers(a -> signingServers(st, a));
            s.setStatistics(a -> {
                synchronized (st) {
                    return statistics(st, a);
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException("Part 2 of the stand-in server could not start", e);
        }
    }

    /** The seed's signing servers; capacities approved on a device (REMOTE_AUTHORISATION) only with authorised signing. */
    private static JsonArray signingServers(WorkStore st, Accounts.Account a) {
        JsonArray out = st.signingServers.deepCopy();
        if (WorkStore.bool(WorkStore.obj(a.plan, "settings"), "authorized_signing")) return out;
        for (JsonElement e : out)
            for (java.util.Iterator<JsonElement> it = WorkStore.arr(e.getAsJsonObject(), "capacities").iterator(); it.hasNext(); )
                if ("REMOTE_AUTHORISATION".equals(WorkStore.str(it.next().getAsJsonObject(), "key_protection", ""))) it.remove();
        return out;
    }

    /** Registers a route whose handler runs under the store's lock and may end with Refused. */
    static void on(StandInServer s, WorkStore st, String method, String path, Access access, Handler h) {
        s.route(method, path, access, c -> {
            synchronized (st) {
                try {
                    return h.handle(c);
                } catch (Refused r) {
                    return r.reply;
                }
            }
        });
    }

    private void on(String method, String path, Handler h) {
        on(s, st, method, path, Access.USER, h);
    }

    static Refused refuse(int status, String message) {
        return new Refused(status, message);
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", message);
        o.addProperty("message", message);
        return o;
    }

    // ---- checks shared with SignApi and CscApi

    static WorkStore.Pkg visible(WorkStore st, Call c, String id) {
        WorkStore.Pkg p = st.pkg(id);
        if (p == null || !st.visible(p, c.user())) throw refuse(404, "Package not found");
        return p;
    }

    /** The package, if the caller owns it and it is still a draft. */
    static WorkStore.Pkg editable(WorkStore st, Call c, String id) {
        WorkStore.Pkg p = visible(st, c, id);
        if (!WorkStore.isOwner(p, c.user())) throw refuse(403, "Only the owner of the package can change it");
        if (!WorkStore.DRAFT.equals(p.status)) throw refuse(403, "The package has been sent and can no longer be changed");
        return p;
    }

    static WorkStore.Doc doc(WorkStore.Pkg p, String id) {
        WorkStore.Doc d = WorkStore.doc(p, id);
        if (d == null) throw refuse(404, "Document not found");
        return d;
    }

    /** The caller's recipient entry whose turn it is. */
    static WorkStore.User turn(WorkStore st, Call c, WorkStore.Pkg p) {
        WorkStore.User u = st.awaiting(p, c.user());
        if (u == null) throw refuse(403, "The package is not waiting for you");
        return u;
    }

    /** The access gate of the caller's recipient entry: its password (x-password) and/or an OTP (x-otp). */
    static void gate(WorkStore st, Call c, WorkStore.Pkg p) {
        Accounts.Account a = c.user();
        if (WorkStore.isOwner(p, a) || p.unlocked.contains(a.email.toLowerCase())) return;
        for (WorkStore.User u : st.usersOf(p, a)) {
            String pw = u.password();
            if (pw != null) {
                String given = c.header("x-password");
                if (given == null) throw refuse(403, "This package is protected by a password");
                if (!pw.equals(given)) throw refuse(403, "The password is not correct");
            }
            if (u.otpGate()) {
                String otp = c.header("x-otp");
                if (otp == null) throw refuse(403, "This package needs a one-time password");
                if (!st.server.accounts().checkOtp(openOtpKey(p, u), otp)) throw refuse(403, "The one-time password is not correct");
            }
        }
        p.unlocked.add(a.email.toLowerCase());
    }

    static String openOtpKey(WorkStore.Pkg p, WorkStore.User u) {
        return "open:" + p.id + ":" + u.order;
    }

    static int integer(JsonObject o, String k, int def) {
        try {
            return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    static JsonObject statistics(WorkStore st, Accounts.Account a) {
        int pending = 0, completed = 0, declined = 0, shared = 0, draft = 0;
        for (WorkStore.Pkg p : st.packages.values()) {
            if (!st.visible(p, a) || "ARCHIVE".equals(p.folder)) continue;
            if (st.awaiting(p, a) != null) pending++;
            else if (WorkStore.IN_PROGRESS.equals(p.status) && WorkStore.isOwner(p, a)) shared++;
            if (WorkStore.COMPLETED.equals(p.status)) completed++;
            if (WorkStore.DECLINED.equals(p.status)) declined++;
            if (WorkStore.DRAFT.equals(p.status)) draft++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("pending", pending);
        o.addProperty("completed", completed);
        o.addProperty("declined", declined);
        o.addProperty("shared", shared);
        o.addProperty("draft", draft);
        o.addProperty("signatures", st.signaturesBy(a));
        return o;
    }

    // ---- routes

    private void routes() {
        on("GET", "/v4/packages/([A-Za-z_ ]+)/(\\d+)/(\\d+)", this::list);
        on("POST", "/v4/packages/?", c -> {
            JsonObject b = c.json();
            Accounts.Account a = c.user();
            long owned = st.packages.values().stream().filter(x -> WorkStore.isOwner(x, a)).count(), max = WorkStore.limit(a, "workflows");
            if (owned >= max) throw refuse(403, "Your plan allows " + max + " workflows; the limit has been reached");
            WorkStore.Pkg p = new WorkStore.Pkg(st.newId());
            p.name = WorkStore.str(b, "package_name", "");
            p.mode = WorkStore.str(b, "workflow_mode", "ME_AND_OTHERS");
            p.type = "ONLY_ME".equals(p.mode) ? "INDIVIDUAL" : "SERIAL";
            p.owner = a.email;
            p.ownerName = a.name;
            p.uploadedOn = p.modifiedOn = WorkStore.now();
            if (!"ONLY_OTHERS".equals(p.mode)) {
                WorkStore.User me = new WorkStore.User();
                me.order = me.signingOrder = 1;
                me.email = a.email;
                me.name = a.name;
                p.users.add(me);
            }
            st.packages.put(p.id, p);
            st.history(p, a, "CREATED");
            JsonObject o = new JsonObject();
            o.addProperty("package_id", String.valueOf(p.id));
            o.addProperty("workflow_type", p.type);
            o.addProperty("workflow_mode", p.mode);
            return Reply.json(200, o);
        });
        on("DELETE", P + "/?", c -> {
            WorkStore.Pkg p = visible(st, c, c.group(1));
            if (WorkStore.isOwner(p, c.user())) st.packages.remove(p.id);
            else p.hiddenFor.add(c.user().email.toLowerCase());
            return Reply.json(200, ok("The package has been deleted"));
        });
        on("GET", P + "/open/?", c -> {
            WorkStore.Pkg p = visible(st, c, c.group(1));
            gate(st, c, p);
            st.history(p, c.user(), "OPENED");
            return Reply.json(200, ok("The package is open"));
        });
        on("GET", P + "/close/?", c -> {
            WorkStore.Pkg p = visible(st, c, c.group(1));
            st.history(p, c.user(), "CLOSED");
            return Reply.json(200, ok("The package is closed"));
        });
        on("POST", P + "/finish/?", c -> {
            WorkStore.Pkg p = visible(st, c, c.group(1));
            WorkStore.User u = st.awaiting(p, c.user());
            if (u == null) {
                for (WorkStore.User x : st.usersOf(p, c.user()))
                    if ("SIGNED".equals(x.status)) return Reply.json(200, ok("The package has been finished"));
                throw refuse(403, "The package is not waiting for you");
            }
            if (!WorkStore.doneSigning(p, u)) throw refuse(400, "Sign all your signature fields before finishing");
            st.processed(p, u, "SIGNED", c.user());
            return Reply.json(200, ok("The package has been finished"));
        });
        on("POST", P + "/submit/?", c -> {
            WorkStore.Pkg p = visible(st, c, c.group(1));
            WorkStore.User u = turn(st, c, p);
            st.processed(p, u, "PROCESSED", c.user());
            return Reply.json(200, ok("The package has been submitted"));
        });
        on("POST", P + "(/gatekeeper)?/approve/?", c -> {
            WorkStore.Pkg p = visible(st, c, c.group(1));
            WorkStore.User u = turn(st, c, p);
            if (!java.util.Set.of("REVIEWER", "EDITOR", "GATEKEEPER").contains(u.role.toUpperCase(Locale.ROOT)) && !WorkStore.doneSigning(p, u))
                throw refuse(403, "Sign your fields; only reviewers approve without signing");
            st.history(p, c.user(), "APPROVED: " + WorkStore.str(c.json(), "reason", ""));
            st.processed(p, u, c.group(2) != null ? "APPROVED" : "REVIEWED", c.user());
            return Reply.json(200, ok("The package has been approved"));
        });
        on("POST", P + "(/gatekeeper)?/decline/?", c -> {
            WorkStore.Pkg p = visible(st, c, c.group(1));
            WorkStore.User u = turn(st, c, p);
            String reason = WorkStore.str(c.json(), "reason", "");
            st.history(p, c.user(), "DECLINED: " + reason);
            u.status = u.processedAs = "DECLINED";
            u.processedBy = c.user().email;
            u.processedOn = WorkStore.now();
            if (p.continueOnDecline) st.advance(p);
            else {
                p.status = WorkStore.DECLINED;
                p.modifiedOn = u.processedOn;
                Accounts.Account owner = s.accounts().byEmail(p.owner);
                if (owner != null) s.accounts().notify(owner, c.user().name + " declined \"" + p.name + "\": " + reason, String.valueOf(p.id));
            }
            return Reply.json(200, ok("The package has been declined"));
        });
        on("GET", P + "/workflow/?", c -> Reply.json(200, st.details(visible(st, c, c.group(1)), c.user())));
        on("PUT", P + "/workflow/?", c -> {
            WorkStore.Pkg p = editable(st, c, c.group(1));
            JsonObject b = c.json();
            p.message = WorkStore.str(b, "message", p.message);
            p.type = WorkStore.str(b, "workflow_type", p.type);
            if (b.has("continue_on_decline")) p.continueOnDecline = WorkStore.bool(b, "continue_on_decline");
            p.modifiedOn = WorkStore.now();
            return Reply.json(200, st.details(p, c.user()).getAsJsonObject("workflow"));
        });
        on("POST", P + "/workflow/?", this::share);
        recipientRoutes();
        documentRoutes();
        on("GET", "/v4/system/signing/servers/?", c -> {
            String name = c.query().get("signing_server");
            if (name == null || name.isEmpty()) return Reply.json(200, st.signingServers);
            JsonObject server = SignApi.signingServer(st, name);
            if (server == null) throw refuse(404, "No signing server named " + name);
            JsonObject o = server.getAsJsonObject("info").deepCopy();
            o.add("capacities", WorkStore.arr(server, "capacities"));
            o.add("authentications", WorkStore.obj(server, "authentications"));
            return Reply.json(200, o);
        });
    }

    private Reply list(Call c) {
        Accounts.Account a = c.user();
        String status = c.group(1).toUpperCase(Locale.ROOT).replaceAll("[ _]", "");
        boolean archive = "ARCHIVE".equalsIgnoreCase(c.header("x-folder")) || status.startsWith("ARCHIVE");
        String search = c.header("x-search-text");
        if (search != null && !search.isEmpty()) search = new String(Base64.getMimeDecoder().decode(search.trim()), StandardCharsets.UTF_8).trim().toLowerCase(Locale.ROOT);
        List<WorkStore.Pkg> hits = new ArrayList<>();
        for (WorkStore.Pkg p : st.packages.values()) {
            if (!st.visible(p, a) || archive != "ARCHIVE".equals(p.folder)) continue;
            boolean mine = st.awaiting(p, a) != null;
            boolean match;
            switch (status) {
                case "PENDING": match = mine; break;
                case "INPROGRESS": match = WorkStore.IN_PROGRESS.equals(p.status) && !mine; break;
                case "SHARED": match = WorkStore.IN_PROGRESS.equals(p.status) && WorkStore.isOwner(p, a); break;
                case "COMPLETED": case "DECLINED": case "DRAFT": match = status.equals(p.status); break;
                default: match = true;
            }
            if (match && search != null && !search.isEmpty()) {
                boolean found = p.name.toLowerCase(Locale.ROOT).contains(search);
                for (WorkStore.Doc d : p.docs) found |= d.name.toLowerCase(Locale.ROOT).contains(search);
                match = found;
            }
            if (match) hits.add(p);
        }
        hits.sort(Comparator.comparing((WorkStore.Pkg p) -> p.modifiedOn).thenComparing(p -> p.id).reversed());
        int page = Math.max(1, Integer.parseInt(c.group(2))), size = Math.max(1, Integer.parseInt(c.group(3)));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) out.add(st.listItem(hits.get(i), a));
        return Reply.json(200, out).header("x-total-records", String.valueOf(hits.size()));
    }

    private Reply share(Call c) {
        WorkStore.Pkg p = editable(st, c, c.group(1));
        if (p.docs.isEmpty()) throw refuse(400, "Add a document before sending the package");
        boolean anyone = false;
        for (WorkStore.User u : p.users) anyone |= u.actionable();
        if (!anyone) throw refuse(400, "Add a recipient before sending the package");
        if (p.name == null || p.name.isEmpty()) p.name = p.docs.get(0).name.replaceAll("\\.[A-Za-z0-9]+$", "");
        p.status = WorkStore.IN_PROGRESS;
        for (WorkStore.User u : p.users) {
            u.status = WorkStore.UN_PROCESSED;
            u.notified = false;
        }
        st.history(p, c.user(), "SENT");
        st.advance(p);
        JsonObject o = new JsonObject();
        o.addProperty("package_id", String.valueOf(p.id));
        JsonArray docs = new JsonArray();
        for (WorkStore.Doc d : p.docs) docs.add(String.valueOf(d.id));
        o.add("documents", docs);
        JsonArray out = new JsonArray();
        out.add(o);
        return Reply.json(200, out);
    }

    // ---- recipients under …/workflow

    private void recipientRoutes() {
        on("POST", P + "/workflow/(users|groups|placeholder)/?", c -> {
            WorkStore.Pkg p = editable(st, c, c.group(1));
            JsonArray in = c.jsonArray();
            if (in.size() == 0 && c.json().size() > 0) in.add(c.json());
            JsonArray out = new JsonArray();
            for (JsonElement e : in) {
                WorkStore.User u = new WorkStore.User();
                u.order = p.users.size() + 1;
                u.signingOrder = u.order;
                update(u, c.group(2), e.getAsJsonObject());
                p.users.add(u);
                out.add(st.userJson(u));
            }
            p.modifiedOn = WorkStore.now();
            // The app strips the brackets and reads one object: one entry that lists the recipients added.
            JsonObject added = ok(out.size() + " recipients added");
            added.add("users", out);
            JsonArray reply = new JsonArray();
            reply.add(added);
            return Reply.json(200, reply);
        });
        on("PUT", P + "/workflow/(\\d+)/(users?|groups?|placeholder)/?", c -> { // UpdateRecipient names the type in the singular
            WorkStore.Pkg p = editable(st, c, c.group(1));
            WorkStore.User u = recipient(p, c.group(2));
            update(u, c.group(3), c.json());
            return Reply.json(200, st.userJson(u));
        });
        on("DELETE", P + "/workflow/(\\d+)/?", c -> {
            WorkStore.Pkg p = editable(st, c, c.group(1));
            p.users.remove(recipient(p, c.group(2)));
            st.renumber(p);
            return Reply.json(200, ok("The recipient has been removed"));
        });
        on("PUT", P + "/workflow/(\\d+)/reorder/?", c -> {
            WorkStore.Pkg p = editable(st, c, c.group(1));
            WorkStore.User u = recipient(p, c.group(2));
            int to = Math.min(Math.max(integer(c.json(), "order", u.order), 1), p.users.size());
            p.users.remove(u);
            p.users.add(to - 1, u);
            st.renumber(p);
            if (!"CUSTOM".equalsIgnoreCase(p.type)) for (WorkStore.User x : p.users) x.signingOrder = x.order;
            return Reply.json(200, st.details(p, c.user()));
        });
        on("GET", P + "/workflow/(\\d+)/permissions/?", c -> {
            WorkStore.Pkg p = visible(st, c, c.group(1));
            return Reply.json(200, st.permissions(recipient(p, c.group(2))));
        });
        on("PUT", P + "/workflow/(\\d+)/permissions/?", c -> {
            WorkStore.Pkg p = editable(st, c, c.group(1));
            WorkStore.User u = recipient(p, c.group(2));
            JsonObject b = c.json(), perms = WorkStore.obj(b, "permissions");
            for (WorkStore.User x : WorkStore.bool(b, "apply_to_all") ? p.users : List.of(u)) {
                JsonObject merged = x.permissions.deepCopy();
                perms.entrySet().forEach(e -> merged.add(e.getKey(), e.getValue()));
                x.permissions = merged;
            }
            return Reply.json(200, u.permissions);
        });
        on("GET", P + "/workflow/(\\d+)/access/?", c -> {
            WorkStore.Pkg p = visible(st, c, c.group(1));
            if (!WorkStore.isOwner(p, c.user())) throw refuse(403, "Only the owner of the package can see its access settings");
            WorkStore.User u = recipient(p, c.group(2));
            JsonObject auth = WorkStore.obj(u.access, "authentication");
            JsonObject sec = new JsonObject(), security = new JsonObject();
            sec.addProperty("enabled", WorkStore.bool(auth, "enabled"));
            security.addProperty("enabled", u.password() != null);
            security.addProperty("password", u.password());
            sec.add("security", security);
            sec.add("sms_otp", WorkStore.obj(auth, "sms_otp"));
            JsonObject o = new JsonObject();
            o.add("access_duration", WorkStore.obj(u.access, "access_duration"));
            o.add("access_security", sec);
            return Reply.json(200, o);
        });
        on("PUT", P + "/workflow/(\\d+)/authentication/?", c -> {
            WorkStore.Pkg p = editable(st, c, c.group(1));
            WorkStore.User u = recipient(p, c.group(2));
            JsonObject b = c.json();
            for (WorkStore.User x : WorkStore.bool(b, "apply_to_all") ? p.users : List.of(u)) {
                String oldPassword = WorkStore.str(WorkStore.obj(WorkStore.obj(x.access, "authentication"), "password"), "user_password", null);
                JsonObject access = new JsonObject();
                for (String k : new String[] {"access_duration", "authentication", "authentication_signing"})
                    access.add(k, WorkStore.obj(b, k).size() > 0 ? WorkStore.obj(b, k).deepCopy() : WorkStore.obj(x.access, k));
                JsonObject pw = WorkStore.obj(WorkStore.obj(access, "authentication"), "password");
                if (WorkStore.bool(pw, "enabled") && WorkStore.str(pw, "user_password", "").isEmpty()) {
                    if (oldPassword == null) throw refuse(400, "Enter the password the recipient must give");
                    pw.addProperty("user_password", oldPassword);
                }
                x.access = access;
            }
            return Reply.json(200, ok("The access settings have been saved"));
        });
        on("POST", P + "/workflow/(\\d+)/authentication/otp/?", c -> {
            WorkStore.Pkg p = visible(st, c, c.group(1));
            WorkStore.User u = recipient(p, c.group(2));
            if (!st.usersOf(p, c.user()).contains(u)) throw refuse(403, "This recipient is not you");
            if (!u.otpGate()) throw refuse(400, "This package does not need a one-time password");
            s.accounts().issueOtp(openOtpKey(p, u));
            JsonObject o = ok("A one-time password has been sent by " + WorkStore.str(c.json(), "method", "SMS"));
            return Reply.json(200, o);
        });
        on("POST", P + "/workflow/(\\d+)/authentication/password/?", c -> {
            WorkStore.Pkg p = visible(st, c, c.group(1));
            WorkStore.User u = recipient(p, c.group(2));
            if (!st.usersOf(p, c.user()).contains(u)) throw refuse(403, "This recipient is not you");
            String pw = u.password();
            if (pw != null && !pw.equals(WorkStore.str(c.json(), "password", null))) throw refuse(403, "The password is not correct");
            return Reply.json(200, ok("The password is correct"));
        });
    }

    private static WorkStore.User recipient(WorkStore.Pkg p, String order) {
        WorkStore.User u = WorkStore.user(p, order);
        if (u == null) throw refuse(404, "Recipient not found");
        return u;
    }

    private void update(WorkStore.User u, String type, JsonObject b) {
        switch (type) {
            case "group":
            case "groups":
                u.group = WorkStore.str(b, "group_name", u.group);
                u.email = null;
                u.name = u.group;
                break;
            case "placeholder":
                u.placeholder = WorkStore.str(b, "placeholder", u.placeholder);
                u.email = null;
                u.name = u.placeholder;
                break;
            default:
                u.email = WorkStore.str(b, "user_email", u.email);
                Accounts.Account a = s.accounts().byEmail(u.email);
                u.name = WorkStore.str(b, "user_name", u.name != null ? u.name : a != null ? a.name : u.email);
        }
        if (u.email == null && u.group == null && u.placeholder == null) throw refuse(400, "A recipient needs an e-mail address, a group or a placeholder");
        u.signingOrder = integer(b, "signing_order", u.signingOrder);
        u.role = WorkStore.str(b, "role", u.role);
        u.language = WorkStore.str(b, "email_language_code", u.language);
    }

    // ---- documents under …/documents

    private void documentRoutes() {
        String D = P + "/documents/(\\d+)";
        on("POST", P + "/documents/?", c -> {
            WorkStore.Pkg p = editable(st, c, c.group(1));
            String name = c.header("x-file-name");
            if (name == null || name.isEmpty()) name = "Document.pdf";
            byte[] body = c.body(), pdf;
            if (body.length == 0) throw refuse(400, "The file is empty");
            long maxMb = WorkStore.limit(c.user(), "max_upload_size");
            if (maxMb < Long.MAX_VALUE && body.length > maxMb * 1024 * 1024) throw refuse(413, "Your plan allows files of up to " + maxMb + " MB");
            if (body.length > 4 && new String(body, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-")) pdf = body;
            else if (name.toLowerCase(Locale.ROOT).endsWith(".txt"))
                pdf = DocPages.textPdf(name.replaceAll("\\.txt$", ""), List.of(new String(body, StandardCharsets.UTF_8)));
            else pdf = DocPages.imagePdf(body, name);
            if (pdf == null) throw refuse(415, "Only PDF files, images and plain text can be added");
            name = name.replaceAll("\\.[A-Za-z0-9]+$", "") + ".pdf";
            return Reply.json(200, added(c, p, name, pdf));
        });
        on("POST", P + "/documents/library/([^/]+)/?", c -> {
            WorkStore.Pkg p = editable(st, c, c.group(1));
            Accounts.LibraryDocument ld = s.accounts().libraryDocument(c.user(), c.group(2));
            // x-enterprise libraries list the enterprise owner's documents
            for (Accounts.Account x : s.accounts().all())
                if (ld == null && c.user().enterprise != null && c.user().enterprise.equals(x.enterprise)) ld = s.accounts().libraryDocument(x, c.group(2));
            if (ld == null) throw refuse(404, "Library document not found");
            return Reply.json(200, added(c, p, ld.name, ld.pdf));
        });
        on("PUT", D + "/?", c -> {
            WorkStore.Pkg p = editable(st, c, c.group(1));
            WorkStore.Doc d = doc(p, c.group(2));
            String name = WorkStore.str(c.json(), "document_name", "").trim();
            if (name.isEmpty()) throw refuse(400, "Enter a document name");
            d.name = name;
            return Reply.json(200, st.docJson(p, d));
        });
        on("DELETE", D + "/?", c -> {
            WorkStore.Pkg p = editable(st, c, c.group(1));
            p.docs.remove(doc(p, c.group(2)));
            return Reply.json(200, ok("The document has been deleted"));
        });
        on("PUT", D + "/reorder/?", c -> {
            WorkStore.Pkg p = editable(st, c, c.group(1));
            WorkStore.Doc d = doc(p, c.group(2));
            int to = Math.min(Math.max(integer(c.json(), "order", 1), 1), p.docs.size());
            p.docs.remove(d);
            p.docs.add(to - 1, d);
            return Reply.json(200, ok("The document has been moved"));
        });
        on("POST", D + "/template/?", c -> {
            WorkStore.Pkg p = editable(st, c, c.group(1));
            WorkStore.Doc d = doc(p, c.group(2));
            JsonObject b = c.json();
            String name = WorkStore.str(b, "template_name", "");
            JsonObject t = null;
            for (JsonObject x : c.user().templates) if (name.equals(WorkStore.str(x, "template_name", null))) t = x;
            if (t == null) throw refuse(404, "Template not found");
            applyTemplate(p, WorkStore.bool(b, "apply_to_all") ? p.docs : List.of(d), t);
            return Reply.json(200, st.details(p, c.user()));
        });
        on("GET", D + "/certify/?", c -> {
            WorkStore.Pkg p = visible(st, c, c.group(1));
            return Reply.json(200, WorkStore.certify(doc(p, c.group(2))));
        });
        on("PUT", D + "/certify/?", c -> {
            WorkStore.Pkg p = editable(st, c, c.group(1));
            WorkStore.Doc d = doc(p, c.group(2));
            JsonObject b = c.json(), cert = WorkStore.obj(b, "certify");
            d.certified = WorkStore.bool(cert, "enabled");
            d.certifyPermission = WorkStore.str(cert, "permission", d.certifyPermission);
            if (b.has("lock_form_fields")) d.lockFormFields = WorkStore.bool(b, "lock_form_fields");
            return Reply.json(200, WorkStore.certify(d));
        });
        on("GET", D + "/images/(\\d+)/(\\d+)x(\\d+)/?", c -> {
            WorkStore.Pkg p = visible(st, c, c.group(1));
            gate(st, c, p);
            WorkStore.Doc d = doc(p, c.group(2));
            int page = Integer.parseInt(c.group(3)), w = Integer.parseInt(c.group(4));
            if (page < 1 || page > d.sizes.size()) throw refuse(404, "The document has no page " + page);
            if (w < 1 || w > 5000) throw refuse(400, "Unsupported image size");
            List<DocPages.Stamp> stamps = new ArrayList<>();
            for (WorkStore.Field f : d.fields) {
                if (f.sig == null) continue;
                JsonObject box = f.box();
                stamps.add(new DocPages.Stamp(f.page(), num(box, "x"), num(box, "y"), num(box, "width"), num(box, "height"), f.sig.image,
                        f.sig.signer + " " + f.sig.time.substring(0, 10)));
            }
            return Reply.bytes(200, "image/png", DocPages.render(d.pdf, page, w, stamps));
        });
    }

    static float num(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsFloat() : 0f;
    }

    private JsonObject added(Call c, WorkStore.Pkg p, String name, byte[] pdf) throws Exception {
        WorkStore.Doc d = new WorkStore.Doc(st.newId());
        d.name = name;
        d.pdf = pdf;
        try {
            d.sizes = DocPages.sizes(pdf);
        } catch (java.io.IOException e) {
            throw refuse(415, "The file is not a readable PDF");
        }
        p.docs.add(d);
        if (p.name == null || p.name.isEmpty()) p.name = name.replaceAll("\\.pdf$", "");
        p.modifiedOn = WorkStore.now();
        st.history(p, c.user(), "DOCUMENT ADDED: " + name);
        JsonObject o = new JsonObject();
        o.addProperty("document_id", String.valueOf(d.id));
        o.addProperty("document_name", d.name);
        o.addProperty("document_pages", d.sizes.size());
        return o;
    }

    /** A template (the account's): its recipients ({role, order, user_email | placeholder}) and fields. */
    private void applyTemplate(WorkStore.Pkg p, List<WorkStore.Doc> docs, JsonObject t) {
        for (JsonElement e : WorkStore.arr(t, "recipients")) {
            JsonObject r = e.getAsJsonObject();
            WorkStore.User u = new WorkStore.User();
            u.order = u.signingOrder = p.users.size() + 1;
            boolean person = r.has("user_email");
            if (!person && !r.has("placeholder")) r.addProperty("placeholder", "Recipient " + WorkApi.integer(r, "order", u.order));
            update(u, person ? "users" : "placeholder", r);
            p.users.add(u);
        }
        for (WorkStore.Doc d : docs) {
            for (JsonElement e : WorkStore.arr(t, "fields")) {
                JsonObject fj = e.getAsJsonObject().deepCopy();
                WorkStore.Field f = new WorkStore.Field();
                f.kind = WorkStore.str(fj, "kind", "text");
                fj.remove("kind");
                f.name = WorkStore.str(fj, "field_name", f.kind + (d.fields.size() + 1));
                if (WorkStore.field(d, f.name) != null || f.page() > d.sizes.size()) continue;
                f.props = fj;
                d.fields.add(f);
            }
            JsonObject tj = new JsonObject();
            tj.addProperty("template_id", WorkStore.str(t, "template_id", WorkStore.str(t, "id", "")));
            tj.addProperty("template_name", WorkStore.str(t, "template_name", ""));
            tj.addProperty("read_only", WorkStore.bool(t, "read_only"));
            d.template = tj;
        }
    }
}
