package app.tasks.api;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import com.calrenor.sdk.apis.Response;
import com.calrenor.widgets.CalreNorAppWidget;
import com.gosign.sdk.activities.PendingAuthorizationRequest;

/**
 * Sends the signed approval or decline of one signing request; the widget's pending count is
 * brought up to date after it.
 */
public class ProcessAuthTask extends ApiTask {

    public ProcessAuthTask(Activity activity) {
        super(activity);
    }

    @Override
    protected void onResult(Response response) {
        Intent update = new Intent(activity, CalreNorAppWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(activity)
                .getAppWidgetIds(new ComponentName(activity, CalreNorAppWidget.class)));
        activity.sendBroadcast(update);
        ((PendingAuthorizationRequest) activity).onAuthorizationProcessed();
    }
}
