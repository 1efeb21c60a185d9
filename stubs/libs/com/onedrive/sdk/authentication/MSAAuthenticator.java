// Stand-in for the OneDrive SDK's MSAAuthenticator (Microsoft account sign-in). Sign-in succeeds at
// once; there is no account service behind it (see OneDriveClient for the folder it reads).
package com.onedrive.sdk.authentication;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.extensions.OneDriveClient;

public abstract class MSAAuthenticator implements IAuthenticator {

    public abstract String getClientId();

    public abstract String[] getScopes();

    @Override
    public void logout(ICallback<Void> callback) {
        OneDriveClient.post(() -> callback.success(null));
    }
}
