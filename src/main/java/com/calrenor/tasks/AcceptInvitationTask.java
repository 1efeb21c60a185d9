/*
 * Sends an invitation acceptance and, once BaseTask has judged the status code, replaces the
 * current screen with the dashboard.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.content.Intent;

import com.calrenor.activities.DashBoard;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.invitation.AcceptInvitation;

/**
 * Task to handle server call from this class
 *
 */
public class AcceptInvitationTask extends BaseTask<AcceptInvitation, Void, Response> {

    public AcceptInvitationTask(Activity activity) {
        super(activity);
        setTaskName("Accept Invitation");
    }

    @Override
    protected Response doInBackground(AcceptInvitation... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        if (success) {
            // Finishing before starting the dashboard takes the current screen off the back stack,
            // so Back does not return to it. On failure the screen stays open, and BaseTask has
            // already shown any error dialog.
            activity.finish();
            Intent i = new Intent(activity, DashBoard.class);
            activity.startActivity(i);
        }
    }

}
