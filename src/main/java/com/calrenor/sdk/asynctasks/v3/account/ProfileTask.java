/*
 * Fetches the user profile and, on a 200 response, caches it in SessionCache, saves it to settings
 * and stores its email under the user_name key. No dialog is shown and no caller is notified. A
 * null or non-200 result changes nothing here.
 */
package com.calrenor.sdk.asynctasks.v3.account;

import android.app.Activity;

import com.calrenor.sdk.apis.v3.account.Profile;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.SessionCache;
import com.calrenor.sdk.util.SdkUtils;

public class ProfileTask extends CommonAsyncTask<Profile, Void, ProfileResponse> {

    private final Activity activity;

    public ProfileTask(Activity activity){
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected ProfileResponse doInBackground(Profile... profile) {
        // The cast narrows the result of send; a response of another type would throw
        // ClassCastException on the background thread.
        return (ProfileResponse) profile[0].send();
    }

    @Override
    protected void onPostExecute(ProfileResponse result) {
        super.onPostExecute(result);
        if(result != null && result.getStatusCode() == 200) {
            SessionCache.profile = result;
            AppSettings2.saveUserProfile(result, activity);
            AppSettings2.saveString("user_name", result.getGeneral().getUserEmail());
        }
    }

}
