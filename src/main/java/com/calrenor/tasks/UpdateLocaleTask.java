/*
 * Sends one UpdateLocale request and, on success, reports back to the screen that started it. A
 * Locale activity receives the response together with the refreshOnSuccess flag chosen by the
 * caller. Any other host shows a success toast and must be a DashBoard, which is then told to go
 * idle.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.sh80.R;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.Locale;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.UpdateLocale;

public class UpdateLocaleTask extends BaseTask<UpdateLocale, Void, Response> {

    private final boolean refreshOnSuccess;

    public UpdateLocaleTask(Activity activity,boolean refreshOnSucess) {
        super(activity);
        refreshOnSuccess=refreshOnSucess;
        setTaskName("Update Locale");
    }

    @Override
    protected Response doInBackground(UpdateLocale... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (success) {
            if (activity instanceof Locale) {
                ((Locale) activity).onLocaleUpdated(response,refreshOnSuccess);
            } else {
                activity.showToastText(activity.getString(R.string.UPDATE_GEOLOCATION_SUCCESS_MSG));
                ((DashBoard)activity).onDashboardIdle();
            }
        }
    }
}
