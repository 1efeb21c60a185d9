/*
 * Base class for background request tasks tied to an Activity: a subclass sends its request in
 * doInBackground, and onPostExecute passes the result to myPostExecute. myPostExecute sets
 * isProcessWillContinue from the response's status code, shows error dialogs and logs success or
 * failure under logMsg. Subclasses call super.onPostExecute before reading isProcessWillContinue,
 * so that call must come first. The dialog flags are fields that subclass constructors or callers
 * set before execute; onPreExecute logs the start of the call.
 */
package com.calrenor.sdk.asynctasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.Logger;

public abstract class CommonAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SuppressLint("StaticFieldLeak")
    protected Activity activity;
    /**
     * Set on each completed run by myPostExecute: true for status 200 or 201 or for any non-null
     * result that is not a Response, false otherwise. It is only meaningful after
     * super.onPostExecute has run.
     */
    protected boolean isProcessWillContinue;
    /**
     * Read by subclasses to decide whether to show, and later dismiss, their own progress dialog;
     * defaults to true.
     */
    protected boolean isDialogWillShow = true;
    /**
     * When false, myPostExecute shows none of its error dialogs: not for other statuses, not for
     * 504 and not for a null result.
     */
    protected boolean isResponseDialogWillShow;
    protected boolean showAlertOn403 = true;
    /**
     * Decides whether pressing the generic-error dialog's button after a null result also finishes
     * the activity; the CSC subclasses set it to false.
     */
    protected boolean finishOnNullResponse = true;
    /**
     * Prefix for the "Call Started", "Call Success" and "Call Failure" log lines; it stays empty
     * until setLogMsg is called.
     */
    private String logMsg = "";

    protected CommonAsyncTask(Activity _activity) {
        activity = _activity;
        isResponseDialogWillShow = true;
    }

    /**
     * A null result, or an activity that is finishing or destroyed, counts as failure, and the
     * generic error is shown only if the activity is still alive. For a Response, 200 and 201
     * continue, and 401 goes to handleUnauthorized when the activity is an AuthenticatedActivity,
     * with no dialog here. 504 shows the timeout text, and any other code shows the response's
     * message if it has one. For example, a 403 whose message is "x" falls to default: dialog "x",
     * isProcessWillContinue false.
     */
    private void myPostExecute(Result result, DialogInterface.OnClickListener listener) {

        if (result != null && !activity.isFinishing() && !activity.isDestroyed()) {

            if (result instanceof Response) {

                Response response = (Response) result;

                switch (response.getStatusCode()) {

                    default:
                        isProcessWillContinue = false;
                        if (response.getMessage() != null && isResponseDialogWillShow) {
                            if (listener != null) {
                                DialogUtils.showErrorDialog(activity, response.getMessage(), listener);
                            } else {
                                DialogUtils.showErrorDialog(activity, response.getMessage());
                            }
                        }
                        break;
                    case 504:
                        isProcessWillContinue = false;
                        if (isResponseDialogWillShow) {
                            DialogUtils.showErrorDialog(activity, activity.getString(StringIds.TIMEOUT_ERROR));
                        }
                        break;
                    case 200:
                    case 201:
                        isProcessWillContinue = true;
                        break;

                    case 401:
                        isProcessWillContinue = false;
                        if (activity instanceof AuthenticatedActivity)
                            ((AuthenticatedActivity) activity).handleUnauthorized(response);
                        break;
                }

            } else {
                // Results that are not a Response carry no status code, so any non-null one counts
                // as success.
                isProcessWillContinue = true;
            }


        } else {
            isProcessWillContinue = false;
            if (activity != null && isResponseDialogWillShow && !activity.isFinishing() && !activity.isDestroyed()) {
                // The activity is finished only when the user presses the button, and only if
                // finishOnNullResponse is set.
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.GENERIC_ERROR), (dialog, which) -> {
                    if (finishOnNullResponse)
                        activity.finish();
                });
            }
        }

        // Runs for every path, including a destroyed activity, so each call logs exactly one
        // outcome.
        if (isProcessWillContinue) {

            Logger.log(activity, logMsg + " Call Success");

        } else {

            Logger.log(activity, logMsg + " Call Failure");
        }

    }

    /**
     * Dismisses a task's own progress dialog while it shows, unless the activity is destroyed and
     * its window may already be gone.
     */
    protected void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed())
            dialog.dismiss();
    }

    public String getLogMsg() {
        return logMsg;
    }

    public boolean isDialogWillShow() {
        return isDialogWillShow;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // The null listener leaves the default-branch error dialog without a click handler.
        myPostExecute(result, null);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.log(activity, logMsg + " Call Started");
    }

    public void setDialogWillShow(boolean isDialogWillShow) {
        this.isDialogWillShow = isDialogWillShow;
    }

    public void setLogMsg(String logMsg) {
        this.logMsg = logMsg;
    }

    /**
     * An overload, not an override: AsyncTask never calls it, so a subclass must call it itself to
     * attach a listener to the default-branch error dialog.
     */
    protected void onPostExecute(Result result, DialogInterface.OnClickListener listener) {
        super.onPostExecute(result);
        myPostExecute(result, listener);
    }

    /**
     * The base version returns null, which myPostExecute treats as failure; subclasses override it
     * to send their request.
     */
    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }
}
