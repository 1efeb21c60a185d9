/*
 * Sends a token-revoke request in the background and only logs the outcome under the tag
 * SH_TOKEN_REVOKE: "success" for HTTP 200, otherwise "failure" with the server's error
 * description. No activity callback is made, so the caller is not told the result, and a null
 * response logs nothing.
 */
package com.calrenor.sdk.asynctasks.csc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.csc.SHRevokeTokenRequest;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;

public class SHRevokeTokenTask extends CommonAsyncTask<SHRevokeTokenRequest, Void, Response> {
    // region Fields
    private ProgressDialog dialog;
    // endregion

    public SHRevokeTokenTask(Activity activity) {
        super(activity);
        finishOnNullResponse = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isDialogWillShow) {
            dialog = ProgressDialog.show(activity, "",
                    activity.getString(StringIds.loading));
        }
    }

    @Override
    protected Response doInBackground(SHRevokeTokenRequest... params) {
        SHRevokeTokenRequest request = params[0];
        // The result is returned as the base Response type, so no cast is needed here.
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (isDialogWillShow) {
            dismissDialog(dialog);
        }
        if (response != null) {
            if (response.getStatusCode() == 200) {
                Log.i("SH_TOKEN_REVOKE", "success");
            } else {
                Log.i("SH_TOKEN_REVOKE", "failure: " + response.getErrorDescription());
            }
        }
    }
}
