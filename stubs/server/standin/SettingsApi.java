// Stand-in server (plays the app's REST server on 127.0.0.1): /v4/settings/**.
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;

final class SettingsApi {
    static void register(StandInServer s) {
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date());
    }
}
