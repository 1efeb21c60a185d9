package app.tasks.api;

import android.app.Activity;

import com.calrenor.sdk.apis.Response;
import com.gosign.sdk.activities.PendingAuthorizationRequest;
import com.gosign.sdk.apis.ras.responses.GetAuthorizedSigningResponse;

/** Loads the signing requests that wait for this device and shows them. */
public class GetSigningRequestTask extends ApiTask {

    public GetSigningRequestTask(Activity activity) {
        super(activity);
    }

    @Override
    protected void onResult(Response response) {
        ((PendingAuthorizationRequest) activity).showSigningRequests((GetAuthorizedSigningResponse) response);
    }
}
