package com.calrenor.onboarding;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.calrenor.activities.Home;
import com.calrenor.activities.Login;
import com.calrenor.activities.Splash;
import com.sh80.R;

import org.robolectric.RuntimeEnvironment;

import standin.host.Host;

import static org.robolectric.Shadows.shadowOf;

/** Steps the onboarding tests share: what a person does from the program's start to the dashboard. */
final class OnboardingSteps {
    private OnboardingSteps() {
    }

    /** Splash, then Home, where the user waits. */
    static Home home(Host host) throws Exception {
        host.launch(Splash.class);
        return (Home) host.follow(Home.class, 30000);
    }

    /** Splash, Home, and "Login". */
    static Login login(Host host) throws Exception {
        home(host).findViewById(R.id.login).performClick();
        return (Login) host.follow(Login.class, 30000);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types the credentials on Login and taps "Log in". */
    static void submit(Login login, String user, String password, boolean rememberMe) {
        type(login, R.id.et_user_name, user);
        type(login, R.id.et_password, password);
        ((android.widget.CheckBox) login.findViewById(R.id.cb_remember_me)).setChecked(rememberMe);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Waits until the app asks to start the given screen, and takes that request. */
    static Intent started(Class<? extends Activity> type, long timeoutMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        Host.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, timeoutMillis);
        return found[0];
    }

    /** The dialog shown last that holds the view with the given id, or null. */
    static android.app.Dialog dialogWith(int id) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        return null;
    }
}
