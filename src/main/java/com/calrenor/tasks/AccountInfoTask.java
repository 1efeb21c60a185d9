/*
 * Fetches account info for the service plan screen, relying on BaseTask for the loader, error
 * dialogs and the success flag.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.ServicePlan;
import com.calrenor.sdk.apis.v2.AccountInfo;
import com.calrenor.sdk.apis.v2.responses.AccountInfoResponse;

/**
 * Task to handle server call from this class
 *
 */
public class AccountInfoTask extends BaseTask<AccountInfo, Void, AccountInfoResponse> {

    public AccountInfoTask(Activity activity) {
        super(activity);
        setTaskName("Account Info");
    }

    @Override
    protected AccountInfoResponse doInBackground(AccountInfo... params) {
        return (AccountInfoResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(AccountInfoResponse result) {
        super.onPostExecute(result);
        // The host is cast to ServicePlan unchecked, so the task must be created from that screen.
        // Nothing is delivered on failure.
        if (success) {
            ((ServicePlan) activity).onAccountInfoLoaded(result);
        }
    }

}
