/*
 * Fetches the user profile, stores it in settings and SessionCache, then hands it to the
 * dashboard, profile or delegate signing screen that started the call. A failed call from the
 * login screen reports that login data could not be loaded.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.DashBoard;
import com.calrenor.activities.DelegateSigning;
import com.calrenor.activities.Login;
import com.calrenor.activities.UserProfile;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.v3.account.Profile;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.http.SessionCache;

/**
 * Task to handle server call from this class
 *
 */
public class ProfileTask extends BaseTask<Profile, Void, ProfileResponse> {

    public ProfileTask(Activity activity) {
        super(activity);
        setTaskName("Profile");
    }

    @Override
    protected ProfileResponse doInBackground(Profile... params) {
        return (ProfileResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(ProfileResponse result) {
        super.onPostExecute(result);

        if (success) {
            // Saving and caching happen for every successful call, whatever the host.
            AppSettings2.saveUserProfile(result, activity);
            SessionCache.profile = result;
            // Only the first matching screen type is notified. Other hosts, including Login on
            // success, receive nothing beyond the stored copies.
            if (activity instanceof DashBoard) {
                ((DashBoard) activity).applyProfile(result);
            } else if (activity instanceof UserProfile) {
                ((UserProfile) activity).setProfile(result);
            } else if (activity instanceof DelegateSigning) {
                ((DelegateSigning) activity).onProfileLoaded(result);
            }
        } else {
            // On other screens a failure relies on BaseTask's error dialog alone.
            if (activity instanceof Login) {
                ((Login) activity).onLoginDataFailed();
            }
        }

    }

}
