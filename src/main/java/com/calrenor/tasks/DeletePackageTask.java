/*
 * Sends one DeletePackage request and, on success, tells the PackageListing activity which package
 * was removed, together with the server Response.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.PackageListing;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.DeletePackage;

public class DeletePackageTask extends BaseTask<DeletePackage, Void, Response> {

    /**
     * Kept from doInBackground so that onPostExecute, which only receives the Response, can still
     * read the deleted package; it stays null until the task has run.
     */
    private DeletePackage deletePackageRequest;

    public DeletePackageTask(Activity activity) {
        super(activity);
        setTaskName("Delete document");
    }

    @Override
    protected Response doInBackground(DeletePackage... params) {
        deletePackageRequest = params[0];
        return deletePackageRequest.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (success) {
            ((PackageListing) activity).onPackageDeleted(deletePackageRequest.getPackage(), response);
        }
    }
}
