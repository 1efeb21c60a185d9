package com.calrenor.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.calrenor.sdk.apis.v3.workflow.GetPackages;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageResponse;
import com.calrenor.sdk.http.DocumentManager;
import com.sh80.R;

import org.robolectric.shadows.ShadowAlertDialog;

import standin.host.Host;

import static org.robolectric.Shadows.shadowOf;

/** What a person does in the viewer tests: log in from the program's start and open a package as the lists do. */
final class ViewerSteps {
    static final String ANNA = "anna.berg@example.com", ANNA_PASSWORD = "Anna#2024pass";
    static final String ERIK = "erik.lind@acme.example", ERIK_PASSWORD = "Erik#2024pass";

    private ViewerSteps() {
    }

    /** Splash, Home, Login with the account, until the app asks for the screen after the login (the dashboard, or the invitations first). */
    static Host login(String user, String password) throws Exception {
        Host host = new Host();
        host.logIn(user, password);
        return host;
    }

    /** The screen a package is opened from (the dashboard's lists live on an activity like it). */
    static Activity listScreen() {
        return org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The id of the user's package of this name, from the app's own package list request. */
    static String packageId(String name) throws Exception {
        final String[] id = new String[1];
        Thread t = new Thread(() -> {
            for (PackageResponse p : new GetPackages("ALL", "1", "100").send().getPackages()) {
                if (name.equals(p.getPackageName())) id[0] = String.valueOf(p.getPackageId());
            }
        });
        t.start();
        t.join(20000);
        if (id[0] == null) throw new AssertionError("no package " + name);
        return id[0];
    }

    /** Opens the package as a list or a notification does, and follows the app to the viewer. */
    static <T extends Activity> T open(Host host, Activity from, String name, Class<T> viewer) throws Exception {
        new DocumentManager(from).loadWorkflowDetails(packageId(name));
        return viewer.cast(host.follow(viewer, 30000));
    }

    /** The dialog in front, or null. */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the dialog's text box and presses its positive button. */
    static void answer(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(com.calrenor.sdk.R.id.passwordInput)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
