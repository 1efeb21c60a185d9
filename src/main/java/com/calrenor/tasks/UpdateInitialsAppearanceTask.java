/*
 * Saves the initials appearance with one UpdateInitialsAppearance request and, on success, calls
 * onSettingsSaved on a SignatureAppearance host. This is the same callback the signature design
 * update uses; hosts of other types get no callback.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.SignatureAppearance;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.settings.UpdateInitialsAppearance;

public class UpdateInitialsAppearanceTask extends BaseTask<UpdateInitialsAppearance, Void, Response> {

    public UpdateInitialsAppearanceTask(Activity activity) {
        super(activity);
        setTaskName("Update Initials Appearance");
    }

    @Override
    protected Response doInBackground(UpdateInitialsAppearance... requests) {
        return requests[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (success) {
            if (activity instanceof SignatureAppearance) {
                ((SignatureAppearance) activity).onSettingsSaved(response);
            }
        }
    }
}
