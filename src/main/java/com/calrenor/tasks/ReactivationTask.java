package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.ActivationRequired;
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
        // On success the activity must be an ActivationRequired, which receives the resend
        // response.
        if (success) {
            ((ActivationRequired) activity).handleResendResponse(result);
        }
    }

}
