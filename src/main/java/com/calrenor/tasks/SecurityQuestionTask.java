/*
 * Saves a security question and, on success, tells the security question screen it was saved. The
 * fully qualified name avoids a clash with the imported request class of the same simple name.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.SecurityQuestion;

/**
 * Task to handle server call from this class
 *
 */
public class SecurityQuestionTask extends BaseTask<SecurityQuestion, Void, Response> {


    public SecurityQuestionTask(Activity activity) {
        super(activity);
        setTaskName("Security Question");
    }

    @Override
    protected Response doInBackground(SecurityQuestion... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        if(success) {
            ((com.calrenor.activities.SecurityQuestion)activity).onSecurityQuestionSaved();
        }
    }

}
