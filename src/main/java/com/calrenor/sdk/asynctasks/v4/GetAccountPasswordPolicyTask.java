/*
 * Fetches the account password policy in the background and hands the response to an
 * OnPasswordPolicy callback from the caller, not to the activity.
 */
package com.calrenor.sdk.asynctasks.v4;

import android.app.Activity;

import com.calrenor.sdk.apis.v3.account.GetAccountPasswordPolicy;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountPasswordPolicyResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class GetAccountPasswordPolicyTask extends CommonAsyncTask<GetAccountPasswordPolicy, Void, GetAccountPasswordPolicyResponse>  {

    private GetAccountPasswordPolicy request;
    private final OnPasswordPolicy callback;

    /**
     * Called on the UI thread with the policy response, and only when the base class lets
     * processing continue.
     */
    public interface OnPasswordPolicy{
        void onResponse(GetAccountPasswordPolicyResponse response);
    }

    public GetAccountPasswordPolicyTask(Activity activity, OnPasswordPolicy p) {
        super(activity);
        this.callback = p;
        setLogMsg("Get Account Password policy");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected GetAccountPasswordPolicyResponse doInBackground(GetAccountPasswordPolicy... getAccountPasswordPolicies) {
        request = getAccountPasswordPolicies[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(GetAccountPasswordPolicyResponse getAccountPasswordPolicyResponse) {
        super.onPostExecute(getAccountPasswordPolicyResponse);
        // When isProcessWillContinue is false after the base handling, the callback is never
        // called, so a caller must not rely on it to learn about failures.
        if(isProcessWillContinue)
        callback.onResponse(getAccountPasswordPolicyResponse);
    }
}
