/*
 * Saves the signature appearance with one UpdateSignatureAppearance request and routes a
 * successful Response by host type, so one task serves two screens.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.EditGeneral;
import com.calrenor.activities.SignatureAppearance;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.settings.UpdateSignatureAppearance;

public class UpdateSignatureAppearanceTask extends BaseTask<UpdateSignatureAppearance, Void, Response> {

    public UpdateSignatureAppearanceTask(Activity activity) {
        super(activity);
        setTaskName("Update Signature Appearance");
    }

    @Override
    protected Response doInBackground(UpdateSignatureAppearance... requests) {
        return requests[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (success) {
            // EditGeneral is checked first and treats the save as a profile update through
            // onProfileUpdated. SignatureAppearance gets onSettingsSaved, and any other host gets
            // nothing.
            if (activity instanceof EditGeneral) {
                ((EditGeneral) activity).onProfileUpdated(response);
            } else if (activity instanceof SignatureAppearance) {
                ((SignatureAppearance) activity).onSettingsSaved(response);
            }
        }
    }
}
