package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.ActivationRequired;
import com.calrenor.activities.Login;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.registration.Reactivation;

/**
 * Task to handle server call from this class
 *
 */
public class ReactivationTask extends BaseTask<Reactivation, Void, Response> {

    public ReactivationTask(Activity activity) {
        super(activity);
        setTaskName("Reactivation");
    }

    @Override
    protected Response doInBackground(Reactivation... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        // On success an ActivationRequired receives the resend response; a Login (pre-auth of an
        // account not yet activated) is told the email went out.
        if (success) {
            if (activity instanceof Login) ((Login) activity).onActivationEmailSent();
            else ((ActivationRequired) activity).handleResendResponse(result);
        }
    }

}
