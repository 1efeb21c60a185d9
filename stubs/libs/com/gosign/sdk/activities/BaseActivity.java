/*
 * Stand-in for the remote-authorisation client SDK (com.gosign.sdk), which no registry serves: the
 * base of its screens, which hear about failed calls and renewed tokens.
 */
package com.gosign.sdk.activities;

import androidx.appcompat.app.AppCompatActivity;

import app.AppState;
import app.keystore.ProgressHelper;
import app.utils.DialogUtils;

import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.sh80.R;

public class BaseActivity extends AppCompatActivity {

    /** A failed call (null: the server was not reached) ends the screen after its message. */
    public void onApiError(Response response) {
        ProgressHelper.getInstance().hideProgress();
        String message = response != null && response.getErrorDescription() != null && !response.getErrorDescription().isEmpty()
                ? response.getErrorDescription() : getString(R.string.COMMON_ERROR_MSG);
        DialogUtils.showError(this, message);
    }

    public void onTokenRefreshed(AuthenticationResponse response) {
        AppState.setAuthentication(response);
    }
}
