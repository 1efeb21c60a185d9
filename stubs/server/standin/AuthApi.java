// Stand-in server (plays the app's REST server on 127.0.0.1): token endpoint, pre-authentication,
// single sign-on with a plain identity-provider page (also the consent page of a key it unlocks, and Microsoft's
// sign-in page for Office 365 and Azure Active Directory, which hands back a token), OTP login,
// token revocation and logout.
package standin;

import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Answers the app's sign-in calls against the shared Accounts: token grants, pre-authentication,
 * SSO, OTP steps, revocation, logout and a plain HTML identity-provider page. Password, directory
 * and SSO logins all go through signIn, which checks activation, password expiry, terms and OTP in
 * that order. Until every check passes, signIn answers 403 with a limited token, or with a
 * continuation token on SSO logins. The provider page stores a one-time code in accounts.idpCodes,
 * which sso removes on use. continuations maps an x-access-token from a 403 back to its e-mail, so
 * the app can repeat the sso call.
 */
final class AuthApi {
    /**
     * The calls a login may make while it waits for its OTP (the x-otp token of a 403) or for a new
     * password (the access_token of a password_expired 403).
     */
    static final Pattern OTP_STEP = Pattern.compile("/v4/account/?|/v4/settings/profile/?|/v4/authentication/otp/?"
            + "|/v4/account/password/new/?|/v4/account/password_policy/?");

    /** Continuation tokens of an SSO login, to e-mail. */
    private final Map<String, String> continuations = new ConcurrentHashMap<>();
    private final Accounts accounts;

    private AuthApi(Accounts accounts) {
        this.accounts = accounts;
    }

    static void register(StandInServer s) {
        AuthApi a = new AuthApi(s.accounts());
        s.route("POST", "/authenticate/?", Access.NONE, a::token);
        s.route("POST", "/authenticate/pre/?", Access.CLIENT, a::pre);
        s.route("POST", "/authenticate/sso/?", Access.CLIENT, a::sso);
        s.route("DELETE", "/tokens/?", Access.NONE, a::revoke);
        s.route("POST", "/v4/logout/?", Access.USER, a::logout);
        s.route("POST", "/v4/authentication/otp/?", Access.USER, a::sendOtp);
        s.route("GET", "/authentication/otp/verify/?", Access.USER, a::verifyOtp);
        s.route("GET", "/idp/authorize", Access.NONE, c -> a.idpPage(c.query(), null));
        s.route("POST", "/idp/authorize", Access.NONE, a::idpSignIn);
    }

    private Reply token(Call c) {
        Map<String, String> f = c.form();
        String grant = f.getOrDefault("grant_type", "");
        switch (grant) {
            case "client_credentials":
                return Reply.json(200, accounts.tokenReply(null));
            case "password":
            case "active_directory": {
                Accounts.Account a = accounts.byEmail(f.get("username"));
                if (a == null || !a.password.equals(f.get("password")))
                    return oauthError(400, "invalid_grant", "The user name or password is incorrect.");
                if (grant.equals("active_directory")) accounts.directorySignIns.add(a.email);
                return signIn(a, c, null);
            }
            case "refresh_token": {
                Accounts.Token t = accounts.valid(f.get("refresh_token"), true);
                if (t == null) return oauthError(401, "invalid_grant", "The refresh token has expired or is not valid. Please log in again.");
                return Reply.json(200, accounts.tokenReply(t.account));
            }
            default:
                return oauthError(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
        }
    }

    /**
     * The checks after the credentials: activation, password expiry, terms agreement, OTP.
     * continuation is the SSO token that lets the app repeat the call after a 403 (its code is
     * spent), else null.
     */
    private Reply signIn(Accounts.Account a, Call c, String continuation) {
        if (!a.activated) return oauthError(403, "inactive_account", "The account " + a.email + " is not activated.");
        if (a.passwordExpired) {
            // The token of the new-password step comes in the body, where the app reads tokens.
            JsonObject o = errorBody("password_expired", "Your password has expired. Please choose a new one.");
            o.addProperty("access_token", accounts.limitedToken(a).value);
            return Reply.json(403, o);
        }
        if (!a.termsAgreed) {
            if (!"true".equalsIgnoreCase(c.header("x-terms-agreed")))
                return withContinuation(oauthError(403, "terms_not_agreed",
                        "Please agree to the terms of service and privacy policy to continue."), a, continuation);
            a.termsAgreed = true;
        }
        if (a.otpLogin) {
            String otp = c.header("x-otp");
            if (otp == null || otp.isEmpty()) {
                accounts.issueOtp(a.email);
                return withContinuation(oauthError(403, "otp_required", "Enter the one-time password sent to " + masked(a.mobile) + ".")
                        .header("x-otp", accounts.limitedToken(a).value)
                        .header("x-mobile-number", masked(a.mobile)), a, continuation);
            }
            if (!accounts.checkOtp(a.email, otp))
                return withContinuation(oauthError(400, "invalid_otp", "The one-time password is not correct or has expired."), a, continuation);
        }
        return Reply.json(200, accounts.tokenReply(a));
    }

    private Reply withContinuation(Reply r, Accounts.Account a, String continuation) {
        if (continuation == null) return r;
        String t = Accounts.random(24);
        continuations.put(t, a.email);
        return r.header("x-access-token", t);
    }

    private static String masked(String mobile) {
        if (mobile == null || mobile.length() < 4) return "";
        return mobile.substring(0, mobile.length() - 4).replaceAll("\\d", "*") + mobile.substring(mobile.length() - 4);
    }

    static Reply oauthError(int status, String error, String description) {
        return Reply.json(status, errorBody(error, description));
    }

    private static JsonObject errorBody(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        o.addProperty("Message", description);
        return o;
    }

    private Reply pre(Call c) {
        Accounts.Account a = accounts.byEmail(Accounts.str(c.json(), "username", null));
        if (a != null && !a.activated) return oauthError(403, "inactive_account", "The account " + a.email + " is not activated.");
        JsonObject o = a == null || a.login == null ? new JsonObject() : a.login.deepCopy();
        if (!o.has("method")) o.addProperty("method", "PASSWORD");
        o.addProperty("private_profiles_count", 0);
        return Reply.json(200, o);
    }

    private Reply sso(Call c) {
        JsonObject b = c.json();
        String code = Accounts.str(b, "code", ""), token = Accounts.str(b, "token", "");
        // Microsoft's sign-in hands the app a token, not a code: the page's one-time token.
        String method = Accounts.str(b, "method", "");
        if (method.equals("OFFICE_365") || method.equals("AZURE_ACTIVE_DIRECTORY")) code = token;
        String email = !code.isEmpty() ? accounts.idpCodes.remove(code) : !token.isEmpty() ? continuations.remove(token) : null;
        Accounts.Account a = accounts.byEmail(email);
        if (a == null) return oauthError(400, "invalid_grant", "The sign-in code is not valid or was already used.");
        return signIn(a, c, "sso");
    }

    private Reply revoke(Call c) {
        accounts.revoke(c.form().get("refresh_token"));
        String auth = c.header("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) accounts.revoke(auth.substring(7).trim());
        return Reply.json(200, new JsonObject());
    }

    private Reply logout(Call c) {
        String device = Accounts.str(c.json(), "device_token", null);
        synchronized (c.user().deviceTokens) {
            c.user().deviceTokens.remove(device);
        }
        accounts.revoke(c.token().value);
        return Reply.json(200, new JsonObject());
    }

    /** During a login: sends a new OTP. Signed in: sends an OTP that confirms a new mobile number. */
    private Reply sendOtp(Call c) {
        JsonObject b = c.json();
        Accounts.Account a = c.user();
        String method = Accounts.str(b, "method", "SMS");
        if (!c.token().limited) {
            String mobile = Accounts.str(b, "mobile_number", "");
            if (!mobile.matches("\\+?[0-9 ()-]{6,20}")) return Reply.error(400, "Enter a valid mobile number.");
            a.pendingMobile = mobile;
        }
        accounts.issueOtp(a.email);
        JsonObject o = new JsonObject();
        o.addProperty("field_name", "EMAIL".equalsIgnoreCase(method) ? "user_email" : "mobile_number");
        return Reply.json(200, o);
    }

    private Reply verifyOtp(Call c) {
        Accounts.Account a = c.user();
        if (a.pendingMobile == null) return Reply.error(400, "No mobile number is waiting for verification.");
        if (!accounts.checkOtp(a.email, c.header("x-otp"))) return Reply.error(400, "The one-time password is not correct or has expired.");
        a.mobile = a.pendingMobile;
        a.pendingMobile = null;
        return Reply.json(200, new JsonObject());
    }

    // ---- identity provider: a sign-in page that hands the app a one-time code (a token when asked with response_type=token)

    private Reply idpPage(Map<String, String> q, String error) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Sign in</title></head><body><h1>Sign in</h1>");
        if (error != null) h.append("<p style=\"color:#c62828\">").append(esc(error)).append("</p>");
        h.append("<form method=\"post\" action=\"/idp/authorize\">");
        for (String k : new String[] {"redirect_uri", "state", "response_type"})
            h.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(q.getOrDefault(k, ""))).append("\">");
        h.append("<p><input name=\"email\" type=\"email\" placeholder=\"E-mail\" value=\"").append(esc(q.getOrDefault("login_hint", q.getOrDefault("email", ""))))
                .append("\"></p><p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>")
                .append("<p><button type=\"submit\">Sign in</button></p></form></body></html>");
        return Reply.bytes(200, "text/html; charset=utf-8", h.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply idpSignIn(Call c) throws Exception {
        Map<String, String> f = c.form();
        String redirect = f.getOrDefault("redirect_uri", "");
        if (redirect.isEmpty()) return Reply.error(400, "redirect_uri is missing");
        Accounts.Account a = accounts.byEmail(f.get("email"));
        if (a == null || !a.password.equals(f.get("password"))) return idpPage(f, "The e-mail or password is incorrect.");
        String code = Accounts.random(24);
        accounts.idpCodes.put(code, a.email);
        if (f.getOrDefault("response_type", "").equals("token"))
            return Reply.text(302, "").header("Location", redirect + "#access_token=" + code + "&token_type=Bearer&expires_in=3600");
        String to = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + URLEncoder.encode(code, "UTF-8");
        String state = f.getOrDefault("state", "");
        if (!state.isEmpty()) to += "&state=" + URLEncoder.encode(state, "UTF-8");
        return Reply.text(302, "").header("Location", to);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
