/*
 * Loads account details as one step of login. On success it persists them and caches them in
 * SessionCache before reporting to the login screen.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.Login;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.v3.account.GetAccountDetail;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.http.SessionCache;

/**
 * Task to handle server call from this class
 *
 */
public class AccountDetailTask extends BaseTask<GetAccountDetail, Void, GetAccountDetailResponse> {

    public AccountDetailTask(Activity activity) {
        super(activity);
        setTaskName("Get Account Details");
    }

    @Override
    protected GetAccountDetailResponse doInBackground(GetAccountDetail... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(GetAccountDetailResponse result) {
        super.onPostExecute(result);

        // On success the host is cast to Login without a type check, so a successful call must
        // come from a Login screen or a ClassCastException follows.
        if(success){
            AppSettings2.saveAccountDetails(result,activity);
            SessionCache.accountDetail=result;
            ((Login)activity).onAccountDetailLoaded(result);
        } else {
            // A failed call only reaches Login as a login-data failure; other hosts rely on
            // BaseTask's error dialog.
            if (activity instanceof Login) {
                ((Login) activity).onLoginDataFailed();
            }
        }

    }

}
