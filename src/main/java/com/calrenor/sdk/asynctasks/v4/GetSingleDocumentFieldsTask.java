/*
 * Loads the fields of one document and feeds them into the viewer in three ordered steps: defaults
 * are applied, fields are spread across pages, then they are assigned to the page views. Each step
 * uses the document kept from the request. A PendingViewer is then told that the fields loaded,
 * and its options menu is rebuilt.
 */
package com.calrenor.sdk.asynctasks.v4;

import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.v3.fields.GetDocumentFields;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

/**
 * The type Get single document fields task.
 */
public class GetSingleDocumentFieldsTask extends CommonAsyncTask<GetDocumentFields, Void, GetDocumentFieldsResponse> {

    private final BaseDocumentViewer activity;
    /**
     * Kept from doInBackground because onPostExecute needs its document.
     */
    private GetDocumentFields documentFieldsRequest;

    public GetSingleDocumentFieldsTask(BaseDocumentViewer activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected GetDocumentFieldsResponse doInBackground(GetDocumentFields... params) {
        documentFieldsRequest = params[0];
        return (GetDocumentFieldsResponse) documentFieldsRequest.send();
    }

    @Override
    protected void onPostExecute(GetDocumentFieldsResponse response) {
        super.onPostExecute(response);
        // An unsuccessful response stops here and leaves the viewer's fields unchanged.
        if (!SdkUtils.isSuccessResponse(response, activity))
            return;
        // The returned response replaces the original one, so the later steps see the applied
        // defaults.
        response = activity.applyFieldDefaults(response);
        activity.distributeFieldsToPages(documentFieldsRequest.getDocument(), response);
        activity.assignPageFields(documentFieldsRequest.getDocument(), response);
        if (activity instanceof PendingViewer) {
            ((PendingViewer) activity).onDocumentFieldsLoaded();
            ((PendingViewer) activity).invalidateOptionsMenu();
        }
    }
}
