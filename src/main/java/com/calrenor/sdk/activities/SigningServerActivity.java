package com.calrenor.sdk.activities;

import com.calrenor.sdk.apis.csc.responses.InfoResponse;
import com.calrenor.sdk.apis.csc.responses.SigningServerInfoResponse;

/**
 * A screen that talks to a CSC signing server on its own (not while signing a field): the CSC
 * tasks hand it the service info, the signing server's details and their errors; its token leads
 * on to the credentials list, which AbstractSigningActivity receives.
 */
public abstract class SigningServerActivity extends AbstractSigningActivity {

    public abstract void onInfoLoaded(InfoResponse response);

    public abstract void onSigningServerInfoLoaded(SigningServerInfoResponse response);

    public abstract void onSigningServerInfoError(SigningServerInfoResponse response);
}
