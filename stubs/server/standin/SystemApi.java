// Stand-in server (plays the app's REST server on 127.0.0.1): server check, about, global settings,
// branding and logos, languages, terms, location.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import javax.imageio.ImageIO;

final class SystemApi {
    private final StandInServer server;
    private final JsonObject system;

    private SystemApi(StandInServer server) {
        this.server = server;
        this.system = server.accounts().system;
    }

    static void register(StandInServer s) {
        SystemApi a = new SystemApi(s);
        s.route("GET", "/?", Access.NONE, c -> Reply.text(200, "Success"));
        s.route("GET", "/v4/about/?", Access.NONE, a::about);
        s.route("GET", "/v4/system/configurations/global/?", Access.CLIENT, a::global);
        s.route("GET", "/v4/system/configurations/profiles/auth/?", Access.CLIENT, c -> Reply.json(200, a.system.get("auth_profiles")));
        s.route("GET", "/v4/system/configurations/branding/?", Access.CLIENT, c -> a.branding(c, null));
        s.route("GET", "/v4/enterprise/branding/?", Access.USER, c -> a.branding(c, c.user().enterprise));
        s.route("GET", "/v3/system/configurations/branding/logo/?", Access.NONE, c -> a.logo(null));
        s.route("GET", "/v3/enterprise/branding/logo/?", Access.USER, c -> a.logo(c.user().enterprise));
        s.route("GET", "/v4/system/configurations/languages/?", Access.CLIENT, a::languages);
        s.route("GET", "/v4/terms/?", Access.NONE, c -> Reply.json(200, a.system.get("terms")));
        s.route("GET", "/v4/util/location/?", Access.USER, c -> Reply.json(200, a.system.get("geo")));
    }

    private Reply about(Call c) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"installation_name", "version", "build", "copyright"}) o.add(k, system.get(k));
        JsonObject patents = new JsonObject();
        patents.add("us_patent_no", system.get("us_patent_no"));
        o.add("patents", patents);
        return Reply.json(200, o);
    }

    private Reply global(Call c) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"allow_changing_country", "allow_changing_language", "allow_changing_timezone", "allow_marketing_emails",
                "allow_national_id", "installation_name", "create_account_webpage", "default_country", "default_language", "default_timezone",
                "password_policy", "support_email"})
            o.add(k, system.get(k));
        o.addProperty("api_address", server.url());
        o.addProperty("web_address", server.url() + "/");
        o.addProperty("privacy_policy_webpage", server.url() + "/v4/terms/");
        o.addProperty("term_of_services_webpage", server.url() + "/v4/terms/");
        o.addProperty("system_error_email", system.get("support_email").getAsString());
        JsonObject types = new JsonObject();
        for (String t : new String[] {"ELECTRONIC_SIGNATURE", "ADVANCED_ELECTRONIC_SIGNATURE", "QUALIFIED_ELECTRONIC_SIGNATURE",
                "ELECTRONIC_SEAL", "ADVANCED_ELECTRONIC_SEAL", "QUALIFIED_ELECTRONIC_SEAL", "HIGH_TRUST_ADVANCED"})
            types.addProperty(t, title(t));
        o.add("signature_types", types);
        return Reply.json(200, o);
    }

    private static String title(String constant) {
        String s = constant.toLowerCase().replace('_', ' ');
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** The system colours, with an enterprise's own colours over them. */
    private JsonObject colors(String enterprise) {
        JsonObject colors = system.getAsJsonObject("colors").deepCopy();
        JsonObject e = server.accounts().enterprise(enterprise);
        if (e != null && e.has("colors"))
            for (Map.Entry<String, JsonElement> k : e.getAsJsonObject("colors").entrySet()) colors.add(k.getKey(), k.getValue());
        return colors;
    }

    /** x-base64: false asks for the logo by URL only; otherwise the PNG also comes inline. */
    private Reply branding(Call c, String enterprise) throws IOException {
        JsonObject o = new JsonObject();
        o.add("colors", colors(enterprise));
        o.addProperty("logo_url", server.url() + (enterprise == null ? "/v3/system/configurations/branding/logo" : "/v3/enterprise/branding/logo"));
        if (!"false".equalsIgnoreCase(c.header("x-base64"))) o.addProperty("logo", Base64.getEncoder().encodeToString(png(enterprise)));
        return Reply.json(200, o);
    }

    private Reply logo(String enterprise) throws IOException {
        return Reply.bytes(200, "image/png", png(enterprise));
    }

    /** A 160x48 logo drawn in the branding colours: a band of level_1 with a disc of level_3. */
    private byte[] png(String enterprise) throws IOException {
        JsonObject colors = colors(enterprise);
        BufferedImage img = new BufferedImage(160, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.decode(colors.get("level_1").getAsString()));
        g.fillRoundRect(0, 0, 160, 48, 16, 16);
        g.setColor(Color.decode(colors.get("level_3").getAsString()));
        g.fillOval(8, 8, 32, 32);
        g.setColor(Color.decode(colors.get("level_2").getAsString()));
        g.fillRect(52, 20, 96, 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private Reply languages(Call c) {
        JsonObject o = new JsonObject();
        o.add("default_language", system.get("default_language"));
        o.add("allow_changing_language", system.get("allow_changing_language"));
        o.add("supported_languages", system.get("languages"));
        return Reply.json(200, o);
    }
}
