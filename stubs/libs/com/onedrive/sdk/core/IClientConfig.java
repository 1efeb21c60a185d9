// Stand-in for the OneDrive SDK's IClientConfig: the authenticator a client is built with.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;

public interface IClientConfig {
    IAuthenticator getAuthenticator();
}
