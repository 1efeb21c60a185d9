package app;

import android.content.Context;

/**
 * The application context for the remote-authorisation classes, which have no activity at hand
 * (key generation, stored state). Set once by whoever opens the authorisation requests or the
 * widget.
 */
public class AppContext {

    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
