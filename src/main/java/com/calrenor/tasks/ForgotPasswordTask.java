/*
 * Sends one ForgotPasswordRequest and reports the outcome once BaseTask has processed it. On
 * success a ForgotPassword activity handles the response itself through handleResetResponse.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.sh80.R;
import com.calrenor.activities.ForgotPassword;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.registration.ForgotPasswordRequest;

public class ForgotPasswordTask extends BaseTask<ForgotPasswordRequest, Void, Response> {

    public ForgotPasswordTask(Activity activity) {
        super(activity);
        setTaskName("Forget Password");
    }

    @Override
    protected Response doInBackground(ForgotPasswordRequest... request) {
        return request[0].send();
    }


    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (success) {
            if (activity instanceof ForgotPassword) {
                ((ForgotPassword) activity).handleResetResponse(response);
            } else {
                // Any other host only shows the localized success toast, and the response body is
                // not read.
                Toast.makeText(activity, activity.getString(R.string.FORGOT_PASSWORD_PAGE_SUCCESS_MSG), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
