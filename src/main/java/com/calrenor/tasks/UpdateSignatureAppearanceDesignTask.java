/*
 * Saves the signature appearance design with one request and, on success, calls onSettingsSaved on
 * a SignatureAppearance host, the same callback the initials update uses. Other hosts receive no
 * callback, and nothing here runs on failure.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.SignatureAppearance;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.settings.UpdateSignatureAppearanceDesign;

public class UpdateSignatureAppearanceDesignTask extends BaseTask<UpdateSignatureAppearanceDesign, Void, Response> {

    public UpdateSignatureAppearanceDesignTask(Activity activity) {
        super(activity);
        setTaskName("Update Signature Appearance Design");
    }

    @Override
    protected Response doInBackground(UpdateSignatureAppearanceDesign... requests) {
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
