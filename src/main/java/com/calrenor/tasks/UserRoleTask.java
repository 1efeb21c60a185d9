/*
 * Loads the user's role during login, storing it in settings and SessionCache and reporting to the
 * login screen. A failure tells Login that its login data could not be loaded.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.Login;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.v3.account.GetUserRole;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.http.SessionCache;

/**
 * Task to handle server call from this class
 *
 */
public class UserRoleTask extends BaseTask<GetUserRole, Void, GetUserRoleResponse> {

    public UserRoleTask(Activity activity) {
        super(activity);
        setTaskName("Get User Role");
    }

    @Override
    protected GetUserRoleResponse doInBackground(GetUserRole... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(GetUserRoleResponse result) {
        super.onPostExecute(result);

        if(success){
            AppSettings2.saveUserRole(result,activity);
            SessionCache.userRole=result;
            // The role is stored even when the host is not Login; only Login gets the callback.
            if (activity instanceof Login) {
                ((Login) activity).onUserRoleLoaded(result);
            }

        } else {
            if (activity instanceof Login) {
                ((Login) activity).onLoginDataFailed();
            }
        }

    }

}
