/*
 * Base class for the remote-authorisation calls. The request given to execute is sent on a
 * background thread, and its response is judged on the main thread. The progress dialog is hidden
 * first; nothing more happens if the activity is finishing. Subclasses supply onResult and may
 * override onError. The default onError passes the response, possibly null, to the activity, which
 * must then be a BaseActivity.
 */
package app.tasks.api;

import android.app.Activity;
import android.os.AsyncTask;

import app.keystore.ProgressHelper;

import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.gosign.sdk.activities.BaseActivity;

/**
 * Sends one remote-authorisation request off the main thread. A 200 or 201 goes to onResult, any
 * other outcome to the screen's onApiError.
 */
abstract class ApiTask extends AsyncTask<Request, Void, Response> {

    protected final Activity activity;

    ApiTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Response doInBackground(Request... requests) {
        // Only the first request is sent, so execute must be given at least one.
        return requests[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        ProgressHelper.getInstance().hideProgress();
        if (activity.isFinishing()) return;
        // A null response counts as an error, as does any status other than 200 or 201.
        if (response != null && (response.getStatusCode() == 200 || response.getStatusCode() == 201))
            onResult(response);
        else
            onError(response);
    }

    protected abstract void onResult(Response response);

    protected void onError(Response response) {
        ((BaseActivity) activity).onApiError(response);
    }
}
