// Stand-in for the OneDrive SDK's IAuthenticator: signing out.
package com.onedrive.sdk.authentication;

import com.onedrive.sdk.concurrency.ICallback;

public interface IAuthenticator {
    void logout(ICallback<Void> callback);
}
