/*
 * Submits a registration and passes a successful response to the account invitation screen or, for
 * any other host, to the registration screen.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.AccountInvitation;
import com.calrenor.activities.Registration;
import com.calrenor.sdk.apis.v3.registration.Register;
import com.calrenor.sdk.apis.v3.registration.responses.RegistrationResponse;

/**
 * Task to handle server call from this class
 *
 */
public class RegisterTask extends BaseTask<Register, Void, RegistrationResponse> {

    public RegisterTask(Activity activity) {
        super(activity);
        setTaskName("Register");
    }

    @Override
    protected RegistrationResponse doInBackground(Register... params) {
        return (RegistrationResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(RegistrationResponse result) {
        super.onPostExecute(result);
        if(success) {
            // Any host that is not an AccountInvitation is cast to Registration, so the task must
            // start from one of these two screens. Failures deliver nothing, since BaseTask has
            // already shown the error.
            if(activity instanceof AccountInvitation){
                ((AccountInvitation)activity).handleRegistrationResponse(result);
            } else {
                ((Registration) activity).handleRegistrationResponse(result);
            }
        }
    }

}
