package com.calrenor.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.calrenor.sdk.apis.authentication.LoginAuthentication;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.asynctasks.authentication.AuthenticationTask;

/**
 * Process-wide holder of the pending login request; each init call replaces the previous one.
 */
public class AuthenticationManager {
    private static AuthenticationManager instance;
    private LoginAuthentication loginAuthentication;
    private String otp;
    private boolean termsAgreed;


    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AuthenticationManager getInstance() {
        if (instance == null) {
            instance = new AuthenticationManager();
        }
        return instance;
    }

    public void initLogin2(Activity activity, String grantType) {
        loginAuthentication = new LoginAuthentication(activity, grantType);
    }

    public void initLoginWithCredentials2(Activity activity, String credentials, String grantType) {
        loginAuthentication = new LoginAuthentication(activity, credentials, grantType);
    }

    /**
     * Call setOtp2 and setTermsAgreed before this; their current values are applied here and not
     * read again later.
     */
    public void initLoginFull2(Activity activity, String email, String password, String clientId, String grantType, String credentials) {
        loginAuthentication = new LoginAuthentication(activity, email, password, clientId, grantType);
        loginAuthentication.setOtp(otp);
        loginAuthentication.setTermsAgreed(termsAgreed);
    }

    public void initLoginWithContext(Context context, String refreshToken) {
        loginAuthentication = new LoginAuthentication(context, refreshToken);
    }

    /**
     * Runs on the thread pool with whichever login the last init call built, so call an init
     * method first.
     */
    public void authenticate(AuthenticationCallback callback) {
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
