/*
 * Passes the outcome of the certificate request to the shared SigningController. Success goes to
 * onCertificateCreated with the typed response, and failure goes to showCertificateError.
 */
package app.tasks.api;

import android.app.Activity;

import app.keystore.SigningController;

import com.calrenor.sdk.apis.Response;
import com.gosign.sdk.apis.ras.responses.CreateCertificateResponse;

/** Registers the device: sends its CSR and receives its certificate. */
public class CreateCertificateTask extends ApiTask {

    public CreateCertificateTask(Activity activity) {
        super(activity);
    }

    @Override
    protected void onResult(Response response) {
        SigningController.getInstance(activity).onCertificateCreated((CreateCertificateResponse) response);
    }

    @Override
    protected void onError(Response response) {
        // A failure without a typed response, such as a null one, reaches the controller as null.
        SigningController.getInstance(activity).showCertificateError(
                response instanceof CreateCertificateResponse ? (CreateCertificateResponse) response : null);
    }
}
