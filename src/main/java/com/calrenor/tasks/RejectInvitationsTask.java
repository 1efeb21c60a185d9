/*
 * Sends an invitation rejection and, on success, passes the response to the account invitation
 * screen, which must be the host for the unchecked cast. The loader and error dialogs come from
 * BaseTask.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.AccountInvitation;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.invitation.RejectInvitations;

/**
 * Task to handle server call from this class
 *
 */
public class RejectInvitationsTask extends BaseTask<RejectInvitations, Void, Response> {

    public RejectInvitationsTask(Activity activity) {
        super(activity);
        setTaskName("Reject Invitations");
    }

    @Override
    protected Response doInBackground(RejectInvitations... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        if (success) {
            ((AccountInvitation)activity).handleRejectResponse(result);
        }
    }

}
