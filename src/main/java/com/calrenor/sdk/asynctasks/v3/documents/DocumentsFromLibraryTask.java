/*
 * Loads the library document list for a fragment and passes the result, even a null one, to its
 * onDocumentsLoaded. The base task gets the fragment's host activity, while the callback goes to
 * the fragment itself, which must be a LibraryDocumentsFragment.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import androidx.fragment.app.Fragment;

import com.calrenor.sdk.apis.v3.documents.DocumentsFromLibrary;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentsFromLibraryResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.fragments.LibraryDocumentsFragment;
import com.calrenor.sdk.util.SdkUtils;

public class DocumentsFromLibraryTask extends CommonAsyncTask<DocumentsFromLibrary, Void, DocumentsFromLibraryResponse> {

    private final Fragment activity;

    public DocumentsFromLibraryTask(Fragment activity) {
        // getActivity() returns null for a fragment that is not attached, so build the task while
        // the fragment is attached.
        super(activity.getActivity());
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected DocumentsFromLibraryResponse doInBackground(DocumentsFromLibrary... param) {
        return (DocumentsFromLibraryResponse) param[0].send();
    }

    @Override
    protected void onPostExecute(DocumentsFromLibraryResponse result) {
        super.onPostExecute(result);
        ((LibraryDocumentsFragment) activity).onDocumentsLoaded(result);
    }

}
