/*
 * Base for the app's server-call tasks. onPreExecute logs the start and may show a loading dialog,
 * a subclass's doInBackground sends the request, and onPostExecute dismisses the dialog, turns the
 * response status into the success flag and shows error dialogs. Subclasses call
 * super.onPostExecute first and then read success to decide whether to pass the result to their
 * screen. Result must be a Response subtype, because it is cast to one.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sh80.R;
import com.calrenor.activities.AppSettings;
import com.calrenor.activities.BaseActivity;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.util.DialogUtils;

/**
 * Common class for all task
 *
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * The constructor casts to BaseActivity, so passing any other Activity throws
     * ClassCastException.
     */
    protected BaseActivity activity;
    protected boolean showProgress;
    /**
     * Starts true and is overwritten in onPostExecute, so subclasses read it only after calling
     * super.onPostExecute.
     */
    protected boolean success;
    protected boolean showErrorDialog;

    protected ProgressDialog progressDialog;
    /**
     * Used as the prefix of log lines, for example "Profile Call Success". It stays empty until a
     * subclass calls setTaskName.
     */
    private String taskName = "";

    public BaseTask(Activity activity) {
        this.activity = (BaseActivity) activity;
        this.showProgress = true;
        this.success = true;
        this.showErrorDialog = true;
    }

    /**
     * Closing the generic error dialog finishes the host, except for the settings screen, which
     * stays open.
     */
    private void onErrorDialogClosed(DialogInterface dialog, int which) {
        if (!(activity instanceof AppSettings))
            activity.finish();
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setShowErrorDialog(boolean showErrorDialog) {
        this.showErrorDialog = showErrorDialog;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        if (activity != null)
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    // Dismissal is skipped for a finishing or destroyed activity, since its window
                    // may already be gone.
                    if (!activity.isFinishing() && !activity.isDestroyed())
                        progressDialog.dismiss();
                }
            }

        // A null result or a finishing host counts as failure. The generic message is shown only
        // if error dialogs are enabled and the host can still display it.
        if (result == null || activity == null || activity.isFinishing()) {
            success = false;
            if (activity != null && showErrorDialog && !activity.isFinishing()&&!activity.isDestroyed())
                DialogUtils.showErrorDialog(activity, activity.getString(R.string.COMMON_ERROR_MSG), (dialog, which) -> {
                    onErrorDialogClosed(dialog, which);
                });
        } else {
            Response response = (Response) result;

            // 200 and 201 succeed. 401 goes to the activity's unauthorized handler with no dialog
            // here. Any other code fails and shows the server message, if there is one, without
            // the close callback, so the host is not finished.
            switch (response.getStatusCode()) {
                case 200:
                case 201:
                    success = true;
                    break;
                case 401:
                    activity.handleUnauthorized(response);
                    success = false;
                    break;
                default:
                    success = false;
                    if (response.getMessage() != null) {
                        if (!activity.isFinishing() && !activity.isDestroyed() && showErrorDialog) {
                            DialogUtils.showErrorDialog(activity, response.getMessage());
                        }
                    }
                    break;
            }

        }

        // Every call logs exactly one outcome line, chosen by the final value of success.
        if (success)
            com.calrenor.sdk.util.Logger.log(activity, taskName + " Call Success");
        else
            com.calrenor.sdk.util.Logger.log(activity, taskName + " Call Failure");

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        com.calrenor.sdk.util.Logger.log(activity, taskName + " Call Started");

        // showProgress defaults to true, so each task shows the loader unless
        // setShowProgress(false) is called before execute().
        if (activity != null && showProgress && !activity.isFinishing()) {
            progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.COMMON_LOADER_LABEL_LOAD));
        }
    }

}
