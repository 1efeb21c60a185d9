/*
 * Sends a profile update behind a loading dialog. When the inherited isProcessWillContinue flag is
 * set after the response, it copies the new mobile number into the locally stored profile. The
 * request is kept in a field during doInBackground so that onPostExecute can read the number from
 * it. AsyncTask makes that write visible before onPostExecute runs.
 */
package com.calrenor.sdk.asynctasks.v3.account;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.UpdateProfile;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.util.SdkUtils;

public class UpdateProfileTask extends CommonAsyncTask<UpdateProfile, Void, Response> {

    private final Activity activity;
    private ProgressDialog dialog;
    private UpdateProfile request;

    public UpdateProfileTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.loading));
    }

    @Override
    protected Response doInBackground(UpdateProfile... request) {
        // Saved because onPostExecute receives only the Response and still needs the request's
        // mobile number.
        this.request = request[0];
        return request[0].send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        dismissDialog(dialog);
        if(isProcessWillContinue) {
            //Update the locally stored profile with the new mobile number
            ProfileResponse profile = AppSettings2.getUserProfile(activity);
            // Only the mobile number changes; every other field of the stored profile is written
            // back as it was read.
            profile.getGeneral().setMobileNumber(request.getMobile());
            AppSettings2.saveUserProfile(profile, activity);
        }
    }

}
