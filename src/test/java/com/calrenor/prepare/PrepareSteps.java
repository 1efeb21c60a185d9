package com.calrenor.prepare;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.activities.AccountInvitation;
import com.calrenor.activities.DashBoard;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowDetails;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.sh80.R;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

import standin.host.Host;

import static org.robolectric.Shadows.shadowOf;

/** What a person does while preparing a package: log in from the program's start, tap, type, pick from menus. */
final class PrepareSteps {
    static final String ANNA = "anna.berg@example.com", ANNA_PASSWORD = "Anna#2024pass";
    /** Anna's draft "Board minutes Q3": two documents, Anna and Carl Holm as recipients. */
    static final String BOARD_MINUTES = "1006";

    private PrepareSteps() {
    }

    /** Splash, Home and Login with Anna's account, up to the dashboard (declining her enterprise invitation if it is still open). */
    static Host login() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The push token Firebase issued to this device, where Firebase keeps it, as on a phone.
        int version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        c.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|100000000000|*",
                "{\"token\":\"device-token-1\",\"appVersion\":\"" + version + "\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
        Host host = new Host();
        Intent next = host.logIn(ANNA, ANNA_PASSWORD);
        if (AccountInvitation.class.getName().equals(next.getComponent().getClassName()))
            shadowOf(host.launch(AccountInvitation.class, next)).clickMenuItem(R.id.decline);
        else host.launch(DashBoard.class, next);
        host.follow(DashBoard.class, 30000);
        return host;
    }

    /** The package as the server has it now, read with the app's own request. */
    static GetWorkflowDetailsResponse details(String packageId) {
        try {
            return Executors.newSingleThreadExecutor().submit(() -> (GetWorkflowDetailsResponse) new GetWorkflowDetails(packageId).send()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }




    /** Opens a recipient's menu in the preparer's list and picks the item. */
    static void recipientMenu(RecyclerView recipients, int position, int itemId) {
        Host.row(recipients, position).findViewById(R.id.recipient_menu).performClick();
        Host.pickMenuItem(itemId);
    }


    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }
}
