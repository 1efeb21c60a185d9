package app.tasks.api;

import android.app.Activity;

import com.calrenor.sdk.apis.Response;
import com.gosign.sdk.activities.PendingAuthorizationRequest;

/** Sends the signed approval or decline of one signing request. */
public class ProcessAuthTask extends ApiTask {

    public ProcessAuthTask(Activity activity) {
        super(activity);
    }

    @Override
    protected void onResult(Response response) {
        ((PendingAuthorizationRequest) activity).onAuthorizationProcessed();
    }
}
