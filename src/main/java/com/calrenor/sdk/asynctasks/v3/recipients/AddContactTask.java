/*
 * Sends one AddContact request off the main thread and acts on the hosting activity when the
 * status is 201. onPreExecute shows a modal progress dialog, and doInBackground sends only the
 * first request passed to execute. onPostExecute dismisses the dialog before any check, so the
 * dialog closes whatever the outcome.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.ContactList;
import com.calrenor.sdk.activities.RecipientEditor;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.AddContact;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.SdkUtils;

public class AddContactTask extends CommonAsyncTask<AddContact, Void, Response> {
    private final Activity activity;
    private ProgressDialog dialog;

    
    public AddContactTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is kept in a field so onPostExecute can dismiss this same instance.
        dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.progressMessage));
    }

    @Override
    protected Response doInBackground(AddContact... requests) {
        return requests[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        dismissDialog(dialog);
        // A null response ends the task here, with the dialog already dismissed.
        if (response == null) return;

        if (response.getStatusCode() == 201) {
            // On 201 a ContactList reloads its list in place, while a RecipientEditor closes. Any
            // other host gets no follow-up.
            if (activity instanceof ContactList) {
                ((ContactList) activity).reloadContacts();
            } else if (activity instanceof RecipientEditor) {
                activity.finish();
            }
        }
    }


}
