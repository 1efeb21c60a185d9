/*
 * Sends a token revoke request. With no onPostExecute override, BaseTask alone handles the result,
 * showing the loader and error dialogs unless they are switched off.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.RevokeToken;

/**
 * Task to handle server call from this class
 *
 */
public class RevokeTokenTask extends BaseTask<RevokeToken, Void, Response> {

    public RevokeTokenTask(Activity activity) {
        super(activity);
        setTaskName("Revoke Token");
    }

    @Override
    protected Response doInBackground(RevokeToken... params) {
        return params[0].send();
    }



}
