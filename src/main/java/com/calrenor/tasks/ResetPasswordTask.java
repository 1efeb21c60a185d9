/*
 * Sends a password reset and passes a successful authentication response to the password reset
 * screen. Status handling, the loader and error dialogs come from BaseTask, and failures deliver
 * nothing further.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.PasswordResetActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.ResetPassword;

/**
 * Task to handle server call from this class
 *
 */
public class ResetPasswordTask extends BaseTask<ResetPassword, Void, AuthenticationResponse> {

    public ResetPasswordTask(Activity activity) {
        super(activity);
        setTaskName("Reset Password");
    }

    @Override
    protected AuthenticationResponse doInBackground(ResetPassword... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(AuthenticationResponse result) {
        super.onPostExecute(result);
        // The cast requires the host to be a PasswordResetActivity.
        if (success) {
            ((PasswordResetActivity) activity).handleResetPasswordResponse(result);
        }
    }

}
