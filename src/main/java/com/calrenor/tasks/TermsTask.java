/*
 * Loads the terms and conditions with one Terms request. When success is set after BaseTask's
 * handling, the TermsAndConditionsResponse goes to the host, which must be a TermsAndConditions
 * activity because the cast is unchecked.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.TermsAndConditions;
import com.calrenor.sdk.apis.v3.registration.Terms;
import com.calrenor.sdk.apis.v3.registration.responses.TermsAndConditionsResponse;

public class TermsTask extends BaseTask<Terms, Void, TermsAndConditionsResponse> {

    public TermsTask(Activity activity) {
        super(activity);
        setTaskName("About");
    }

    @Override
    protected TermsAndConditionsResponse doInBackground(Terms... requests) {
        return (TermsAndConditionsResponse) requests[0].send();
    }

    @Override
    protected void onPostExecute(TermsAndConditionsResponse result) {
        super.onPostExecute(result);
        if (success) {
            ((TermsAndConditions) activity).onTermsLoaded(result);
        }
    }
}
