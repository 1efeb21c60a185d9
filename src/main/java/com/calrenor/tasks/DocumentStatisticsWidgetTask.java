/*
 * Fetches document statistics and writes the pending-document count into a home screen widget. It
 * extends AsyncTask directly, with no activity, dialog or status check. The widget id, manager and
 * views given to the constructor are kept and used in onPostExecute to push the text.
 */
package com.calrenor.tasks;

import android.appwidget.AppWidgetManager;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.sh80.R;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.DocumentStatistics;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;

/**
 * Task to handle server call from this class
 *
 */
public class DocumentStatisticsWidgetTask extends AsyncTask<DocumentStatistics, Void, Response> {

    private final int appWidgetId;
    private final AppWidgetManager appWidgetManager;
    private final RemoteViews remoteViews;

    public DocumentStatisticsWidgetTask(int appWidgetId, AppWidgetManager appWidgetManager, RemoteViews remoteViews) {
        super();
        this.appWidgetId = appWidgetId;
        this.appWidgetManager = appWidgetManager;
        this.remoteViews = remoteViews;
    }

    @Override
    protected Response doInBackground(DocumentStatistics... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);

        // Any result that is not a DocumentStatisticsResponse, including null, shows "0". The
        // status code is not consulted.
        if (result instanceof DocumentStatisticsResponse) {
            DocumentStatisticsResponse docsStatsRes = (DocumentStatisticsResponse) result;
            // Counts above 999 are capped at "999", which keeps the text to at most three digits:
            // 1234 gives "999", 42 gives "42".
            String total = "" + (docsStatsRes.getPending() > 999 ? "999" : docsStatsRes.getPending());
            remoteViews.setTextViewText(R.id.tv_pending_count, "" + total);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } else {
            remoteViews.setTextViewText(R.id.tv_pending_count, "0");
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

    }
}
