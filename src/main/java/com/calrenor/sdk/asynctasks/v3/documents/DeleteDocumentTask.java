/*
 * Deletes a document in the background and passes the result, even a null one, to the activity's
 * onDocumentDeleted. The activity is cast to PackagePreparer on completion, so any other activity
 * type throws ClassCastException there.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;

import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.DeleteDocument;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

public class DeleteDocumentTask extends CommonAsyncTask<DeleteDocument, Void, Response> {

    private final Activity activity;

    public DeleteDocumentTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected Response doInBackground(DeleteDocument... param) {
        return param[0].send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        ((PackagePreparer) activity).onDocumentDeleted(result);
    }

}
