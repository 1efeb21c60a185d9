/*
 * Fetches document statistics with one DocumentStatistics request and delivers the result to the
 * screen that launched it. On success a DashBoard both refreshes its view and persists the
 * response through SessionPreferences. Any other host is cast to PackageListing and only gets
 * onStatisticsLoaded.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.SessionPreferences;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.PackageListing;
import com.calrenor.sdk.apis.v2.DocumentStatistics;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;

public class DocumentStatisticsTask extends BaseTask<DocumentStatistics, Void, DocumentStatisticsResponse> {

    public DocumentStatisticsTask(Activity activity) {
        super(activity);
        setTaskName("Document Statistics");
    }

    @Override
    protected DocumentStatisticsResponse doInBackground(DocumentStatistics... requests) {
        // send() must return a DocumentStatisticsResponse here, otherwise the cast throws
        // ClassCastException.
        return (DocumentStatisticsResponse) requests[0].send();
    }

    @Override
    protected void onPostExecute(DocumentStatisticsResponse response) {
        super.onPostExecute(response);
        if (success) {
            if (activity instanceof DashBoard) {
                ((DashBoard) activity).updateDocumentStatistics(response);
                SessionPreferences.saveDocumentStatistics(response, activity);
            } else {
                ((PackageListing) activity).onStatisticsLoaded(response);
            }
        }
    }
}
