/*
 * Stands in for the device that hosts the app: Robolectric plays Android, and this class does what the
 * device and the user's launcher do around the app. It starts the stand-in server (unless one is named
 * with -Dserver.url), points the app's setting "url" at it, registers the keystore provider that a
 * device has, launches activities and follows the app from screen to screen as Android would start them,
 * and logs a user in as a person does from the program's start.
 */
package standin.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.activities.AccountInvitation;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.Home;
import com.calrenor.activities.Login;
import com.calrenor.activities.Splash;
import com.sh80.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import standin.keystore.AndroidKeyStoreProvider;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    private static StandInServer server;
    private static String url;
    private static Application application;

    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** The server's base URL: -Dserver.url, else a stand-in server started in this process. */
    public static synchronized String serverUrl() throws Exception {
        if (url == null) {
            url = System.getProperty("server.url");
            if (url == null || url.isEmpty()) {
                server = StandInServer.start(0);
                url = server.url();
            }
        }
        return url;
    }

    public static StandInServer server() {
        try {
            serverUrl();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /**
     * What the device has before the app starts: the keystore provider and the app's server setting.
     * Each test (a new Application) starts with a stand-in server in its seeded state (unless
     * -Dserver.url names one); hosts within one test share it.
     */
    public Host() throws Exception {
        AndroidKeyStoreProvider.install();
        synchronized (Host.class) {
            if (server != null && application != RuntimeEnvironment.getApplication()) {
                server.stop();
                server = null;
                url = null;
            }
            application = RuntimeEnvironment.getApplication();
        }
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("CalreNor", 0).edit().putString("url", serverUrl()).commit();
    }

    /** Starts an activity the way the launcher or another app does. */
    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // As on the device, an activity that finishes in onCreate is not started.
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        started.add(controller);
        return controller.get();
    }

    /** The device is turned: the screen is destroyed and made again from its saved state; returns the new one. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T recreate(T activity) {
        for (ActivityController<? extends Activity> controller : started)
            if (controller.get() == activity) return (T) controller.recreate().get();
        throw new IllegalArgumentException(activity + " was not started here");
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Runs the main looper and starts each activity the app asks for, until the screen of the given
     * type is in front (or any screen, for null) and nothing has been asked for during quietMillis.
     */
    public Activity follow(Class<? extends Activity> until, long timeoutMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMillis, quietSince = System.currentTimeMillis();
        Activity current = started.isEmpty() ? null : started.get(started.size() - 1).get();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = launch(type, next);
                quietSince = System.currentTimeMillis();
                continue;
            }
            if (current != null && (until == null || until.isInstance(current))
                    && System.currentTimeMillis() - quietSince > 3000) {
                return current;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("did not reach " + (until == null ? "a screen" : until.getSimpleName())
                + "; in front: " + (current == null ? "nothing" : current.getClass().getSimpleName()));
    }

    /**
     * Splash, Home and Login with the account, until the app asks for its screen after the login (the
     * dashboard, or first the account's invitations); returns that request, not yet started.
     */
    public Intent logIn(String user, String password) throws Exception {
        launch(Splash.class);
        ((Home) follow(Home.class, 30000)).findViewById(R.id.login).performClick();
        Login login = (Login) follow(Login.class, 30000);
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && (DashBoard.class.getName().equals(next.getComponent().getClassName())
                    || AccountInvitation.class.getName().equals(next.getComponent().getClassName()));
        }, 30000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the view that shows the text (or the clickable view holding it); false while there is none. */
    public static boolean tapText(Activity screen, String text) {
        View found = find(screen.getWindow().getDecorView(), text);
        while (found != null && !found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        if (found == null) return false;
        found.performClick();
        return true;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            if (list.getAdapter() != null) for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View hit = find(row(list, i), text);
                if (hit != null) return hit;
            }
            return null;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        return null;
    }

    /** The row of a RecyclerView at the position, after a layout pass. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the item of the popup menu that is showing, as a person does. */
    public static void pickMenuItem(int itemId) {
        ListView list = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /** The first list in the view's tree. */
    public static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Idles the main looper until the condition holds (background tasks post their results to it). */
    public static void waitFor(java.util.function.BooleanSupplier condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a person sees in the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The texts of the dialog shown last, joined. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || dialog.getWindow() == null ? "" : String.join(" | ", texts(dialog.getWindow().getDecorView()));
    }

    /** Hands the result a finished screen set to the screen that started it for a result, as Android does. */
    public static void returnResult(Activity caller, Activity finished) {
        if (!finished.isFinishing()) throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the browser does on a consent page: the user signs in (user field userField) at the address at (null: the
     * address the page's WebView was given) with that address's query, and the redirect reaches the WebView's client.
     */
    public static void consent(Activity page, String at, String userField, String user, String password) throws Exception {
        WebView web = page.findViewById(R.id.webView);
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        StringBuilder form = new StringBuilder(userField + "=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
        for (String k : loaded.getQueryParameterNames()) form.append('&').append(k).append('=').append(URLEncoder.encode(loaded.getQueryParameter(k), "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(at != null ? at : loaded.buildUpon().clearQuery().build().toString()).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 302) throw new AssertionError("the sign-in page answered " + c.getResponseCode());
        Uri redirect = Uri.parse(c.getHeaderField("Location"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return redirect; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
            CharSequence hint = ((TextView) view).getHint();
            if ((t == null || t.length() == 0) && hint != null && hint.length() > 0) out.add(hint.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Saves what the screen shows as a PNG. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
