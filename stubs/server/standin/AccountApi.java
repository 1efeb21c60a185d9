// Stand-in server (plays the app's REST server on 127.0.0.1): /v4/account/** (registration,
// activation, password reset, details, role, statistics, invitations, notifications), devices, /v2/account.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class AccountApi {
    private final StandInServer server;
    private final Accounts accounts;

    private AccountApi(StandInServer server) {
        this.server = server;
        this.accounts = server.accounts();
    }

    static void register(StandInServer s) {
        AccountApi a = new AccountApi(s);
        s.route("POST", "/v4/account/?", Access.CLIENT, a::create);
        s.route("POST", "/v4/account/activation/resend/?", Access.CLIENT, a::resendActivation);
        s.route("POST", "/v4/account/password/reset/?", Access.CLIENT, a::forgotPassword);
        s.route("PUT", "/v4/account/password/new/?", Access.CLIENT, a::newPassword);
        s.route("POST", "/v4/account/password_policy/?", Access.CLIENT, c -> Reply.json(200, a.policy()));
        s.route("GET", "/v4/account/?", Access.USER, c -> Reply.json(200, a.detail(c.user())));
        s.route("GET", "/v4/account/role/?", Access.USER, c -> {
            JsonObject role = c.user().role.deepCopy();
            role.getAsJsonObject("access_control").getAsJsonObject("signature").add("signing_servers", s.signingServers(c.user()));
            return Reply.json(200, role);
        });
        s.route("GET", "/v4/account/statistics/documents/?", Access.USER, c -> Reply.json(200, s.statistics(c.user())));
        s.route("POST", "/v4/account/invitations/?", Access.CLIENT, a::invitations);
        s.route("PUT", "/v4/account/invitations/?", Access.USER, a::acceptInvitation);
        s.route("DELETE", "/v4/account/invitations/?", Access.USER, c -> {
            a.accounts.invitations.remove(c.user().email.toLowerCase());
            return Reply.json(200, new JsonObject());
        });
        s.route("GET", "/v4/account/notifications/(\\d+)/(\\d+)/?", Access.USER, a::notifications);
        s.route("PUT", "/v4/account/notifications/?", Access.USER, a::readNotifications);
        s.route("POST", "/v4/users/notifications/devices/?", Access.USER, a::device);
        s.route("GET", "/v2/account/?", Access.USER, c -> Reply.json(200, a.v2Account(c.user())));
        s.route("GET", "/v2/account/statistics/usage/?", Access.USER, c -> Reply.json(200, a.usage(c.user())));
    }

    // ---- registration, activation, password

    private Reply create(Call c) {
        JsonObject b = c.json();
        String email = Accounts.str(b, "user_email", "").trim(), name = Accounts.str(b, "user_name", "").trim();
        if (!SettingsApi.isEmail(email)) return Reply.error(400, "Enter a valid e-mail address.");
        if (name.isEmpty()) return Reply.error(400, "Enter your name.");
        if (!b.has("service_agreements") || !b.get("service_agreements").getAsBoolean())
            return Reply.error(400, "The service agreements must be accepted to create an account.");
        synchronized (accounts) {
            if (accounts.byEmail(email) != null) return Reply.error(409, "An account with the e-mail " + email + " already exists.");
            Accounts.Account a = new Accounts.Account();
            a.email = email;
            a.name = name;
            // The new account gets an unusable random password and stays inactive until
            // Accounts.activate sets the real password, as the activation link would.
            a.password = Accounts.random(18);
            a.activated = false;
            a.mobile = Accounts.str(b, "mobile_number", "");
            a.jobTitle = Accounts.str(b, "job_title", "");
            a.company = Accounts.str(b, "company_name", "");
            a.nationalId = Accounts.str(b, "user_national_id", "");
            JsonObject invitation = b.has("invitation") ? b.getAsJsonObject("invitation") : null;
            JsonObject joined = invitation == null ? null : findInvitation(email, Accounts.str(invitation, "enterprise_name", null));
            if (joined != null) {
                a.enterprise = joined.get("enterprise_name").getAsString();
                a.enterpriseRole = joined.get("enterprise_role").getAsString();
                accounts.invitations.remove(email.toLowerCase());
            }
            accounts.setUp(a, a.enterprise == null ? "individual" : "enterprise", "user");
            accounts.add(a);
            JsonObject o = new JsonObject();
            o.addProperty("user_email", a.email);
            o.addProperty("user_name", a.name);
            o.addProperty("service_plan", a.plan.get("name").getAsString());
            return Reply.json(201, o);
        }
    }

    private Reply resendActivation(Call c) {
        Accounts.Account a = accounts.byEmail(Accounts.str(c.json(), "user_email", null));
        if (a == null) return Reply.error(404, "No account has this e-mail address.");
        if (a.activated) return Reply.error(400, "The account is already activated.");
        return Reply.json(200, new JsonObject());
    }

    private Reply forgotPassword(Call c) {
        Accounts.Account a = accounts.byEmail(Accounts.str(c.json(), "user_email", null));
        if (a == null) return Reply.error(404, "No account has this e-mail address.");
        return Reply.json(200, new JsonObject());
    }

    /** Sets a new password for an account whose security question is answered, and signs it in. */
    private Reply newPassword(Call c) {
        JsonObject b = c.json();
        Accounts.Account a = accounts.byEmail(Accounts.str(b, "user_email", null));
        if (a == null) return Reply.error(404, "No account has this e-mail address.");
        if (c.user() != null && c.user() != a) return Reply.error(403, "You can only reset your own password.");
        if (!a.securityQuestion.equals(Accounts.str(b, "security_question", ""))
                || !a.securityAnswer.equalsIgnoreCase(Accounts.str(b, "security_answer", "").trim()))
            return Reply.error(400, "The answer to the security question is not correct.");
        String password = Accounts.str(b, "password", "");
        String bad = policyError(accounts, password);
        if (bad != null) return Reply.error(400, bad);
        a.password = password;
        a.passwordExpired = false;
        accounts.revokeAll(a, null);
        return Reply.json(200, accounts.tokenReply(a));
    }

    private JsonObject policy() {
        JsonObject p = accounts.system.getAsJsonObject("password_policy"), o = new JsonObject();
        o.add("minimum_length", p.get("minimum_length"));
        o.add("upper_case", p.get("include_uppercase"));
        o.add("number", p.get("include_numbers"));
        o.add("special_character", p.get("include_special_characters"));
        return o;
    }

    /** The message for a password against the policy, or null when it complies. */
    static String policyError(Accounts accounts, String pw) {
        JsonObject p = accounts.system.getAsJsonObject("password_policy");
        int min = p.get("minimum_length").getAsInt();
        if (pw.length() < min) return "The password must have at least " + min + " characters.";
        if (p.get("include_uppercase").getAsBoolean() && !pw.matches(".*[A-Z].*")) return "The password must include an upper-case letter.";
        if (p.get("include_numbers").getAsBoolean() && !pw.matches(".*[0-9].*")) return "The password must include a number.";
        if (p.get("include_special_characters").getAsBoolean() && !pw.matches(".*[^A-Za-z0-9].*")) return "The password must include a special character.";
        return null;
    }

    // ---- details

    private JsonObject detail(Accounts.Account a) {
        JsonObject o = new JsonObject(), plan = a.plan.deepCopy();
        o.addProperty("user_email", a.email);
        o.addProperty("user_name", a.name);
        o.addProperty("status", a.activated ? "ACTIVE" : "INACTIVE");
        o.addProperty("created_on", a.createdOn);
        o.add("fonts", a.fonts);
        JsonObject ras = new JsonObject(), e = accounts.enterprise(a.enterprise);
        if (plan.getAsJsonObject("settings").get("authorized_signing").getAsBoolean() && e != null) {
            ras.addProperty("url", server.url() + "/ras/");
            ras.add("client_id", e.get("ras_client_id"));
            ras.add("client_secret", e.get("ras_client_secret"));
        }
        plan.add("ras", ras);
        o.add("service_plan", plan);
        return o;
    }

    private JsonObject v2Account(Accounts.Account a) {
        JsonObject o = new JsonObject(), plan = new JsonObject(), settings = new JsonObject(), s = a.plan.getAsJsonObject("settings");
        o.addProperty("email", a.email);
        o.addProperty("name", a.name);
        o.addProperty("created_on", a.createdOn);
        o.addProperty("status", a.activated ? "ACTIVE" : "INACTIVE");
        for (String k : new String[] {"billing", "constraints", "features", "name", "type"}) plan.add(k, a.plan.get(k));
        for (String k : new String[] {"auto_archiving", "auto_deletion", "signing_keys_with_password", "sms_otp"}) settings.add(k, s.get(k));
        settings.add("witness_siganture", s.get("witness_signature"));
        plan.add("settings", settings);
        o.add("service_plan", plan);
        return o;
    }

    /** Allowed from the plan's constraints; consumed from this account's data and the work store's counts; storage in bytes. */
    private JsonObject usage(Accounts.Account a) {
        JsonObject limits = a.plan.getAsJsonObject("constraints"), stats = server.statistics(a), o = new JsonObject();
        long workflows = 0;
        for (String k : new String[] {"pending", "completed", "declined"}) workflows += stats.has(k) ? stats.get(k).getAsLong() : 0;
        long bytes = 0;
        synchronized (a.library) {
            for (Accounts.LibraryDocument d : a.library) bytes += d.pdf.length;
        }
        long members = a.enterprise == null ? 1 : accounts.all().stream().filter(x -> a.enterprise.equals(x.enterprise)).count();
        o.add("signature", used(limits, "signatures", stats.has("signatures") ? stats.get("signatures").getAsLong() : stats.has("completed") ? stats.get("completed").getAsLong() : 0));
        JsonObject storage = used(limits, "storage", bytes);
        storage.addProperty("allowed", String.valueOf(limits.get("storage").getAsLong() * 1024 * 1024));
        o.add("storage", storage);
        o.add("template", used(limits, "templates", a.templates.size()));
        o.add("user", used(limits, "users", members));
        o.add("workflow", used(limits, "workflows", workflows));
        return o;
    }

    private static JsonObject used(JsonObject limits, String key, long consumed) {
        JsonObject o = new JsonObject();
        o.add("allowed", limits.get(key));
        o.addProperty("consumed", String.valueOf(consumed));
        return o;
    }

    // ---- invitations

    private JsonObject findInvitation(String email, String enterprise) {
        for (JsonObject i : accounts.invitations.getOrDefault(email.toLowerCase(), new ArrayList<>()))
            if (i.get("enterprise_name").getAsString().equals(enterprise)) return i;
        return null;
    }

    private Reply invitations(Call c) {
        String email = Accounts.str(c.json(), "user_email", "");
        JsonArray out = new JsonArray();
        for (JsonObject i : accounts.invitations.getOrDefault(email.toLowerCase(), new ArrayList<>())) out.add(i);
        return Reply.json(200, out);
    }

    private Reply acceptInvitation(Call c) {
        Accounts.Account a = c.user();
        JsonObject i = findInvitation(a.email, Accounts.str(c.json(), "enterprise_name", null));
        if (i == null) return Reply.error(404, "There is no such invitation for " + a.email + ".");
        a.enterprise = i.get("enterprise_name").getAsString();
        a.enterpriseRole = i.get("enterprise_role").getAsString();
        a.plan = accounts.plans.getAsJsonObject("enterprise").deepCopy();
        a.role.addProperty("role_name", a.enterpriseRole);
        accounts.invitations.remove(a.email.toLowerCase());
        return Reply.json(200, new JsonObject());
    }

    // ---- notifications and devices

    private Reply notifications(Call c) {
        Accounts.Account a = c.user();
        List<JsonObject> all;
        synchronized (a.notifications) {
            all = new ArrayList<>(a.notifications);
        }
        long unread = all.stream().filter(n -> n.get("unread").getAsBoolean()).count();
        JsonObject o = new JsonObject();
        o.add("notifications", SettingsApi.slice(all, c.group(1), c.group(2)));
        o.addProperty("user_email", a.email);
        o.addProperty("user_id", a.email);
        return Reply.json(200, o).header("x-total-records", String.valueOf(all.size())).header("x-unread-records", String.valueOf(unread));
    }

    private Reply readNotifications(Call c) {
        synchronized (c.user().notifications) {
            for (JsonObject n : c.user().notifications) n.addProperty("unread", false);
        }
        return Reply.json(200, new JsonObject());
    }

    private Reply device(Call c) {
        JsonObject b = c.json();
        String token = Accounts.str(b, "device_token", "");
        if (token.isEmpty()) return Reply.error(400, "device_token is missing.");
        List<String> tokens = c.user().deviceTokens;
        synchronized (tokens) {
            if (!tokens.contains(token)) tokens.add(token);
        }
        return Reply.json(200, new JsonObject());
    }
}
