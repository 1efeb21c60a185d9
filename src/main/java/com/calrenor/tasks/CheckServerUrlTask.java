/*
 * Sends a single CheckServerUrl request in doInBackground. If the inherited success flag holds
 * after BaseTask has processed the result, the Response goes to the AppSettings host through
 * onServerUrlChecked.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.AppSettings;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.global.CheckServerUrl;

public class CheckServerUrlTask extends BaseTask<CheckServerUrl, Void, Response> {

    public CheckServerUrlTask(Activity activity) {
        super(activity);
        setTaskName("Check Server Url");
    }

    @Override
    protected Response doInBackground(CheckServerUrl... requests) {
        return requests[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (success) {
            ((AppSettings) activity).onServerUrlChecked(response);
        }
    }
}
