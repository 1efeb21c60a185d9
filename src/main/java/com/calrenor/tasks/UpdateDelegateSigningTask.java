/*
 * Sends one UpdateDelegateSigning request and, on success, reports the Response through
 * onDelegateSigningUpdated when the host is a DelegateSigning activity. Any other host gets no
 * callback, and nothing in this class runs on failure.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.DelegateSigning;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.settings.UpdateDelegateSigning;

public class UpdateDelegateSigningTask extends BaseTask<UpdateDelegateSigning, Void, Response> {

    public UpdateDelegateSigningTask(Activity activity) {
        super(activity);
        setTaskName(" Update Delegate Signing");
    }

    @Override
    protected Response doInBackground(UpdateDelegateSigning... requests) {
        return requests[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (success) {
            if (activity instanceof DelegateSigning) {
                ((DelegateSigning) activity).onDelegateSigningUpdated(response);
            }
        }
    }
}
