package app.keystore;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.apis.Response;
import com.gosign.sdk.apis.ras.responses.CreateCertificateResponse;
import com.sh80.R;

/**
 * The progress shown while a remote-authorisation call runs, the token refresh that precedes the
 * calls, and the screen's handler of the device registration's outcome.
 */
public class ProgressHelper {

    public interface ProgressListener {
        void onError(Response response);

        void onSuccess(Response response);
    }

    /** Told when the user has dismissed the outcome of a device registration. */
    public interface CertificateHandler {
        void handleError(Activity activity, CreateCertificateResponse response);

        void handleSuccess(Activity activity);
    }

    private static ProgressHelper instance;
    private ProgressDialog dialog;
    private CertificateHandler certificateHandler;

    public static ProgressHelper getInstance() {
        if (instance == null)
            instance = new ProgressHelper();
        return instance;
    }

    public static int getDialogIcon() {
        return R.drawable.sdk_circle_tick;
    }

    /** One progress at a time; step names the call it waits for. */
    public void showProgress(Activity activity, String step) {
        hideProgress();
        if (activity.isFinishing()) return;
        dialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading));
    }

    public void hideProgress() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }

    /** A new access token from the refresh token; the listener hears the outcome. */
    public void refreshToken(final ProgressListener listener, Activity activity) {
        AuthManager.getInstance().setAuthListener(new AuthManager.AuthListener() {
            @Override
            public void onSuccess(Response response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(Response response) {
                listener.onError(response);
            }
        }, activity);
        AuthManager.getInstance().requestToken(activity, "refresh_token");
    }

    public CertificateHandler getCertificateHandler() {
        return certificateHandler;
    }

    public void setCertificateHandler(CertificateHandler certificateHandler) {
        this.certificateHandler = certificateHandler;
    }
}
