/*
 * Tests the settings hub and the screens reached from it or from the dashboard drawer: initials
 * appearance, delegate signing, service plan and about. Two entry helpers each log in from
 * scratch. fromDrawer goes through the DashBoard drawer, while fromSettings goes through
 * UserSettings and keeps its Host in a static field so a test can follow screens opened later. The
 * delegate tests drive the date and time dialogs with a raw touch and idle the main looper between
 * steps. One of them recreates the screen in the middle of a pick to check that no picker fragment
 * is left behind. Saved values are read back with the app's own settings requests.
 */
package com.calrenor.settings;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.activities.About;
import com.calrenor.activities.Acknowledgements;
import com.calrenor.activities.ChangeFont;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.DelegateSigning;
import com.calrenor.activities.ServicePlan;
import com.calrenor.activities.SignatureAppearance;
import com.calrenor.activities.SignatureAppearanceEditor;
import com.calrenor.activities.UserProfile;
import com.calrenor.activities.UserSettings;
import com.calrenor.sdk.activities.ContactList;
import com.calrenor.sdk.apis.v3.settings.DelegateSettings;
import com.calrenor.sdk.apis.v3.settings.SignatureSettings;
import com.calrenor.sdk.apis.v3.settings.responses.DelegateSettingsResponse;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.dialogs.DateFieldDialog;
import com.calrenor.sdk.dialogs.TimePickerFragment;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.host.Host;

import static com.calrenor.settings.SettingsSteps.*;
import static standin.host.Host.dialogText;
import static standin.host.Host.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings hub, signature appearance, delegate signing, service plan and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /** The dashboard after a login from Splash, then the drawer's entry with the given label. */
    private static Activity fromDrawer(int label, Class<? extends Activity> screen) throws Exception {
        Host host = login(ANNA, ANNA_PASSWORD);
        // Each call logs in anew and returns only the target screen; its Host is not kept.
        DashBoard dashboard = host.launch(DashBoard.class);
        // The drawer is an ExpandableListView, and the entry is found by its label from the string
        // resources.
        tapRow((ExpandableListView) dashboard.findViewById(R.id.expandable_list_drawer), dashboard.getString(label));
        return host.follow(screen, 30000);
    }

    /**
     * Set by fromSettings and used by the tests to follow screens opened later through the same
     * Host; each call overwrites it.
     */
    private static Host hostAt;

    /** UserSettings after a login, with the row of the given label tapped. */
    private static <T extends Activity> T fromSettings(int label, Class<T> screen) throws Exception {
        hostAt = login(ANNA, ANNA_PASSWORD);
        UserSettings settings = hostAt.launch(UserSettings.class);
        tapRow((ListView) settings.findViewById(R.id.listview), settings.getString(label));
        return screen.cast(hostAt.follow(screen, 30000));
    }

    @Test
    public void settingsHubFromTheDrawerLeadsToTheProfile() throws Exception {
        UserSettings settings = (UserSettings) fromDrawer(R.string.MENU_SETTINGS, UserSettings.class);
        ListView list = settings.findViewById(R.id.listview);
        // The hub must list exactly three rows.
        assertEquals(3, list.getAdapter().getCount());
        tapRow(list, settings.getString(R.string.MAIN_MENU_PROFILE));
        // Only the started intent's target class is checked; UserProfile itself is not launched
        // here.
        assertEquals(UserProfile.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void initialsTextIsEditedAndAnEmptyTextIsRefused() throws Exception {
        SignatureAppearance screen = fromSettings(R.string.USER_SETTING_LABEL_SIGNATURES, SignatureAppearance.class);
        RecyclerView initials = screen.findViewById(R.id.initials_methods);
        Host.waitFor(() -> initials.getAdapter() != null, 20000);
        // Three initials methods are expected, and row 1 is the one whose editor shows the text
        // edited below.
        assertEquals(3, initials.getAdapter().getItemCount());
        Host.row(initials, 1).findViewById(R.id.imageview_edit).performClick();
        SignatureAppearanceEditor editor = (SignatureAppearanceEditor) hostAt.follow(SignatureAppearanceEditor.class, 20000);
        // The editor opens showing the current initials text.
        assertEquals("AB", ((TextView) editor.findViewById(R.id.image_text_view)).getText().toString());
        editor.findViewById(R.id.textvview_change_font).performClick();
        ChangeFont fonts = (ChangeFont) hostAt.follow(ChangeFont.class, 20000);
        // A font row is picked by its sample text, and its result is returned to the editor before
        // any typing.
        tapRow((ListView) fonts.findViewById(R.id.listview), "Jane Doe");
        returnResult(editor, fonts);
        // A single space is refused: save sets an error on the field and keeps the editor open.
        type(editor, R.id.add_text_image, " ");
        shadowOf(editor).clickMenuItem(R.id.save);
        assertNotNull(((TextView) editor.findViewById(R.id.add_text_image)).getError());
        assertFalse(editor.isFinishing());

        type(editor, R.id.add_text_image, "A.B.");
        shadowOf(editor).clickMenuItem(R.id.save);
        // Valid text finishes the editor at once, before the server is checked.
        assertTrue(editor.isFinishing());
        returnResult(screen, editor);
        // The server's appearance is polled until it shows both the new text and TEXT as the
        // default method.
        Host.waitFor(() -> {
            SignatureSettingsResponse.Appearance.Initials saved = readAppearance().getInitials();
            return "A.B.".equals(saved.getTextValue()) && "TEXT".equals(saved.getDefaultMethod());
        }, 20000);
    }

    /** A tap on the field opens the day picker, then the time picker (09:30). */
    private static void touch(View field) {
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP at point 1,1 is dispatched, with equal down and event times and no
        // ACTION_DOWN before it.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling the main looper runs the work posted by the touch, so the dialog exists before
        // the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDayAndTime(View field, int year, int month, int day) {
        touch(field);
        // Each picker is taken as the latest dialog, so the day dialog must be confirmed and the
        // looper idled before the time dialog is fetched.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument of DatePickerDialog.updateDate is zero-based, so 11 becomes month 12
        // in the field's text, as the delegate test's check shows.
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is fixed at 9 hours 30 minutes, and the later text checks read it as 09:30:00.
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SignatureSettingsResponse.Appearance readAppearance() {
        try {
            // Any failure of the request is rethrown as AssertionError, so callers need no throws
            // clause.
            return call(() -> (SignatureSettingsResponse) new SignatureSettings().send()).getAppearance();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void delegateIsPickedFromTheContactsAndSaved() throws Exception {
        DelegateSigning screen = fromSettings(R.string.MAIN_MENU_DELEGATE_SIGNING, DelegateSigning.class);
        // The time-zone field is awaited until it has text, which shows the settings have loaded
        // before the switch is changed.
        Host.waitFor(() -> ((TextView) screen.findViewById(R.id.time_zone)).getText().length() > 0, 20000);
        ((CompoundButton) screen.findViewById(R.id.delegate_signing_switch)).setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.save);
        // Saving with the switch on but no delegate picked shows a dialog whose text includes the
        // delegate-user prompt.
        assertTrue(dialogText().contains(screen.getString(R.string.DELEGATE_SIGNING_USER_PLACE_HOLDER)));

        screen.findViewById(R.id.add_delegate_user).performClick();
        ContactList contacts = (ContactList) hostAt.follow(ContactList.class, 20000);
        Host.waitFor(() -> Host.tapText(contacts, "Carl Holm"), 20000);
        shadowOf(contacts).clickMenuItem(R.id.action_done);
        returnResult(screen, contacts);
        // The from day is 20 and the to day 31 of the same month, both at 09:30; the from field
        // then reads year-month-day and hours:minutes:seconds.
        pickDayAndTime(screen.findViewById(R.id.from_time_date), 2026, 11, 20);
        pickDayAndTime(screen.findViewById(R.id.to_time_date), 2026, 11, 31);
        assertEquals("2026-12-20 09:30:00", ((TextView) screen.findViewById(R.id.from_time_date)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.save);
        Host.waitFor(screen::isFinishing, 20000);
        // The delegate settings are read fresh from the server after the screen has finished.
        DelegateSettingsResponse saved = call(() -> (DelegateSettingsResponse) new DelegateSettings().send());
        assertTrue(saved.isEnabled());
        assertEquals("carl.holm@example.com", saved.getDelegate().getUserEmail());
    }

    /** The device is turned while the delegation's day, then its time, is being picked: the picker closes, and the day is picked again. */
    @Test
    public void delegatePickerClosesWhenTheDeviceIsTurned() throws Exception {
        DelegateSigning screen = fromSettings(R.string.MAIN_MENU_DELEGATE_SIGNING, DelegateSigning.class);
        touch(screen.findViewById(R.id.from_time_date));
        // recreate turns the device while the day picker is open.
        DelegateSigning turned = hostAt.recreate(screen);
        shadowOf(Looper.getMainLooper()).idle();
        // No date dialog fragment may remain after the recreation, looked up by its class's
        // canonical name as the tag.
        assertNull(turned.getFragmentManager().findFragmentByTag(DateFieldDialog.class.getCanonicalName()));
        touch(turned.findViewById(R.id.from_time_date));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the day opens the time picker, and the screen is then recreated again during
        // the time pick.
        DelegateSigning again = hostAt.recreate(turned);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getFragmentManager().findFragmentByTag(TimePickerFragment.class.getCanonicalName()));
        // A full pick on the twice-recreated screen must still set the field's text, just as in
        // the delegate test.
        pickDayAndTime(again.findViewById(R.id.from_time_date), 2026, 11, 20);
        assertEquals("2026-12-20 09:30:00", ((TextView) again.findViewById(R.id.from_time_date)).getText().toString());
    }

    @Test
    public void servicePlanFromTheDrawerShowsThePlanAndItsUsage() throws Exception {
        ServicePlan plan = (ServicePlan) fromDrawer(R.string.ACTIVATION_PAGE_LABEL_SERVICE_PLAN, ServicePlan.class);
        // Both checks compare shown text, so each waits until the plan's values have loaded.
        Host.waitFor(() -> ((TextView) plan.findViewById(R.id.account_type)).getText().toString().equals("Individual"), 20000);
        Host.waitFor(() -> ((TextView) plan.findViewById(R.id.storage)).getText().toString().endsWith("/1024 MB"), 20000);
        // The workflows used may be any number of digits, out of 500.
        assertTrue(((TextView) plan.findViewById(R.id.workflows)).getText().toString().matches("\\d+/500"));
    }

    @Test
    public void aboutFromTheDrawerShowsTheServerThenTheAcknowledgements() throws Exception {
        About about = (About) fromDrawer(R.string.MAIN_MENU_ABOUT, About.class);
        ListView rows = about.findViewById(R.id.list_view);
        // The about list is polled for the server version, then checked for a second server value
        // and for the app's version.
        Host.waitFor(() -> rowTexts(rows).contains("7.7.5.0"), 20000);
        assertTrue(rowTexts(rows).contains("7750.1"));
        // the app's version from its manifest
        assertTrue(rowTexts(rows).contains("1.0"));
        about.findViewById(R.id.acknowledgement).performClick();
        // Only the started intent's target class is checked; the acknowledgements screen is not
        // launched.
        assertEquals(Acknowledgements.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
