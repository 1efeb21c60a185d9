package com.calrenor.sdk.http;

import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;

/**
 * In-memory copies of the signed-in user's data for the life of the process; clear() drops them
 * at logout.
 */
public class SessionCache {
    public static GetAccountDetailResponse accountDetail;
    public static ProfileResponse profile;
    public static SignatureSettingsResponse signatureSettings;
    public static GetUserRoleResponse userRole;

    public static void clear() {
        accountDetail = null;
        profile = null;
        signatureSettings = null;
        userRole = null;
    }
}
