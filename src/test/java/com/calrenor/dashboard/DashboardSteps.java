package com.calrenor.dashboard;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calrenor.activities.DashBoard;
import com.calrenor.activities.DrawerActivity;
import com.calrenor.activities.Home;
import com.calrenor.activities.Login;
import com.calrenor.activities.Splash;
import com.calrenor.model.PageRecord;
import com.sh80.R;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import standin.host.Host;

import static org.robolectric.Shadows.shadowOf;

/** Steps the dashboard-area tests share: the start, a real login, and what a person does on the screens. */
final class DashboardSteps {
    static final String USER = "erik.lind@acme.example", PASSWORD = "Erik#2024pass";

    private DashboardSteps() {
    }

    /**
     * The push token that Firebase issued to this device, where Firebase keeps it (its instance-id
     * store), so that the app finds a registered device as it would on a phone.
     */
    static void deviceHasPushToken() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        int version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        String token = "{\"token\":\"device-token-1\",\"appVersion\":\"" + version + "\",\"timestamp\":" + System.currentTimeMillis() + "}";
        c.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|100000000000|*", token).commit();
    }

    /** Splash, Home, Login with the user's credentials, and the dashboard with its first counts. */
    static DashBoard dashboard(Host host) throws Exception {
        deviceHasPushToken();
        host.launch(Splash.class);
        ((Home) host.follow(Home.class, 30000)).findViewById(R.id.login).performClick();
        Login login = (Login) host.follow(Login.class, 30000);
        ((EditText) login.findViewById(R.id.et_user_name)).setText(USER);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        ((CheckBox) login.findViewById(R.id.cb_remember_me)).setChecked(false);
        login.findViewById(R.id.btn_login).performClick();
        DashBoard dashBoard = (DashBoard) host.follow(DashBoard.class, 30000);
        settle();
        return dashBoard;
    }

    /** Lets the screen's animations (the counters) run to their end. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the app asks to start the named screen (null: an implicit intent), and takes that request. */
    static Intent started(String className, long timeoutMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        Host.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (className == null ? next.getComponent() == null
                        : next.getComponent() != null && next.getComponent().getClassName().equals(className)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, timeoutMillis);
        return found[0];
    }

    /** Taps the drawer entry with the given title. */
    static void tapDrawerItem(DrawerActivity screen, int titleId) {
        List<PageRecord> items = screen.getMenuAdapter().getMenuItems();
        ExpandableListView list = screen.findViewById(R.id.expandable_list_drawer);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTitle().equals(screen.getString(titleId))) {
                list.performItemClick(list.getExpandableListAdapter().getGroupView(i, false, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + screen.getString(titleId));
    }
}
