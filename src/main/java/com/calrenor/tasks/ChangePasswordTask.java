/*
 * Sends one ChangePassword request from doInBackground and, once BaseTask has handled the result,
 * hands the AuthenticationResponse to the host activity if the inherited success flag is set. The
 * host must be a PasswordChanger, because the cast is unchecked.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.PasswordChanger;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.ChangePassword;

public class ChangePasswordTask extends BaseTask<ChangePassword, Void, AuthenticationResponse> {

    public ChangePasswordTask(Activity activity) {
        super(activity);
        setTaskName("Change Password");
    }

    @Override
    protected AuthenticationResponse doInBackground(ChangePassword... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(AuthenticationResponse response) {
        super.onPostExecute(response);
        if (success) {
            ((PasswordChanger) activity).onPasswordChanged(response);
        }
    }
}
