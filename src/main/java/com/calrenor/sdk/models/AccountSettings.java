package com.calrenor.sdk.models;

import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the signed-in account may use, put together by AccountHelper.loadAccountSettings from the
 * service plan and the user role.
 */
public class AccountSettings implements Serializable {
    /** The plan's feature names plus its signature type. */
    private ArrayList<String> features = new ArrayList<>();
    private UserSettings2 userSettings;
    private EnterpriseSettings enterpriseSettings;

    public ArrayList<String> getAllowedFeatures() {
        return features;
    }

    public void setFeatures(ArrayList<String> features) {
        this.features = features;
    }

    /** The user's own settings from the role. */
    public UserSettings2 getAccountSettings() {
        return userSettings;
    }

    public void setUserSettings(UserSettings2 userSettings) {
        this.userSettings = userSettings;
    }

    public void setEnterpriseSettings(EnterpriseSettings enterpriseSettings) {
        this.enterpriseSettings = enterpriseSettings;
    }

    /** The user's settings: the same keys as the enterprise's. */
    public static class UserSettings2 extends EnterpriseSettings {
        public UserSettings2(boolean templates, boolean library, boolean signatures, boolean emails, boolean cloudDrives,
                             boolean legalNotices, boolean groups, boolean delegate, boolean autoFinish, GetUserRoleResponse.Share share) {
            super(templates, library, signatures, emails, cloudDrives, legalNotices, groups, delegate, autoFinish, share);
        }

        public boolean isSignaturesEnabled() {
            return getSignatures();
        }

        public boolean isDelegateSigningEnabled() {
            return getDelegate();
        }
    }
}
