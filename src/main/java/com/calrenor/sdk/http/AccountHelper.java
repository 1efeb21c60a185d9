/*
 * Reads the account details and user role stored by AppSettings2 and builds the values callers
 * need from them. getAccountDetail and getUserRoleResponse return the stored response, or show a
 * generic error dialog and return null. loadAccountSettings joins both into an AccountSettings.
 * loadUserRole fetches the role in the background with GetUserRoleTask, refreshing the token first
 * when the stored expiry has passed. clearSession saves null for both stored values.
 */
package com.calrenor.sdk.http;

import android.app.Activity;
import android.content.Context;

import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.GetUserRole;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.asynctasks.v3.account.GetUserRoleTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.sdk.models.AccountSettings;
import com.calrenor.sdk.models.EnterpriseSettings;

import java.util.ArrayList;
import java.util.Arrays;

public class AccountHelper {

    /**
     * Both stored values are overwritten with null, so a later getAccountDetail or
     * getUserRoleResponse takes its null path if AppSettings2 then returns null.
     */
    public static void clearSession(Context context) {
        AppSettings2.saveUserRole(null, context);
        AppSettings2.saveAccountDetails(null, context);
    }

    public static void loadUserRole(final Activity activity) {
        // The stored access-token expiry is read under "expires_in", with 0L when nothing is
        // stored.
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
            // initLogin must come before authenticate, because authenticate sends whatever
            // LoginAuthentication the manager holds at that moment.
            AuthenticationManager.getInstance().initLogin(activity, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    // The role request is sent only after the refresh succeeds, so it carries the
                    // new token.
                    GetUserRole request = new GetUserRole();
                    GetUserRoleTask task = new GetUserRoleTask(activity);
                    // The role loads quietly in the background, without a progress dialog.
                    task.setShowProgressDialog(false);
                    task.execute(request);
                }

                // On refresh failure the activity is cast to AuthenticatedActivity, so this path
                // needs one and throws ClassCastException for any other Activity.
                @Override
                public void onFailure(AuthenticationResponse response) {
                    ((AuthenticatedActivity) activity).handleUnauthorized(response);
                }
            });
        } else {
            // The token is still valid, so the role is requested at once with the same task setup
            // as the success path.
            GetUserRole request = new GetUserRole();
            GetUserRoleTask task = new GetUserRoleTask(activity);
            task.setShowProgressDialog(false);
            task.execute(request);
        }
    }

    public static GetAccountDetailResponse getAccountDetail(Activity activity) {
        GetAccountDetailResponse response = AppSettings2.getAccountDetails(activity);
        if (response != null) {
            return response;
        } else {
            // The dialog shows the generic error string, and its button only dismisses it.
            DialogUtils.showErrorDialog(activity, activity.getString(StringIds.errorGeneric), (dialog, which) -> dialog.dismiss());
            return null;
        }
    }

    /**
     * Returns null when the account details, the user role or its user setting is missing. Only a
     * missing role shows the error dialog, through getUserRoleResponse; missing account details
     * return null without one.
     */
    public static AccountSettings loadAccountSettings(Activity activity) {
        GetAccountDetailResponse accountDetailResponse = AppSettings2.getAccountDetails(activity);
        if (accountDetailResponse == null) {
            return null;
        }
        AccountSettings accountSettings = new AccountSettings();
        GetUserRoleResponse userRole = getUserRoleResponse(activity);
        if (userRole == null) {
            return null;
        }
        GetUserRoleResponse.UserSetting userSettings = userRole.getUserSetting();
        if (userSettings == null) {
            return null;
        }
        EnterpriseSettings enterpriseSettings = userRole.getEnterpriseSetting();
        // The features are copied into an ArrayList because Arrays.asList is fixed-size, and the
        // add below would throw UnsupportedOperationException on it.
        ArrayList<String> features = new ArrayList<String>(Arrays.asList(accountDetailResponse.getServicePlan().getFeatures()));

        // Without the CLOUD_DRIVES feature, cloud drives are switched off on the returned user
        // setting object itself, whatever the role said.
        if (!features.contains("CLOUD_DRIVES")) {
            userSettings.setCloudDrives(false);
        }
        // The signature type joins the feature list, so a plan with ["CLOUD_DRIVES"] and type T
        // yields ["CLOUD_DRIVES", T].
        features.add(accountDetailResponse.getServicePlan().getSettings().getSignatureType());

        accountSettings.setFeatures(features);
        // A missing share setting defaults to new Share(true, false) and is written back onto the
        // user setting.
        if (userSettings.getShare() == null) {
            userSettings.setShare(new GetUserRoleResponse.Share(true, false));
        }
        accountSettings.setUserSettings(new AccountSettings.UserSettings2(userSettings.getTemplates(),
                userSettings.getLibrary(), userSettings.getSignatures(), userSettings.getEmails(), userSettings.getCloudDrives(),
                userSettings.getLegalNotices(), userSettings.getGroups(), userSettings.getDelegate(), userSettings.isAutoFinish(), userSettings.getShare()
        ));
        accountSettings.setEnterpriseSettings(new EnterpriseSettings(enterpriseSettings.getTemplates(),
                enterpriseSettings.getLibrary(), enterpriseSettings.getSignatures(), enterpriseSettings.getEmails(), enterpriseSettings.getCloudDrives(),
                enterpriseSettings.getLegalNotices(), enterpriseSettings.getGroups(), enterpriseSettings.getDelegate(), enterpriseSettings.isAutoFinish(), enterpriseSettings.getShare()));
        return accountSettings;
    }

    public static GetUserRoleResponse getUserRoleResponse(Activity activity) {
        GetUserRoleResponse response = AppSettings2.getUserRole(activity);
        if (response != null) {
            return response;
        } else {
            DialogUtils.showErrorDialog(activity, activity.getString(StringIds.errorGeneric), (dialog, which) -> dialog.dismiss());
            return null;
        }
    }

    /**
     * Returns false, after getAccountDetail has shown its error dialog, when account details are
     * not stored.
     */
    public static boolean isAuthorizedSigning2(Activity activity) {
        GetAccountDetailResponse accountDetail = getAccountDetail(activity);
        if (accountDetail == null) {
            return false;
        }
        return accountDetail.getServicePlan().getSettings().isAuthorizedSigning();
    }

    /**
     * Reads the role without the error dialog. It returns false when the role, its signature
     * access or that access's metadata is null.
     */
    public static boolean isSigningReasonEnabled(Activity activity) {
        GetUserRoleResponse userRole = AppSettings2.getUserRole(activity);
        if (userRole != null && userRole.getAccessControl().getSignature() != null &&
                userRole.getAccessControl().getSignature().getMetadata() != null) {
            return userRole.getAccessControl().getSignature().getMetadata().isSigningReason();
        } else {
            return false;
        }
    }

}
