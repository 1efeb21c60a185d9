/*
 * Lazily created singleton that holds the LoginAuthentication for the next request, an OTP, a
 * terms-agreed flag and a listener callback. The init methods build the LoginAuthentication, and
 * authenticate then runs it in a new AuthenticationTask. An init call must therefore come before
 * each authenticate, or the previous login object, or null, is sent. OTP and terms are applied
 * only by initLoginFull2. requestToken reports to the callback stored by setCallback.
 */
package com.calrenor.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.calrenor.sdk.apis.authentication.LoginAuthentication;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.asynctasks.authentication.AuthenticationTask;

public class AuthenticationManager {
    private static AuthenticationManager instance;
    private LoginAuthentication loginAuthentication;
    private AuthenticationCallback callback;
    private String otp;
    private boolean termsAgreed;


    /**
     * Synchronized, so threads racing on the first call still create a single instance.
     */
    public static synchronized AuthenticationManager getInstance() {
        if (instance == null) {
            instance = new AuthenticationManager();
        }
        return instance;
    }

    public void initLogin(Activity activity, String grantType) {
        loginAuthentication = new LoginAuthentication(activity, grantType);
    }

    /**
     * Like initLogin, but against the given server URL instead of the stored one.
     */
    public void initLoginWithCredentials(Activity activity, String url, String grantType) {
        loginAuthentication = new LoginAuthentication(activity, url, grantType);
    }

    public void initLoginFull2(Activity activity, String url, String username, String password, String grantType, String credentials) {
        loginAuthentication = new LoginAuthentication(activity, url, username, password, grantType);
        // The OTP and terms flag are copied at this point, so setOtp2 and setTermsAgreed must run
        // before initLoginFull2 for their values to take effect.
        loginAuthentication.setOtp(otp);
        loginAuthentication.setTermsAgreed(termsAgreed);
    }

    /**
     * Starts the grant at once; the result goes to the callback given to setCallback, which may
     * be set right after this call, since the result arrives on a later main-thread turn.
     */
    public void requestToken(Context context, String grantType) {
        loginAuthentication = new LoginAuthentication(context, grantType);
        // The stored callback field is read when the result arrives, not when the request starts,
        // so the latest setCallback receives it.
        authenticate(new AuthenticationCallback() {
            @Override
            public void onSuccess(AuthenticationResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(AuthenticationResponse response) {
                if (callback != null) {
                    callback.onFailure(response);
                }
            }
        });
    }

    public void setCallback(AuthenticationCallback callback) {
        this.callback = callback;
    }

    /** The same as setCallback, under the name the widget calls. */
    public void setAuthenticationCallback(AuthenticationCallback callback) {
        setCallback(callback);
    }

    public void authenticate(AuthenticationCallback callback) {
        // A new task is built each time because an AsyncTask can execute only once. The
        // thread-pool executor lets tasks run in parallel instead of on the serial default
        // executor.
        new AuthenticationTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginAuthentication);
    }

    public void setOtp2(String otp) {
        this.otp = otp;
    }

    public void setTermsAgreed(boolean termsAgreed) {
        this.termsAgreed = termsAgreed;
    }


    public interface AuthenticationCallback {
        void onSuccess(AuthenticationResponse response);

        void onFailure(AuthenticationResponse response);
    }
}
