/*
 * Runs the pre-authentication step of login, sending one AuthenticatePre request for the user name
 * given to the constructor. On success a Login host receives the AuthProfilesResponse through
 * onAuthProfilesLoaded. On a 403 from a server whose version number is at least 7750, an
 * inactive_account error offers to send an activation email, any other error shows its
 * description, and onLoginFailed follows. Any other failure shows the response message, or a
 * common error string when there is none.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.content.DialogInterface;

import com.sh80.R;
import com.calrenor.activities.Login;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.authentication.AuthenticatePre;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfilesResponse;
import com.calrenor.sdk.util.DialogUtils;

public class PreAuthTask extends BaseTask<AuthenticatePre, Void, AuthProfilesResponse> {

    private final String userName;

    public PreAuthTask(Activity activity, String userName) {
        super(activity);
        this.userName = userName;
    }


    /**
     * Runs when the activation dialog's action button is chosen and asks the host to send the
     * activation email; the host must be a Login because the cast is unchecked.
     */
    private void onErrorDialogClosed(DialogInterface dialog, int which) {
        ((Login) activity).sendActivationEmail();
    }

    @Override
    protected AuthProfilesResponse doInBackground(AuthenticatePre... params) {
        return (AuthProfilesResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(AuthProfilesResponse response) {
        super.onPostExecute(response);
        if (success) {
            if (activity instanceof Login) {
                ((Login) activity).onAuthProfilesLoaded(response, userName, false);
            }
        } else {
            if (AppSettings2.getServerVersionNumber() >= 7750 && response != null && response.getStatusCode() == 403) {
                if (response.getError()!=null && response.getError().equals("inactive_account")) {
                    if (activity instanceof Login) {
                        ((Login) activity).showActionDialog(activity.getString(R.string.LOGIN_ALERT_TITLE_ACTIVATE_ACCOUNT),
                                response.getErrorDescription() + " " + activity.getString(R.string.LOGIN_ALERT_SEND_EMAIL_MSG),
                                activity.getString(R.string.FORGOT_PASSWORD_PAGE_BUTTON_TEXT_SEND_EMAIL),
                                (dialog, which) -> onErrorDialogClosed(dialog, which));
                    }
                } else {
                DialogUtils.showErrorDialog(activity, response.getErrorDescription());
            }
                // Runs after either 403 branch, whichever dialog was shown.
                if (activity instanceof Login) ((Login) activity).onLoginFailed();
            }
            else if (response != null && response.getMessage() != null && !response.getMessage().isEmpty()) {
                DialogUtils.showErrorDialog(activity, response.getMessage());
            } else {
                // Also reached when the response is null or its message is null or empty.
                DialogUtils.showErrorDialog(activity, activity.getString(R.string.COMMON_ERROR_MSG));
            }
        }
    }
}
