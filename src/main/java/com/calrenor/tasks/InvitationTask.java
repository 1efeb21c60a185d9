/*
 * Loads the user's pending invitations and passes a successful list to the splash, login or
 * registration screen that started the task.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.Login;
import com.calrenor.activities.Registration;
import com.calrenor.activities.Splash;
import com.calrenor.sdk.apis.v3.invitation.Invitations;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationListResponse;

/**
 * Task to handle server call from this class
 *
 */
public class InvitationTask extends BaseTask<Invitations, Void, InvitationListResponse> {

    /**
     * The same object as BaseTask's activity field, held with its plain Activity type for the
     * checks below.
     */
    private final Activity hostActivity;

    public InvitationTask(Activity activity) {
        super(activity);
        hostActivity = activity;
        setTaskName("Invitation");
    }

    @Override
    protected InvitationListResponse doInBackground(Invitations... params) {
        return (InvitationListResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(InvitationListResponse result) {
        super.onPostExecute(result);
        if (success) {
            // Splash and Login form one chain; Registration is tested by a separate if after it. A
            // host of none of these types receives nothing.
            if (hostActivity instanceof Splash) {
                ((Splash) hostActivity).onInvitationsLoaded(result);
            } else if (hostActivity instanceof Login) {
                ((Login) hostActivity).onInvitationsLoaded(result);
            } if (hostActivity instanceof Registration) {
                ((Registration) hostActivity).onInvitationsLoaded(result);
            }
        }
    }

}
