/*
 * Completes a single sign-on login with one AuthenticateSSO request while showing its own loader
 * dialog. onPreExecute opens the loader and doInBackground sends the request. onPostExecute closes
 * the loader, then routes the AuthenticationResponse to a Login host: onSsoAuthenticated on
 * success, onSsoForbidden for a 403, and onSsoFailed for any other failure, including a null
 * response.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.app.ProgressDialog;

import com.sh80.R;
import com.calrenor.activities.Login;
import com.calrenor.sdk.apis.authentication.AuthenticateSSO;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;

public class SsoLoginTask extends BaseTask<AuthenticateSSO, Void, AuthenticationResponse> {
    /**
     * Created in onPreExecute, which needs a live activity because it calls getString on it, and
     * dismissed in onPostExecute.
     */
    private ProgressDialog loaderDialog;

    public SsoLoginTask(Activity activity) {
        super(activity);
        setTaskName("SSO");
    }

    @Override
    protected AuthenticationResponse doInBackground(AuthenticateSSO... authTokens) {
        return (AuthenticationResponse) authTokens[0].send();
    }

    @Override
    protected void onPostExecute(AuthenticationResponse response) {
        super.onPostExecute(response);
        // The dialog from onPreExecute is closed before branching, on every outcome, unless the
        // activity is already destroyed.
        if (loaderDialog != null && loaderDialog.isShowing() && !activity.isDestroyed())
            loaderDialog.dismiss();
        if (success) {
            if (activity instanceof Login) {
                ((Login) activity).onSsoAuthenticated(response);
            }
        } else {
            if (response != null && response.getStatusCode() == 403 && activity instanceof Login) {
                 ((Login) activity).onSsoForbidden(response);
            }else  if (activity instanceof Login) {
                ((Login) activity).onSsoFailed(response);
            }

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loaderDialog = ProgressDialog.show(activity, "", activity.getString(R.string.COMMON_LOADER_LABEL_LOAD));
    }
}
