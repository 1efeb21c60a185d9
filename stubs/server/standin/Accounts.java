// Stand-in server (plays the app's REST server on 127.0.0.1): accounts, tokens, OTPs and per-account data.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static final class Account {
        public String email, name, password, mobile;
        public boolean activated = true, otpLogin, termsAgreed = true, passwordExpired;
        /** Role (role_name, user_setting, enterprise_setting, access_control) and service_plan, as the app reads them. */
        public JsonObject role = new JsonObject(), plan = new JsonObject();
        /** Enterprise name and role in it; null when the account is on its own. */
        public String enterprise, enterpriseRole;
        public String jobTitle = "", company = "", nationalId = "", photo = "", createdOn;
        public String country, language, timezone, securityQuestion = "", securityAnswer = "";
        /** Mobile number waiting for its OTP (profile verification). */
        public String pendingMobile;
        /** Signature appearance (GET /v4/settings/signatures/ appearance part) and delegate settings. */
        public JsonObject appearance = new JsonObject(), delegate = new JsonObject();
        /** Login profile (one of the system's auth_profiles; null: password) and own fonts (null: the plan's). */
        public JsonObject login;
        public JsonArray fonts;
        public final List<JsonObject> contacts = new ArrayList<>(), groups = new ArrayList<>(), templates = new ArrayList<>();
        public final List<LibraryDocument> library = new ArrayList<>();
        public final List<JsonObject> notifications = new ArrayList<>();
        public final List<String> deviceTokens = new ArrayList<>();
    }

    public static final class LibraryDocument {
        public final String id, name;
        public final byte[] pdf;

        public LibraryDocument(String id, String name, byte[] pdf) {
            this.id = id;
            this.name = name;
            this.pdf = pdf;
        }
    }

    static final class Token {
        final String value;
        final Account account; // null for a client token
        final long expiresAt;
        final boolean refresh;
        /** Given while a login waits for its OTP: reaches only the calls the OTP step needs. */
        boolean limited;

        Token(String value, Account account, long expiresAt, boolean refresh) {
            this.value = value;
            this.account = account;
            this.expiresAt = expiresAt;
            this.refresh = refresh;
        }
    }

    private final Map<String, Account> byEmail = new ConcurrentHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>(), lastOtps = new ConcurrentHashMap<>();
    /** One-time codes (and Microsoft tokens) of the identity-provider page, to e-mail: an SSO login or a signature spends each. */
    final Map<String, String> idpCodes = new ConcurrentHashMap<>();
    /** E-mails of accounts the directory has just authenticated (grant active_directory), until they sign. */
    final java.util.Set<String> directorySignIns = ConcurrentHashMap.newKeySet();
    /** Pending invitations, by invited e-mail. */
    final Map<String, List<JsonObject>> invitations = new ConcurrentHashMap<>();
    final JsonObject system, plans, roles, enterprises;
    private int nextId = 1;
    /** Lifetimes in seconds of access and refresh tokens. */
    private volatile long accessLifetime = 3600, refreshLifetime = 14 * 24 * 3600;

    Accounts(StandInServer server) {
        JsonObject seed = JsonParser.parseString(seedText().replace("{url}", server.url())).getAsJsonObject();
        system = seed.getAsJsonObject("system");
        plans = seed.getAsJsonObject("plans");
        roles = seed.getAsJsonObject("roles");
        enterprises = seed.getAsJsonObject("enterprises");
        for (JsonElement e : seed.getAsJsonArray("accounts")) add(fromSeed(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("invitations")) invite(e.getAsJsonObject().deepCopy());
    }

    /** seed.json from the class path, else from the source folder under the working directory. */
    private static String seedText() {
        try (InputStream in = Accounts.class.getResourceAsStream("seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new String(Files.readAllBytes(Paths.get("stubs/server/standin/seed.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in seed.json not found", e);
        }
    }

    private Account fromSeed(JsonObject o) {
        Account a = new Account();
        a.email = o.get("email").getAsString();
        a.name = o.get("name").getAsString();
        a.password = o.get("password").getAsString();
        a.mobile = str(o, "mobile", "");
        a.activated = !o.has("activated") || o.get("activated").getAsBoolean();
        a.otpLogin = o.has("otp_login") && o.get("otp_login").getAsBoolean();
        a.termsAgreed = !o.has("terms_agreed") || o.get("terms_agreed").getAsBoolean();
        a.passwordExpired = o.has("password_expired") && o.get("password_expired").getAsBoolean();
        a.jobTitle = str(o, "job_title", "");
        a.company = str(o, "company_name", "");
        a.enterprise = str(o, "enterprise", null);
        a.enterpriseRole = str(o, "enterprise_role", null);
        a.fonts = o.getAsJsonArray("fonts");
        for (JsonElement e : system.getAsJsonArray("auth_profiles"))
            if (e.getAsJsonObject().get("profile_name").getAsString().equals(str(o, "login", null))) a.login = e.getAsJsonObject();
        setUp(a, str(o, "plan", "individual"), str(o, "role", "user"));
        if (o.has("security")) {
            a.securityQuestion = o.getAsJsonObject("security").get("question").getAsString();
            a.securityAnswer = o.getAsJsonObject("security").get("answer").getAsString();
        }
        for (String k : new String[] {"contacts", "groups"}) {
            if (!o.has(k)) continue;
            List<JsonObject> into = k.equals("contacts") ? a.contacts : a.groups;
            for (JsonElement e : o.getAsJsonArray(k)) into.add(e.getAsJsonObject());
        }
        if (o.has("templates")) {
            for (JsonElement e : o.getAsJsonArray("templates")) {
                JsonObject t = e.getAsJsonObject();
                t.addProperty("template_id", newId());
                a.templates.add(t);
            }
        }
        if (o.has("library")) {
            for (JsonElement e : o.getAsJsonArray("library")) {
                JsonObject d = e.getAsJsonObject();
                String name = d.get("name").getAsString();
                a.library.add(new LibraryDocument(newId(), name, Pdfs.make(name, d.get("pages").getAsInt())));
            }
        }
        if (o.has("notifications"))
            for (JsonElement e : o.getAsJsonArray("notifications")) notify(a, e.getAsJsonObject().get("text").getAsString(), null);
        return a;
    }

    /** Fresh account data for a plan and role of the seed; used by the seed and by registration. */
    void setUp(Account a, String plan, String role) {
        a.plan = plans.getAsJsonObject(plan).deepCopy();
        a.role = roles.getAsJsonObject(role).deepCopy();
        if (a.enterprise != null) a.role.addProperty("role_name", a.enterpriseRole);
        a.createdOn = SettingsApi.now();
        a.country = system.get("default_country").getAsString();
        a.language = system.get("default_language").getAsString();
        a.timezone = system.get("default_timezone").getAsString();
        a.appearance = appearance(a, a.role.getAsJsonObject("access_control").getAsJsonObject("appearance"));
        a.delegate.addProperty("enabled", false);
    }

    /** The account's signature appearance, in the shape of GET /v4/settings/signatures/, from the role's rules. */
    private static JsonObject appearance(Account a, JsonObject rules) {
        String initials = a.name.replaceAll("(\\p{L})\\p{L}*\\s*", "$1").toUpperCase();
        JsonObject o = new JsonObject(), hand = new JsonObject(), design = rules.getAsJsonObject("appearance_design").deepCopy();
        hand.add("web_browser", method(rules.getAsJsonObject("hand_signature").getAsJsonObject("web_browser"), a.name));
        hand.add("mobile", method(rules.getAsJsonObject("hand_signature").getAsJsonObject("mobile"), a.name));
        o.add("hand_signature", hand);
        o.add("initials", method(rules.getAsJsonObject("initials"), initials));
        o.add("appearance_design", design);
        o.addProperty("level_of_assurance", "ELECTRONIC_SIGNATURE");
        return o;
    }

    private static JsonObject method(JsonObject rule, String text) {
        JsonObject o = new JsonObject();
        o.add("default_method", rule.get("default_method"));
        o.add("allowed_method", rule.get("allowed_methods"));
        o.addProperty("text_value", text);
        return o;
    }

    static String str(JsonObject o, String key, String fallback) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    /** The seed data of an enterprise (owner, colours, RAS client), or null. */
    public JsonObject enterprise(String name) {
        return name == null ? null : enterprises.getAsJsonObject(name);
    }

    void invite(JsonObject invitation) {
        String email = invitation.remove("user_email").getAsString().toLowerCase();
        invitations.computeIfAbsent(email, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(invitation);
    }

    public Account byEmail(String email) {
        return email == null ? null : byEmail.get(email.trim().toLowerCase());
    }

    public Collection<Account> all() {
        return byEmail.values();
    }

    public void add(Account a) {
        byEmail.put(a.email.toLowerCase(), a);
    }

    /** The activation link of the e-mail the server sends after registration: sets the password, activates. */
    public void activate(String email, String password) {
        Account a = byEmail(email);
        a.password = password;
        a.activated = true;
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    // ---- tokens

    static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** Lifetimes of the tokens issued from now on, in seconds (tests of expiry shorten them). */
    public void setLifetimes(long accessSeconds, long refreshSeconds) {
        accessLifetime = accessSeconds;
        refreshLifetime = refreshSeconds;
    }

    Token issue(Account a, boolean refresh) {
        long life = refresh ? refreshLifetime : accessLifetime;
        Token t = new Token(random(32), a, System.currentTimeMillis() + life * 1000, refresh);
        tokens.put(t.value, t);
        return t;
    }

    /** A valid, unexpired token of the given kind, or null. */
    Token valid(String value, boolean refresh) {
        Token t = value == null ? null : tokens.get(value);
        if (t == null || t.refresh != refresh) return null;
        if (t.expiresAt < System.currentTimeMillis()) {
            tokens.remove(value);
            return null;
        }
        return t;
    }

    Token bearer(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        return valid(authorization.substring(7).trim(), false);
    }

    boolean revoke(String value) {
        return value != null && tokens.remove(value) != null;
    }

    /** Ends every token of the account but keep (a changed password); keep may be null. */
    void revokeAll(Account a, Token keep) {
        tokens.values().removeIf(t -> t.account == a && t != keep);
    }

    /** A new access and refresh token pair, as the token endpoint replies it. */
    JsonObject tokenReply(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", issue(a, false).value);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", String.valueOf(accessLifetime));
        if (a != null) o.addProperty("refresh_token", issue(a, true).value);
        return o;
    }

    /** A short-lived token for the OTP step of a login. */
    Token limitedToken(Account a) {
        Token t = new Token(random(32), a, System.currentTimeMillis() + 600_000, false);
        t.limited = true;
        tokens.put(t.value, t);
        return t;
    }

    // ---- OTPs

    /** Issues a new one-time password for key; it replaces any earlier one. */
    public String issueOtp(String key) {
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        otps.put(key, otp);
        lastOtps.put(key, otp);
        return otp;
    }

    /** True once for the OTP last issued for key. */
    public boolean checkOtp(String key, String otp) {
        return otp != null && otps.remove(key, otp.trim());
    }

    /** The OTP last issued for key (as if received by SMS or e-mail), or null. */
    public String lastOtp(String key) {
        return lastOtps.get(key);
    }

    // ---- notifications and library

    /** Adds an unread notification for an account, newest first (when a package is sent). */
    public void notify(Account to, String text, String packageId) {
        JsonObject n = new JsonObject();
        n.addProperty("notification_id", newId());
        n.addProperty("activity", text);
        n.addProperty("activity_label", text);
        n.addProperty("date_time", SettingsApi.now());
        n.addProperty("document_id", packageId);
        n.addProperty("module", packageId == null ? "Account" : "Document");
        n.addProperty("module_label", packageId == null ? "Account" : "Document");
        n.addProperty("type", "info");
        JsonObject information = new JsonObject();
        information.addProperty("type", packageId == null ? "ACCOUNT" : "PACKAGE");
        information.addProperty("type_label", packageId == null ? "Account" : "Package");
        information.addProperty("value", packageId == null ? "" : packageId);
        information.addProperty("value_label", "");
        n.add("information", information);
        n.addProperty("unread", true);
        synchronized (to.notifications) {
            to.notifications.add(0, n);
        }
    }

    public LibraryDocument libraryDocument(Account a, String id) {
        synchronized (a.library) {
            for (LibraryDocument d : a.library) if (d.id.equals(id)) return d;
        }
        return null;
    }
}
