package com.calrenor.sdk.models;

import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The enterprise's settings from the user role ("enterprise_setting"), same keys as the user's.
 */
public class EnterpriseSettings implements Serializable {
    private boolean templates;
    private boolean library;
    private boolean signatures;
    private boolean emails;
    @SerializedName("cloud_drives")
    private boolean cloudDrives;
    @SerializedName("legal_notices")
    private boolean legalNotices;
    private boolean groups;
    private boolean delegate;
    @SerializedName("auto_finish")
    private boolean autoFinish;
    private GetUserRoleResponse.Share share;

    public EnterpriseSettings(boolean templates, boolean library, boolean signatures, boolean emails, boolean cloudDrives,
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

    public boolean getTemplates() {
        return templates;
    }

    public boolean getLibrary() {
        return library;
    }

    public boolean getSignatures() {
        return signatures;
    }

    public boolean getEmails() {
        return emails;
    }

    public boolean getCloudDrives() {
        return cloudDrives;
    }

    public boolean getLegalNotices() {
        return legalNotices;
    }

    public boolean getGroups() {
        return groups;
    }

    public boolean getDelegate() {
        return delegate;
    }

    public boolean isAutoFinish() {
        return autoFinish;
    }

    public GetUserRoleResponse.Share getShare() {
        return share;
    }
}
