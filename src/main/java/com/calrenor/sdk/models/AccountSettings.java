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

    public static class UserSettings2 implements Serializable {
        private final boolean templates, library, signatures, emails, cloudDrives, legalNotices, groups, delegate, autoFinish;
        private final GetUserRoleResponse.Share share;

        public UserSettings2(boolean templates, boolean library, boolean signatures, boolean emails, boolean cloudDrives,
                             boolean legalNotices, boolean groups, boolean delegate, boolean autoFinish, GetUserRoleResponse.Share share) {
            this.templates = templates;
            this.library = library;
            this.signatures = signatures;
            this.emails = emails;
            this.cloudDrives = cloudDrives;
            this.legalNotices = legalNotices;
            this.groups = groups;
            this.delegate = delegate;
            this.autoFinish = autoFinish;
            this.share = share;
        }

        public boolean isSignaturesEnabled() {
            return signatures;
        }

        public boolean isDelegateSigningEnabled() {
            return delegate;
        }
    }
}
