/*
 * Starts background requests for the signed-in user's role and account details: each static method
 * builds a request object and hands it to its matching task, with the task's progress display
 * turned off.
 */
package com.calrenor.navigation;

import android.app.Activity;
import android.os.AsyncTask;

import com.calrenor.sdk.apis.v3.account.GetAccountDetail;
import com.calrenor.sdk.apis.v3.account.GetUserRole;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.tasks.AccountDetailTask;
import com.calrenor.tasks.UserRoleTask;

public class AccountFetcher extends AccountHelper {

    public static void loadUserRole(Activity activity) {
        final GetUserRole userRole = new GetUserRole();
        UserRoleTask userRoleTask = new UserRoleTask(activity);
        userRoleTask.setShowProgress(false);
        // Using THREAD_POOL_EXECUTOR lets both requests run at once instead of queuing on
        // AsyncTask's default serial executor.
        userRoleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userRole);
    }

    public static void fetchAccountDetail(Activity activity) {
        final GetAccountDetail accountDetail = new GetAccountDetail();
        AccountDetailTask accountDetailTask = new AccountDetailTask(activity);
        accountDetailTask.setShowProgress(false);
        accountDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accountDetail);
    }
}
