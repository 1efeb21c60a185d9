// Stand-in server (plays the app's REST server on 127.0.0.1): /v4/settings/** (profile, photo,
// password, security question, locale, signature appearance, delegate, contacts, groups,
// templates, library), and the profile photo as an image under /v3/settings.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Function;

final class SettingsApi {
    private static final String APPEARANCE = "/v4/settings/signatures/appearance/";
    private final StandInServer server;
    private final Accounts accounts;

    private SettingsApi(StandInServer server) {
        this.server = server;
        this.accounts = server.accounts();
    }

    static void register(StandInServer s) {
        SettingsApi a = new SettingsApi(s);
        s.route("GET", "/v4/settings/profile/?", Access.USER, c -> Reply.json(200, a.profile(c.user())));
        s.route("PUT", "/v4/settings/profile/general/?", Access.USER, a::updateGeneral);
        s.route("GET", "/v4/settings/profile/general/photo/base64/?", Access.USER, c -> {
            JsonObject o = new JsonObject();
            o.addProperty("photo", c.user().photo);
            return Reply.json(200, o);
        });
        s.route("PUT", "/v4/settings/profile/general/photo/base64/?", Access.USER, a::updatePhoto);
        s.route("GET", "/v3/settings/profile/general/photo/?", Access.USER, c -> c.user().photo.isEmpty()
                ? Reply.error(404, "No photo is stored.") : Reply.bytes(200, "image/png", Base64.getDecoder().decode(c.user().photo)));
        s.route("PUT", "/v4/settings/profile/password/?", Access.USER, a::changePassword);
        s.route("PUT", "/v4/settings/profile/security/?", Access.USER, a::securityQuestion);
        s.route("PUT", "/v4/settings/profile/locale/?", Access.USER, a::locale);
        s.route("GET", "/v4/settings/signatures/?", Access.USER, a::signatures);
        s.route("PUT", APPEARANCE + "(mobile|initials)/?", Access.USER, a::updateAppearance);
        s.route("PUT", APPEARANCE + "design/?", Access.USER, a::updateDesign);
        s.route("GET", APPEARANCE + "(mobile|initials)/image/?", Access.USER, a::appearanceImage);
        s.route("GET", "/v4/settings/delegate/?", Access.USER, c -> Reply.json(200, c.user().delegate));
        s.route("PUT", "/v4/settings/delegate/?", Access.USER, a::updateDelegate);
        s.route("GET", "/v4/settings/contacts/(\\d+)/(\\d+)/?", Access.USER, a::contacts);
        s.route("POST", "/v4/settings//?contacts/?", Access.USER, a::addContact);
        s.route("GET", "/v4/settings/groups/(\\d+)/(\\d+)/?", Access.USER, c -> a.list(c, x -> x.groups, "group_name"));
        s.route("GET", "/v4/settings/templates/(\\d+)/(\\d+)/?", Access.USER, c -> a.list(c, x -> x.templates, "template_name"));
        s.route("GET", "/v4/settings/library/(\\d+)/(\\d+)/?", Access.USER, c -> a.list(c, SettingsApi::libraryEntries, "document_name"));
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** Page pg (from 1) of n records per page. */
    static JsonArray slice(List<? extends JsonElement> all, String n, String pg) {
        int per = Math.max(1, Integer.parseInt(n)), from = Math.max(0, Integer.parseInt(pg) - 1) * per;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + per); i++) out.add(all.get(i));
        return out;
    }

    // ---- profile

    private JsonObject profile(Accounts.Account a) {
        JsonObject o = new JsonObject(), g = new JsonObject(), locale = new JsonObject(), security = new JsonObject();
        g.addProperty("account_type", a.plan.get("type").getAsString());
        g.addProperty("company_name", a.enterprise != null ? a.enterprise : a.company);
        g.addProperty("enterprise_role", a.enterpriseRole);
        g.addProperty("job_title", a.jobTitle);
        g.addProperty("mobile_number", a.mobile);
        if (!a.photo.isEmpty()) g.addProperty("profile_image", a.photo);
        g.addProperty("ra_userid", a.plan.getAsJsonObject("settings").get("authorized_signing").getAsBoolean() ? a.email : "");
        g.addProperty("user_email", a.email);
        g.addProperty("user_name", a.name);
        g.addProperty("user_national_id", a.nationalId);
        o.add("general", g);
        locale.addProperty("country", a.country);
        locale.addProperty("language", a.language);
        locale.addProperty("timezone", a.timezone);
        o.add("locale", locale);
        security.addProperty("question", a.securityQuestion);
        o.add("security", security);
        JsonObject e = accounts.enterprise(a.enterprise);
        if (e != null) {
            JsonObject ent = new JsonObject();
            ent.addProperty("enterprise_name", a.enterprise);
            for (String k : new String[] {"owner", "owner_email", "mobile_number"}) ent.add(k, e.get(k));
            o.add("enterprise", ent);
        }
        return o;
    }

    private Reply updateGeneral(Call c) {
        JsonObject b = c.json();
        Accounts.Account a = c.user();
        if (b.has("user_name") && Accounts.str(b, "user_name", "").trim().isEmpty()) return Reply.error(400, "Enter your name.");
        String mobile = Accounts.str(b, "mobile_number", null);
        if (mobile != null && !mobile.isEmpty() && !mobile.matches("\\+?[0-9 ()-]{6,20}")) return Reply.error(400, "Enter a valid mobile number.");
        a.name = Accounts.str(b, "user_name", a.name).trim();
        a.jobTitle = Accounts.str(b, "job_title", a.jobTitle);
        a.company = Accounts.str(b, "company_name", a.company);
        a.mobile = mobile != null ? mobile : a.mobile;
        a.nationalId = Accounts.str(b, "user_national_id", a.nationalId);
        return Reply.json(200, new JsonObject());
    }

    private Reply updatePhoto(Call c) {
        String photo = Accounts.str(c.json(), "photo", "").replaceAll("\\s", "");
        try {
            Base64.getDecoder().decode(photo);
        } catch (IllegalArgumentException e) {
            return Reply.error(400, "The photo is not valid base64.");
        }
        c.user().photo = photo;
        return Reply.json(200, new JsonObject());
    }

    /** The new password is the one the next login needs; the reply carries fresh tokens, the others end. */
    private Reply changePassword(Call c) {
        JsonObject b = c.json();
        Accounts.Account a = c.user();
        if (!a.password.equals(Accounts.str(b, "user_old_password", null))) return Reply.error(400, "The current password is not correct.");
        String pw = Accounts.str(b, "user_new_password", "");
        String bad = AccountApi.policyError(accounts, pw);
        if (bad != null) return Reply.error(400, bad);
        if (pw.equals(a.password)) return Reply.error(400, "The new password must differ from the current one.");
        a.password = pw;
        accounts.revokeAll(a, c.token());
        return Reply.json(200, accounts.tokenReply(a));
    }

    private Reply securityQuestion(Call c) {
        JsonObject b = c.json();
        Accounts.Account a = c.user();
        if (!a.password.equals(Accounts.str(b, "password", null))) return Reply.error(400, "The password is not correct.");
        String q = Accounts.str(b, "question", "").trim(), ans = Accounts.str(b, "answer", "").trim();
        if (q.isEmpty() || ans.isEmpty()) return Reply.error(400, "Enter a question and an answer.");
        a.securityQuestion = q;
        a.securityAnswer = ans;
        return Reply.json(200, new JsonObject());
    }

    private Reply locale(Call c) {
        JsonObject b = c.json();
        Accounts.Account a = c.user();
        String tz = Accounts.str(b, "timezone", null);
        if (tz != null && !java.time.ZoneId.getAvailableZoneIds().contains(tz)) return Reply.error(400, "Unknown time zone: " + tz);
        a.country = Accounts.str(b, "country", a.country);
        a.timezone = tz != null ? tz : a.timezone;
        String lang = c.header("accept-language");
        if (lang != null && !lang.isEmpty()) a.language = lang;
        return Reply.json(200, new JsonObject());
    }

    // ---- signatures

    /** x-base64: false gives stored images as URLs instead of inline base64. */
    private Reply signatures(Call c) {
        Accounts.Account a = c.user();
        JsonObject appearance = a.appearance.deepCopy();
        if ("false".equalsIgnoreCase(c.header("x-base64"))) {
            JsonObject mobile = appearance.getAsJsonObject("hand_signature").getAsJsonObject("mobile"), initials = appearance.getAsJsonObject("initials");
            for (Object[] m : new Object[][] {{mobile, "mobile"}, {initials, "initials"}}) {
                JsonObject o = (JsonObject) m[0];
                if (o.has("upload_image")) {
                    o.remove("upload_image");
                    o.addProperty("upload_image_url", server.url() + APPEARANCE + m[1] + "/image");
                }
            }
        }
        JsonObject sig = new JsonObject(), rules = a.role.getAsJsonObject("access_control").getAsJsonObject("signature");
        for (String k : new String[] {"signing_reason", "witness_signing_capacity", "metadata"}) sig.add(k, rules.get(k));
        sig.add("signing_servers", server.signingServers(a));
        sig.addProperty("signing_location", a.country);
        sig.addProperty("contact_information", a.email);
        JsonObject o = new JsonObject();
        o.add("appearance", appearance);
        o.add("signature", sig);
        return Reply.json(200, o);
    }

    private JsonObject appearanceOf(Accounts.Account a, String which) {
        return which.equals("mobile") ? a.appearance.getAsJsonObject("hand_signature").getAsJsonObject("mobile") : a.appearance.getAsJsonObject("initials");
    }

    private Reply updateAppearance(Call c) {
        JsonObject b = c.json(), target = appearanceOf(c.user(), c.group(1));
        String method = Accounts.str(b, "default_method", "");
        if (!target.getAsJsonArray("allowed_method").contains(new com.google.gson.JsonPrimitive(method)))
            return Reply.error(400, "The method " + method + " is not allowed.");
        String image = Accounts.str(b, "upload_image", null), text = Accounts.str(b, "text_value", null);
        if (method.equals("UPLOAD") && image == null && !target.has("upload_image")) return Reply.error(400, "Upload an image.");
        if (method.equals("TEXT") && text == null && !target.has("text_value")) return Reply.error(400, "Enter a text.");
        if (image != null) {
            try {
                Base64.getDecoder().decode(image.replaceAll("\\s", ""));
            } catch (IllegalArgumentException e) {
                return Reply.error(400, "The image is not valid base64.");
            }
            target.addProperty("upload_image", image.replaceAll("\\s", ""));
        }
        if (text != null) target.addProperty("text_value", text);
        target.addProperty("default_method", method);
        return Reply.json(200, new JsonObject());
    }

    private Reply updateDesign(Call c) {
        String name = Accounts.str(c.json(), "default_design", "");
        JsonObject design = c.user().appearance.getAsJsonObject("appearance_design");
        for (JsonElement d : design.getAsJsonArray("allowed_design")) {
            if (d.getAsJsonObject().get("design_name").getAsString().equals(name)) {
                design.add("default_design", d.deepCopy());
                return Reply.json(200, new JsonObject());
            }
        }
        return Reply.error(400, "The design " + name + " is not allowed.");
    }

    private Reply appearanceImage(Call c) {
        JsonObject target = appearanceOf(c.user(), c.group(1));
        if (!target.has("upload_image")) return Reply.error(404, "No image is stored.");
        return Reply.bytes(200, "image/png", Base64.getDecoder().decode(target.get("upload_image").getAsString()));
    }

    private Reply updateDelegate(Call c) {
        JsonObject b = c.json();
        Accounts.Account a = c.user();
        boolean enabled = b.has("enabled") && b.get("enabled").getAsBoolean();
        JsonObject stored = new JsonObject();
        stored.addProperty("enabled", enabled);
        if (enabled) {
            JsonObject d = b.has("delegate") ? b.getAsJsonObject("delegate") : new JsonObject();
            String email = Accounts.str(d, "user_email", "");
            if (!isEmail(email)) return Reply.error(400, "Enter the e-mail of the person who signs for you.");
            if (email.equalsIgnoreCase(a.email)) return Reply.error(400, "You cannot delegate signing to yourself.");
            if (Accounts.str(d, "from", "").isEmpty() || Accounts.str(d, "to", "").isEmpty()) return Reply.error(400, "Enter the period of the delegation.");
            stored.add("delegate", d);
        }
        a.delegate = stored;
        return Reply.json(200, new JsonObject());
    }

    // ---- contacts, groups, templates, library

    /** x-enterprise: true lists the enterprise's: its members as contacts, and its owner's groups, templates and library. */
    private boolean enterprise(Call c) {
        return "true".equalsIgnoreCase(c.header("x-enterprise")) && accounts.enterprise(c.user().enterprise) != null;
    }

    private String search(Call c) {
        String s = c.header("x-search-text");
        if (s == null || s.trim().isEmpty()) return null;
        try {
            return new String(Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8).trim().toLowerCase();
        } catch (IllegalArgumentException e) {
            return s.trim().toLowerCase();
        }
    }

    private Reply page(Call c, List<JsonObject> all, String... searchKeys) {
        String q = search(c);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : all) {
            boolean hit = q == null;
            for (String k : searchKeys) hit |= q != null && Accounts.str(o, k, "").toLowerCase().contains(q);
            if (hit) hits.add(o);
        }
        return Reply.json(200, slice(hits, c.group(1), c.group(2))).header("x-total-records", String.valueOf(hits.size()));
    }

    private Reply contacts(Call c) {
        Accounts.Account a = c.user();
        List<JsonObject> all = new ArrayList<>();
        if (enterprise(c)) {
            for (Accounts.Account m : accounts.all()) {
                if (m == a || !a.enterprise.equals(m.enterprise)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("user_email", m.email);
                o.addProperty("user_name", m.name);
                o.addProperty("user_national_id", m.nationalId);
                all.add(o);
            }
        } else {
            synchronized (a.contacts) {
                all.addAll(a.contacts);
            }
        }
        return page(c, all, "user_name", "user_email");
    }

    private Reply addContact(Call c) {
        JsonObject b = c.json();
        Accounts.Account a = c.user();
        String email = Accounts.str(b, "user_email", "").trim(), name = Accounts.str(b, "user_name", "").trim();
        if (!isEmail(email)) return Reply.error(400, "Enter a valid e-mail address.");
        if (name.isEmpty()) return Reply.error(400, "Enter the contact's name.");
        synchronized (a.contacts) {
            for (JsonObject o : a.contacts)
                if (o.get("user_email").getAsString().equalsIgnoreCase(email)) return Reply.error(409, "The contact " + email + " already exists.");
            JsonObject o = new JsonObject();
            o.addProperty("user_email", email);
            o.addProperty("user_name", name);
            a.contacts.add(o);
        }
        return Reply.json(201, new JsonObject());
    }

    private Reply list(Call c, Function<Accounts.Account, List<JsonObject>> of, String nameKey) {
        Accounts.Account owner = c.user();
        if (enterprise(c)) {
            Accounts.Account o = accounts.byEmail(accounts.enterprise(owner.enterprise).get("owner_email").getAsString());
            if (o != null) owner = o;
        }
        List<JsonObject> all = of.apply(owner);
        synchronized (all) {
            all = new ArrayList<>(all);
        }
        return page(c, all, nameKey);
    }

    private static List<JsonObject> libraryEntries(Accounts.Account a) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (a.library) {
            for (Accounts.LibraryDocument d : a.library) {
                JsonObject o = new JsonObject();
                o.addProperty("library_id", d.id);
                o.addProperty("document_name", d.name);
                out.add(o);
            }
        }
        return out;
    }
}
