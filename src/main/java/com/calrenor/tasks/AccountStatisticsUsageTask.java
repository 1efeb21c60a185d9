/*
 * Fetches account usage statistics for the service plan screen. BaseTask shows the loader, judges
 * the status code and reports errors, and this class only forwards a successful result.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.ServicePlan;
import com.calrenor.sdk.apis.v2.AccountStatisticsUsage;
import com.calrenor.sdk.apis.v2.responses.AccountStatisticsUsageResponse;

/**
 * Task to handle server call from this class
 *
 */
public class AccountStatisticsUsageTask extends BaseTask<AccountStatisticsUsage, Void, AccountStatisticsUsageResponse> {

    public AccountStatisticsUsageTask(Activity activity) {
        super(activity);
        setTaskName("Account statistics usage");
    }

    @Override
    protected AccountStatisticsUsageResponse doInBackground(AccountStatisticsUsage... params) {
        return (AccountStatisticsUsageResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(AccountStatisticsUsageResponse result) {
        super.onPostExecute(result);
        // Only successful responses reach the screen, and the unchecked cast means the host must
        // be a ServicePlan.
        if (success) {
            ((ServicePlan) activity).onStatisticsUsageLoaded(result);
        }
    }

}
