package app.keystore;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.AppState;

import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.http.HttpRequester;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Tokens of the remote-authorisation server for the RAS user: the client credentials of the
 * account (client id and secret) name the user the first time, the refresh token renews them.
 * The outcome goes to the listener set last, on the main thread.
 */
public class AuthManager {

    public interface AuthListener {
        void onSuccess(Response response);

        void onFailure(Response response);
    }

    private static AuthManager instance;
    private AuthListener listener;
    private Activity progressOwner;

    public static AuthManager getInstance() {
        if (instance == null)
            instance = new AuthManager();
        return instance;
    }

    /** progressOwner: the screen whose progress ends with the outcome, or null. */
    public void setAuthListener(AuthListener listener, Activity progressOwner) {
        this.listener = listener;
        this.progressOwner = progressOwner;
    }

    /**
     * A refresh_token grant without a refresh token, or with one the server no longer takes, falls
     * back to the client credentials.
     */
    public void requestToken(Context context, String grantType) {
        final String grant = "refresh_token".equals(grantType) && AppState.getRefreshToken() == null ? "client_credentials" : grantType;
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... voids) {
                Response response = send(grant);
                if ("refresh_token".equals(grant) && (response == null || response.getStatusCode() != 200))
                    response = send("client_credentials");
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                if (progressOwner != null)
                    ProgressHelper.getInstance().hideProgress();
                if (listener == null) return;
                if (response instanceof AuthenticationResponse && response.getStatusCode() == 200) {
                    AppState.setAuthentication((AuthenticationResponse) response);
                    listener.onSuccess(response);
                } else {
                    listener.onFailure(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static Response send(String grant) {
        try {
            String body = "grant_type=" + grant
                    + "&client_id=" + encode(AppState.getClientId())
                    + "&client_secret=" + encode(AppState.getClientSecret())
                    + ("refresh_token".equals(grant) ? "&refresh_token=" + encode(AppState.getRefreshToken())
                    : "&username=" + encode(AppState.getRaUserId()));
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("Accept", "application/json");
            HttpRequester.getInstance().setHeaders(headers);
            Response raw = HttpRequester.getInstance().post(AppState.getBaseUrl() + "/oauth2/token", body);
            AuthenticationResponse response = raw.getJsonResponse() == null || raw.getJsonResponse().isEmpty()
                    ? new AuthenticationResponse() : new Gson().fromJson(raw.getJsonResponse(), AuthenticationResponse.class);
            response.setStatusCode(raw.getStatusCode());
            return response;
        } catch (Exception ex) {
            return null;
        }
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
