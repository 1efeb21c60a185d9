/*
 * Sends a CSC token-auth revoke request in the background and only logs the outcome under the tag
 * CSC_TOKEN_AUTH_REVOKE. A 200 or 204 logs success; anything else logs the error description. The
 * activity gets no callback.
 */
package com.calrenor.sdk.asynctasks.csc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.csc.CSCRevokeTokenAuthRequest;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class CSCRevokeTokenAuthTask extends CommonAsyncTask<CSCRevokeTokenAuthRequest, Void, Response> {

    protected ProgressDialog dialog;

    public CSCRevokeTokenAuthTask(Activity _activity) {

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
    protected Response doInBackground(CSCRevokeTokenAuthRequest... cscRevokeTokenAuthRequests) {
        return cscRevokeTokenAuthRequests[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        if (isDialogWillShow)
            dismissDialog(dialog);

        if (response != null) {

            // Accepts both 200 and 204, while CSCRevokeTokenTask accepts only 204. The base class
            // counts 204 as a failure, so its log and this one can disagree.
            if (response.getStatusCode() == 200 || response.getStatusCode() == 204)
                Log.i("CSC_TOKEN_AUTH_REVOKE", "success");
            else
                Log.i("CSC_TOKEN_AUTH_REVOKE", "failure: " + response.getErrorDescription());

        }
    }
}
