/*
 * Sends a profile update and, when it succeeds and the host is the general edit screen, passes the
 * response back. BaseTask handles the loader, status checks and error dialogs.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.EditGeneral;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.UpdateProfile;

/**
 * Task to handle server call from this class
 *
 */
public class UpdateProfileTask extends BaseTask<UpdateProfile, Void, Response> {

    public UpdateProfileTask(Activity activity) {
        super(activity);
        setTaskName("Update Profile");
    }

    @Override
    protected Response doInBackground(UpdateProfile... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        if (success) {
            // Other hosts get no callback after a successful update.
            if (activity instanceof EditGeneral) {
                ((EditGeneral) activity).onProfileUpdated(result);
            }
        }
    }

}
