/*
 * Uploads a profile image with one UpdateProfileImage request and, on success, passes the Response
 * to the host through onProfileUpdated. The host must be an EditGeneral because the cast is
 * unchecked.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.EditGeneral;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.UpdateProfileImage;

public class UpdateProfileImageTask extends BaseTask<UpdateProfileImage, Void, Response> {

    public UpdateProfileImageTask(Activity activity) {
        super(activity);
        setTaskName("Update Profile Image");
    }

    @Override
    protected Response doInBackground(UpdateProfileImage... requests) {
        return requests[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (success) {
            ((EditGeneral) activity).onProfileUpdated(response);
        }
    }
}
