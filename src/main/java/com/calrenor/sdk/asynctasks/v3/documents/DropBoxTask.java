/*
 * Lists a Dropbox folder for the path given to execute, using the client passed to the
 * constructor, behind a loading dialog. The listing goes to the DropBox activity's
 * onFolderListLoaded when the inherited isProcessWillContinue flag allows it. A DbxException
 * instead clears the shared client and the stored token and user id, turns off the response
 * dialog, tells the activity the session is invalid and returns null.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.calrenor.sdk.activities.DropBox;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.dropbox.DropboxClientHolder;
import com.calrenor.sdk.util.SdkUtils;

public class DropBoxTask extends CommonAsyncTask<String, Void, ListFolderResult> {

    private final Activity activity;
    private ProgressDialog dialog;
    private final DbxClientV2 dbxClient;

    public DropBoxTask(Activity activity, DbxClientV2 dbxClient) {
        super(activity);
        this.activity = activity;
        this.dbxClient = dbxClient;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.loading));
    }

    @Override
    protected ListFolderResult doInBackground(String... path) {
        try {
            // Only path[0] is used; any further arguments are ignored.
            return dbxClient.files().listFolder(path[0]);
        } catch (DbxException e) {
            // Drop the client and the stored Dropbox credentials
            DropboxClientHolder.reset();
            SharedPreferences prefs = activity.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Putting null for a key removes it from SharedPreferences, so later reads find no
            // stored session.
            editor.putString("dropbox_access-token", null);
            editor.putString("dropbox_user-id", null);
            editor.apply();
            // Set before returning null, so it is already false when the base onPostExecute runs.
            isResponseDialogWillShow = false;
            ((DropBox) activity).onDropboxSessionInvalid();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ListFolderResult result) {
        super.onPostExecute(result);

        dismissDialog(dialog);

        if(isProcessWillContinue)
            ((DropBox)activity).onFolderListLoaded(result);
    }

}
