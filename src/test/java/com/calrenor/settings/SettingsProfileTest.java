/*
 * Tests the profile sub-screens reached from UserProfile after a login, and checks each change
 * against the server's records or the app's stored settings. Each test logs in, then open launches
 * UserProfile, waits for its list, taps the row with a given label and follows to the sub-screen,
 * in that order. Bad input is tried first and must be refused while the screen stays open. The
 * saved value is then read back through a new Profile request or the server's account data. The
 * profile test also goes through the camera and cropper path, including a picture that cannot be
 * read.
 */
package com.calrenor.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.activities.EditGeneral;
import com.calrenor.activities.Enterprise;
import com.calrenor.activities.Locale;
import com.calrenor.activities.PasswordChanger;
import com.calrenor.activities.SecurityQuestion;
import com.calrenor.activities.UserProfile;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.v3.account.Profile;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.google.android.material.textfield.TextInputLayout;
import com.sh80.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.host.Host;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import static com.calrenor.settings.SettingsSteps.*;
import static standin.host.Host.returnResult;
import static standin.host.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screens, each from UserProfile after a login from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsProfileTest {

    /** UserProfile once the profile has loaded, with the row of the given label tapped. */
    private static <T extends android.app.Activity> T open(Host host, int label, Class<T> screen) throws Exception {
        // UserProfile is launched fresh on each call; its list fills once the profile loads, so
        // the row is tapped only after the adapter is set.
        UserProfile profile = host.launch(UserProfile.class);
        ListView list = profile.findViewById(R.id.listview);
        Host.waitFor(() -> list.getAdapter() != null, 20000);
        // The row is found by its label from the string resources, so the match follows the app's
        // current language.
        tapRow(list, profile.getString(label));
        // Class.cast gives the caller the screen's own type, and it throws ClassCastException if a
        // different screen came up.
        return screen.cast(host.follow(screen, 20000));
    }

    private static ProfileResponse nextRead() throws Exception {
        // Each call sends a new Profile request, so it reflects what the server holds after a
        // save.
        return call(() -> (ProfileResponse) new Profile().send());
    }

    @Test
    public void profileIsEditedAndTheNewMobileNumberVerifiedByOtp() throws Exception {
        Host host = login(ANNA, ANNA_PASSWORD);
        EditGeneral edit = open(host, R.string.PROFILE_PAGE_BUTTON_TEXT_GENERAL, EditGeneral.class);
        type(edit, R.id.name, "");
        shadowOf(edit).clickMenuItem(R.id.save);
        // An empty name must be refused at once: the error is checked on the TextInputLayout right
        // after save, with no wait.
        assertNotNull(((TextInputLayout) edit.findViewById(R.id.layout_name)).getError());

        // The eye icon is tapped before the number is typed; the enterprise test uses the same
        // icon id to reveal a hidden mobile number.
        edit.findViewById(R.id.eye_icon).performClick();
        type(edit, R.id.mobile, "+46702222222");
        edit.findViewById(R.id.btVerify).performClick();
        // The OTP dialog is identified by the otp field it holds, not merely by being the latest
        // dialog.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.otp) != null, 20000);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.otp)).setText(Host.server().accounts().lastOtp(ANNA));
        ((android.app.AlertDialog) otp).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The code typed is the last one the server issued for the account, so the server's number
        // changing shows the code was accepted.
        standin.Accounts accounts = Host.server().accounts();
        // The mobile number is read from the server's account and polled until the verification
        // call has been handled.
        Host.waitFor(() -> "+46702222222".equals(accounts.byEmail(ANNA).mobile), 20000);

        // A photo from the camera, cut to shape in the cropper.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera permission and a mounted external storage are set before the image tap, so
        // the tap can reach the camera chooser.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A resolver entry for the image-capture intent makes a camera app appear installed, so
        // the capture intent has a target.
        ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(new android.content.Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        edit.findViewById(R.id.profile_image).performClick();
        // The chooser wraps the capture intent in EXTRA_INTENT, and that intent's EXTRA_OUTPUT is
        // the Uri where the camera would write its photo.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Uri picture = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 300 by 300 JPEG, all black because a new TYPE_INT_RGB image starts zero-filled, is
        // written where the camera would put its photo.
        try (OutputStream out = edit.getContentResolver().openOutputStream(picture)) {
            ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The chooser result comes back as RESULT_OK with null data, as it would from a camera
        // that wrote to EXTRA_OUTPUT, and the cropper is then followed.
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, null);
        Activity cropper = host.follow(CropImageActivity.class, 20000);
        Host.tapText(cropper, "Crop");
        // The cropper's result is handed back to the edit screen through returnResult.
        returnResult(edit, cropper);
        // A picture that cannot be read: the cropper is not handed the camera's earlier photo.
        edit.findViewById(R.id.profile_image).performClick();
        // This time the result carries a content Uri that nothing provides, so the picture cannot
        // be read.
        shadowOf(edit).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
        // A cropper is still started, but it must already be finishing.
        assertTrue(host.follow(CropImageActivity.class, 20000).isFinishing());

        type(edit, R.id.name, "Anna Berg-Lund");
        shadowOf(edit).clickMenuItem(R.id.save);
        // The save must finish the screen; a fresh profile read then shows the new name, the
        // verified number and a profile image that is not empty.
        Host.waitFor(edit::isFinishing, 20000);
        ProfileResponse next = nextRead();
        assertEquals("Anna Berg-Lund", next.getGeneral().getUserName());
        assertEquals("+46702222222", next.getGeneral().getMobileNumber());
        assertFalse(next.getGeneral().getProfileImage().isEmpty());
    }

    @Test
    public void enterpriseDetailsShowTheOwnerAndHideTheMobileUntilAsked() throws Exception {
        // The enterprise rows list the owner's company and name, but the mobile number stays
        // hidden until row 3's eye icon is tapped.
        Enterprise screen = open(login(ERIK, ERIK_PASSWORD), R.string.PROFILE_PAGE_BUTTON_TEXT_ENTERPRISE, Enterprise.class);
        RecyclerView rows = screen.findViewById(R.id.rv_enterprise_data);
        assertTrue(recyclerTexts(rows).contains("Acme Signing AB"));
        assertTrue(recyclerTexts(rows).contains("Erik Lind"));
        assertFalse(recyclerTexts(rows).contains("+46700000001"));
        Host.row(rows, 3).findViewById(R.id.eye_icon).performClick();
        // Only the texts of row 3 are checked after the tap, since that row holds the mobile
        // number.
        assertTrue(texts(Host.row(rows, 3)).contains("+46700000001"));
    }

    @Test
    public void passwordAgainstThePolicyIsRefusedAndTheNewOneIsTheNextLogins() throws Exception {
        PasswordChanger screen = open(login(ANNA, ANNA_PASSWORD), R.string.PROFILE_PAGE_BUTTON_TEXT_CHANGE_PASSWORD, PasswordChanger.class);
        // The minimum length comes from the server, and waiting for 8 in the hint ensures the
        // policy is known before a short password is tried.
        Host.waitFor(() -> ((android.widget.TextView) screen.findViewById(R.id.hint_password_length_value)).getText().toString().contains("8"), 20000);
        type(screen, R.id.old_password, ANNA_PASSWORD);
        // The value short has five characters, under the minimum of 8, so save shows the length
        // hint and leaves the screen open.
        type(screen, R.id.new_password, "short");
        type(screen, R.id.confirm_new_password, "short");
        shadowOf(screen).clickMenuItem(R.id.save);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hint_password_length).getVisibility());
        assertFalse(screen.isFinishing());

        type(screen, R.id.new_password, "Anna#2025pass");
        type(screen, R.id.confirm_new_password, "Anna#2025pass");
        shadowOf(screen).clickMenuItem(R.id.save);
        Host.waitFor(screen::isFinishing, 20000);
        // The server's stored password is compared directly, and a full login with it then shows
        // the new password is accepted.
        assertEquals("Anna#2025pass", Host.server().accounts().byEmail(ANNA).password);
        login(ANNA, "Anna#2025pass");
    }

    @Test
    public void securityQuestionNeedsAnAnswerAndIsWhatTheNextReadReturns() throws Exception {
        SecurityQuestion screen = open(login(ANNA, ANNA_PASSWORD), R.string.PROFILE_PAGE_BUTTON_TEXT_SECURITY_QUESTION, SecurityQuestion.class);
        // The current question appears in an editable field, which the test then types over.
        assertEquals("Name of your first pet?", ((EditText) screen.findViewById(R.id.security_question)).getText().toString());
        type(screen, R.id.password, ANNA_PASSWORD);
        type(screen, R.id.security_question, "City of birth?");
        shadowOf(screen).clickMenuItem(R.id.save);
        // A new question with no answer is refused, with the error set on the answer's layout.
        assertNotNull(((TextInputLayout) screen.findViewById(R.id.layout_security_answer)).getError());

        type(screen, R.id.security_answer, "Lund");
        shadowOf(screen).clickMenuItem(R.id.save);
        Host.waitFor(screen::isFinishing, 20000);
        // Only after the screen finishes does a new Profile read show the changed question.
        assertEquals("City of birth?", nextRead().getSecurity().getQuestion());
    }

    @Test
    public void timeZoneIsSavedAndTheAppFollowsTheLanguage() throws Exception {
        Locale screen = open(login(ANNA, ANNA_PASSWORD), R.string.PROFILE_PAGE_BUTTON_TEXT_LOCALE, Locale.class);
        ListView list = screen.findViewById(R.id.listview);
        // Row 2 of the locale list shows the current time zone before it is changed.
        assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("Europe/Stockholm"));
        tapRow(list, screen.getString(R.string.LOCALE_LABEL_TIME_ZONE));
        pickInDialog("Europe/Berlin");
        // The screen sets a result intent once the time zone is saved, and the server is read only
        // after that.
        Host.waitFor(() -> shadowOf(screen).getResultIntent() != null, 20000);
        assertEquals("Europe/Berlin", nextRead().getLocale().getTimezone());

        tapRow(list, screen.getString(R.string.LOCALE_LABEL_LANGUAGE));
        pickInDialog("Deutsch");
        // The chosen language is kept in AppSettings2, which is polled until its language reads
        // de.
        Host.waitFor(() -> "de".equals(AppSettings2.getLocale(RuntimeEnvironment.getApplication()).getLanguage()), 20000);

        // A new start comes with the device's locale; the application's start applies the chosen one.
        Configuration configuration = RuntimeEnvironment.getApplication().getResources().getConfiguration();
        // Setting US on the resources' configuration brings back the device's locale; updateLocale
        // must then apply de both in AppSettings2 and in the resources' configuration.
        configuration.setLocale(java.util.Locale.US);
        RuntimeEnvironment.getApplication().getResources().updateConfiguration(configuration, null);
        AppSettings2.updateLocale(RuntimeEnvironment.getApplication());
        assertEquals("de", AppSettings2.getLocale(RuntimeEnvironment.getApplication()).getLanguage());
        assertEquals("de", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
    }
}
