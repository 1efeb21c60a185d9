/*
 * Drives the package preparer through three menus for the recipient at list position 1:
 * permissions, access security and e-mail language. It then reads the package back from the server
 * and checks what was saved. Each sub-screen is opened from the same RecyclerView through
 * recipientMenu and closed through its own done menu item. The test waits for each one to finish
 * before opening the next, so the steps run in a fixed order. The checks call details again, so
 * they see the server's copy of the package rather than the screen's.
 */
package com.calrenor.prepare;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.sdk.activities.EmailLanguage;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.activities.PermissionsHandler;
import com.calrenor.sdk.activities.SecurityAccessController;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Host;

import static com.calrenor.prepare.PrepareSteps.*;
import static standin.host.Host.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A guest recipient of "Board minutes Q3" gets permissions with a legal notice, a password and an e-mail language. */
@RunWith(RobolectricTestRunner.class)
public class PrepareOptionsTest {

    @Test
    public void aRecipientGetsPermissionsPasswordAndLanguage() throws Exception {
        Host host = login();
        PackagePreparer preparer = host.launch(PackagePreparer.class,
                intent(PackagePreparer.class).putExtra("workflow_details", details(BOARD_MINUTES)));
        RecyclerView recipients = preparer.findViewById(R.id.preparer_recipients);
        // The menu of row 1 is opened next, so the wait needs at least two rows, counting from
        // zero.
        Host.waitFor(() -> recipients.getAdapter() != null && recipients.getAdapter().getItemCount() >= 2, 20000);

        recipientMenu(recipients, 1, R.id.permissions);
        PermissionsHandler permissions = (PermissionsHandler) host.follow(PermissionsHandler.class, 20000);
        ListView list = permissions.findViewById(R.id.permissions_list);
        // The rows are built through the adapter's getView and their switches set directly; the
        // asserts below expect printing off and a legal notice on, so row 1, row 5 and spinner
        // position 1 depend on the order this screen lists them in.
        Host.waitFor(() -> list.getAdapter() != null, 20000);
        ((Switch) list.getAdapter().getView(1, null, list).findViewById(R.id.permission_switch)).setChecked(false);
        ((Switch) list.getAdapter().getView(5, null, list).findViewById(R.id.permission_switch)).setChecked(true);
        ((Spinner) permissions.findViewById(R.id.permissions_notice)).setSelection(1);
        shadowOf(permissions).clickMenuItem(R.id.actionDone);
        // Waiting for the screen to finish shows the done action was accepted before the next menu
        // is opened from the same row.
        Host.waitFor(permissions::isFinishing, 20000);

        recipientMenu(recipients, 1, R.id.access_security);
        SecurityAccessController security = (SecurityAccessController) host.follow(SecurityAccessController.class, 20000);
        ((Switch) security.findViewById(R.id.authSwitch)).setChecked(true);
        ((EditText) security.findViewById(R.id.passwordInput)).setText("Minutes#2026");
        shadowOf(security).clickMenuItem(R.id.finishSecurityAccess);
        // The security screen must close before the language menu is opened, for the same reason
        // as above.
        Host.waitFor(security::isFinishing, 20000);

        recipientMenu(recipients, 1, R.id.email_language);
        EmailLanguage language = (EmailLanguage) host.follow(EmailLanguage.class, 20000);
        Spinner languages = language.findViewById(R.id.languageSpinner);
        Host.waitFor(() -> languages.getAdapter() != null, 20000);
        // The language is found by its shown label, so every spinner entry is scanned; if no entry
        // matches, the selection stays as it was and the wait below is never met.
        for (int i = 0; i < languages.getCount(); i++) if ("Svenska".equals(languages.getItemAtPosition(i))) languages.setSelection(i);
        shadowOf(language).clickMenuItem(R.id.actionDone);
        // The language screen's result is passed back to the preparer through returnResult before
        // the server is polled for the new code.
        returnResult(preparer, language);
        // The server copy is polled until the code reads sv, so the asserts below do not read a
        // package that has not been saved yet.
        Host.waitFor(() -> "sv".equals(carl().getEmailLanguageCode()), 20000);

        // Index 1 of the server's users list is taken to be the same recipient as row 1 of the
        // screen.
        GetWorkflowDetailsResponse.Users carl = carl();
        assertFalse(carl.getPermission().isPrint());
        assertTrue(carl.getPermission().getLegalNotice().isEnabled());
        assertEquals("Privacy notice", carl.getPermission().getLegalNotice().getDefaultNotice().getLegalNoticeName());
        assertTrue(carl.getAuthentications().getAuthentication().getPassword().isEnabled());
    }

    /**
     * Sends a new details request on each call, so every poll and assert sees the latest server
     * state; returns the second entry of the users list.
     */
    private static GetWorkflowDetailsResponse.Users carl() {
        return details(BOARD_MINUTES).getUsers().get(1);
    }
}
