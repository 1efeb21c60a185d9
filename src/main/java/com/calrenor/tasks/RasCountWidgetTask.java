/*
 * Updates a home-screen widget's count text from a background request, using a plain AsyncTask
 * with no activity. The caller supplies the widget id, its AppWidgetManager and the RemoteViews to
 * edit. onPostExecute writes "1" into tv_count_ras when the response is a
 * GetAuthorizedSigningResponse with a transaction id, and "0" in every other case, then pushes the
 * views to the widget.
 */
package com.calrenor.tasks;

import android.appwidget.AppWidgetManager;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.gosign.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.sh80.R;

public class RasCountWidgetTask extends AsyncTask<Request, Void, Response> {
    private final int appWidgetId;
    private final AppWidgetManager widgetManager;
    private final RemoteViews views;

    public RasCountWidgetTask(int appWidgetId, AppWidgetManager widgetManager, RemoteViews rv) {
        this.appWidgetId = appWidgetId;
        this.widgetManager = widgetManager;
        views = rv;
    }

    @Override
    protected Response doInBackground(Request... requests) {
        return requests[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (response instanceof GetAuthorizedSigningResponse) {
            if (((GetAuthorizedSigningResponse) response).getTransactionID() != null) {
                views.setTextViewText(R.id.tv_count_ras, "1");
                widgetManager.updateAppWidget(appWidgetId, views);
            } else {
                views.setTextViewText(R.id.tv_count_ras, "0");
                widgetManager.updateAppWidget(appWidgetId, views);
            }
        } else {
            // A null response or any other Response type also ends up as 0, and every branch calls
            // updateAppWidget, so the widget is always refreshed.
            views.setTextViewText(R.id.tv_count_ras, "" + 0);
            widgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
