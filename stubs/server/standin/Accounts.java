// Stand-in server (plays the app's REST server on 127.0.0.1): accounts, tokens, OTPs and per-account data.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Accounts {
    /** Lifetimes in seconds of access and refresh tokens. */
    public static final long ACCESS_LIFETIME = 3600, REFRESH_LIFETIME = 14 * 24 * 3600;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static final class Account {
        public String email, name, password, mobile;
        public boolean activated = true, otpLogin, termsAgreed = true;
        /** Role (role_name, user_setting, enterprise_setting, access_control) and service_plan, as the app reads them. */
        public JsonObject role = new JsonObject(), plan = new JsonObject();
        /** Profile fields (GET /v4/settings/profile), signature settings, delegate settings. */
        public JsonObject profile = new JsonObject(), signatures = new JsonObject(), delegate = new JsonObject();
        public JsonObject enterprise = new JsonObject(), security = new JsonObject();
        public String photo = "";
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

        Token(String value, Account account, long expiresAt, boolean refresh) {
            this.value = value;
            this.account = account;
            this.expiresAt = expiresAt;
            this.refresh = refresh;
        }
    }

    private final StandInServer server;
    private final Map<String, Account> byEmail = new ConcurrentHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>(), lastOtps = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> invitations = new ConcurrentHashMap<>();
    private int nextId = 1;

    Accounts(StandInServer server) {
        this.server = server;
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

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    // ---- tokens

    static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    Token issue(Account a, boolean refresh) {
        long life = refresh ? REFRESH_LIFETIME : ACCESS_LIFETIME;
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

    /** Ends every token of the account (a changed password). */
    void revokeAll(Account a) {
        tokens.values().removeIf(t -> t.account == a);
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

    /** Adds an unread notification for an account (part 2: when a package is sent). */
    public void notify(Account to, String text, String packageId) {
        JsonObject n = new JsonObject();
        synchronized (to.notifications) {
            n.addProperty("id", newId());
            n.addProperty("message", text);
            n.addProperty("package_id", packageId);
            n.addProperty("created_on", SettingsApi.now());
            n.addProperty("read", false);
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
