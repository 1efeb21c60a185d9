/*
 * Sends a CSC token revoke request in the background and only logs the outcome under the tag
 * CSC_TOKEN_REVOKE. Only a 204 logs success; every other status logs the error description. The
 * activity gets no callback.
 */
package com.calrenor.sdk.asynctasks.csc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.csc.CSCRevokeTokenRequest;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class CSCRevokeTokenTask extends CommonAsyncTask<CSCRevokeTokenRequest, Void, Response> {

    protected ProgressDialog dialog;

    public CSCRevokeTokenTask(Activity _activity) {

        super(_activity);
        // A null result shows the generic error without finishing the activity.
        finishOnNullResponse = false;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isDialogWillShow)
            dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.PLEASE_WAIT));
    }

    @Override
    protected Response doInBackground(CSCRevokeTokenRequest... cscRevokeTokenRequests) {
        return cscRevokeTokenRequests[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        if (isDialogWillShow)
            dismissDialog(dialog);

        if (response != null) {

            // Only 204 counts as success here, so a 200 is logged as a failure. The base class
            // does the opposite, counting 200 as success and sending 204 to its default branch.
            if (response.getStatusCode() == 204)
                Log.i("CSC_TOKEN_REVOKE", "success");
            else
                Log.i("CSC_TOKEN_REVOKE", "failure: " + response.getErrorDescription());

        }
    }
}
