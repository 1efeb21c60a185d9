/*
 * Sends a document reorder request in the background with no dialog and no callback of its own.
 * The result goes only to the inherited CommonAsyncTask post-execute handling, and the log name is
 * formatted from the class name.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;

import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.ChangeDocumentOrder;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

public class ChangeDocumentOrderTask extends CommonAsyncTask<ChangeDocumentOrder, Void, Response> {

    public ChangeDocumentOrderTask(Activity activity) {
        super(activity);
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected Response doInBackground(ChangeDocumentOrder... param) {
        return param[0].send();
    }

}
