package com.calrenor.sdk.http;

import android.app.Activity;
import android.content.Intent;

import app.AppContext;
import app.AppState;
import app.keystore.AuthManager;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.GetAccountDetail;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.asynctasks.v3.account.GetAccountDetailTask;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;
import com.gosign.sdk.activities.PendingAuthorizationRequest;

/**
 * Opens the remote-authorisation requests: the account's RAS connection (service_plan.ras and the
 * profile's RAS user id) is handed to the RAS client, which gets its token and shows the requests.
 */
public class AccountManager {

    /** Hears that the user's session could not be renewed. */
    public interface FailureListener {
        void onFailure(AuthenticationResponse response);
    }

    private static AccountManager instance;

    public static AccountManager getInstance() {
        if (instance == null)
            instance = new AccountManager();
        return instance;
    }

    /** With the account details at hand the requests open at once; else they are loaded first. */
    public void openAuthorizationRequests(Activity activity, FailureListener listener) {
        if (AppSettings2.getAccountDetails(activity) != null)
            initRas(activity);
        else
            loadAccountDetail(activity, listener);
    }

    /** Fresh account details (the RAS connection may have changed), then initRas. */
    public void loadAccountDetail(final Activity activity, final FailureListener listener) {
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
            AuthenticationManager.getInstance().initLogin(activity, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    sendAccountDetail(activity);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    listener.onFailure(response);
                }
            });
        } else {
            sendAccountDetail(activity);
        }
    }

    private void sendAccountDetail(Activity activity) {
        GetAccountDetailTask task = new GetAccountDetailTask(activity);
        task.setGoSignConnectingManager(this);
        task.setShowProgressDialog(true);
        task.execute(new GetAccountDetail());
    }

    /**
     * Only for a plan with authorised signing and a profile with a RAS user id. The RAS base URL is
     * service_plan.ras.url (ending in "/") + "adss/service/ras". The requests screen answers request
     * code 56, on which a signer polls the status of its signature.
     */
    public void initRas(final Activity activity) {
        GetAccountDetailResponse account = AppSettings2.getAccountDetails(activity);
        ProfileResponse profile = AppSettings2.getUserProfile(activity);
        if (account == null || !account.getServicePlan().getSettings().isAuthorizedSigning() || account.getServicePlan().getRAS() == null
                || profile == null || profile.getGeneral() == null || profile.getGeneral().getRaUserID() == null) {
            DialogUtils.showErrorDialog(activity, activity.getString(StringIds.errorGeneric));
            return;
        }
        AppContext.initialize(activity);
        AppState.setRaUserId(profile.getGeneral().getRaUserID().trim());
        AppState.setClientId(account.getServicePlan().getRAS().getClientID().trim());
        AppState.setClientSecret(account.getServicePlan().getRAS().getClientSecret().trim());
        AppState.setBaseUrl((account.getServicePlan().getRAS().getUrl() + "adss/service/ras").trim());
        AuthManager.getInstance().setAuthListener(new AuthManager.AuthListener() {
            @Override
            public void onSuccess(Response response) {
                activity.startActivityForResult(new Intent(activity, PendingAuthorizationRequest.class), 56);
            }

            @Override
            public void onFailure(Response response) {
                DialogUtils.showErrorDialog(activity, response != null && response.getErrorDescription() != null
                        ? response.getErrorDescription() : activity.getString(StringIds.errorGeneric));
            }
        }, null);
        AuthManager.getInstance().requestToken(activity, "refresh_token");
    }
}
