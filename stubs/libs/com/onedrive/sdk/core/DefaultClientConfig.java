// Stand-in for the OneDrive SDK's DefaultClientConfig.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.authentication.MSAAuthenticator;

public class DefaultClientConfig implements IClientConfig {
    private final IAuthenticator authenticator;

    private DefaultClientConfig(IAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    /**
     * Holds just the authenticator; the library's adds HTTP, executors, serializer.
     */
    public static IClientConfig createWithAuthenticator(MSAAuthenticator authenticator) {
        return new DefaultClientConfig(authenticator);
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return authenticator;
    }
}
