/*
 * Shows a non-cancelable prompt asking whether to switch the account's country to the one a GeoIP
 * lookup reported. The lookup result goes from newInstance through the fragment arguments to
 * onCreateDialog. There it fills a message that compares it with the profile's country, and it is
 * bound into the Yes handler. Yes dismisses the prompt and sends the new country and time zone
 * through UpdateLocaleTask, refreshing the access token first if it has expired. No dismisses the
 * prompt and notifies the dashboard, and the checkbox saves whether the prompt should appear
 * again.
 */
package com.calrenor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.activities.BaseActivity;
import com.calrenor.activities.DashBoard;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.UpdateLocale;
import com.calrenor.sdk.apis.v3.global.responses.GeoIPResponse;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.tasks.UpdateLocaleTask;

import java.util.Objects;

public class GeoLocationUpdateDialog extends BaseBrandedDialog {

    /**
     * Stores the lookup result as a Serializable argument so it survives fragment re-creation;
     * onCreateDialog reads it back under the same "location" key.
     */
    public static GeoLocationUpdateDialog newInstance(GeoIPResponse geoIPResponse) {
        GeoLocationUpdateDialog dialog = new GeoLocationUpdateDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("location", geoIPResponse);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside taps do not close the prompt, so it closes through Yes or No.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_update_geo_location, null);
        builder.setView(view);

        GeoIPResponse geoIPResponse = (GeoIPResponse)getArguments().getSerializable("location");
        String geoIPLocation = "<header_flag>" + geoIPResponse.getCountry() + "</header_flag>";
        String userProfileLocation = "<header_flag>" + AppSettings2.getUserProfile(getActivity()).getLocale().getCountry() + "</header_flag>";

        // $0 and $2 both receive the GeoIP country and $1 the profile country, each in header_flag
        // tags and bold, before Html.fromHtml renders the result.
        String message = getString(R.string.DIALOG_DESCRIPTION_UPDATE_GEOLOCATION)
                .replace("$0", "<b>" + geoIPLocation + "</b>")
                .replace("$1", "<b>" + userProfileLocation + "</b>")
                .replace("$2", "<b>" + geoIPLocation + "</b>");
        TextView note = view.findViewById(R.id.note);
        note.setText(Html.fromHtml(message));

        CheckBox dontShow = view.findViewById(R.id.dont_show);
        // The cast requires the host to be a BaseActivity, whose level-two color tints the box.
        dontShow.setButtonTintList(ColorStateList.valueOf(((BaseActivity) getActivity()).getLevelTwoColor()));
        dontShow.setOnCheckedChangeListener((v, i) -> onDontShowChanged(v, i));

        // The lambda captures the same response shown in the message, so Yes sends exactly the
        // country that was displayed.
        builder.setPositiveButton(R.string.COMMON_YES, (dialogInterface, i) -> onPositiveClicked(geoIPResponse, dialogInterface ,i));
        builder.setNegativeButton(R.string.COMMON_NO, (dialogInterface, i) -> onNegativeClicked(dialogInterface ,i));

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        styleButtons((AlertDialog) Objects.requireNonNull(getDialog()), getString(R.string.DIALOG_TITLE_UPDATE_GEOLOCATION));
    }

    private void onPositiveClicked(GeoIPResponse geoIPResponse, DialogInterface dialogInterface, int i) {
        dismiss();

        updateLocale(geoIPResponse);
    }

    private void onNegativeClicked(DialogInterface dialogInterface, int i) {
        // After dismissing, the host must be a DashBoard; any other host makes this cast throw.
        dismiss();

        ((DashBoard) getActivity()).onDashboardIdle();
    }

    private void onDontShowChanged(CompoundButton compoundButton, boolean b) {
        // A checked box means do not show again, so the stored flag is the inverse; it is saved on
        // every toggle, so unchecking restores it.
        SessionPreferences.setUpdateGeoLocation(!b);
        SessionPreferences.saveSession(getActivity());
    }

    private void updateLocale(GeoIPResponse geoIPResponse) {

        // Captured before authenticating because the callbacks run later, when this dismissed
        // fragment may already be detached from its activity.
        final BaseActivity activity = (BaseActivity) getActivity();
        // When the stored expires_in value (0 if absent) counts as expired, a refresh-token login
        // runs first and the update is sent only from its success callback; otherwise the update
        // is sent at once.
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))){
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {

                    // Country and time zone come from the lookup, and the two system-settings
                    // flags say whether each may be changed.
                    UpdateLocale updateLocale = new UpdateLocale(
                            geoIPResponse.getCountry(),
                            geoIPResponse.getTimeZone(),
                            SessionPreferences.loadSystemSettings(activity).isAllowChangingCountry(),
                            SessionPreferences.loadSystemSettings(activity).isAllowChangingTimezone());

                    UpdateLocaleTask updateLocaleTask = new UpdateLocaleTask(activity, false);
                    // Runs without a progress indicator, on the thread-pool executor rather than
                    // the default serial one.
                    updateLocaleTask.setShowProgress(false);
                    updateLocaleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updateLocale);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    // On refresh failure no update is sent; the response goes to the activity's
                    // unauthorized handling.
                    activity.handleUnauthorized(authenticationResponse);
                }
            });
        }else{
            UpdateLocale updateLocale = new UpdateLocale(
                    geoIPResponse.getCountry(),
                    geoIPResponse.getTimeZone(),
                    SessionPreferences.loadSystemSettings(getActivity()).isAllowChangingCountry(),
                    SessionPreferences.loadSystemSettings(getActivity()).isAllowChangingTimezone());

            UpdateLocaleTask updateLocaleTask = new UpdateLocaleTask(getActivity(), false);
            updateLocaleTask.setShowProgress(false);
            updateLocaleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updateLocale);
        }
    }
}
