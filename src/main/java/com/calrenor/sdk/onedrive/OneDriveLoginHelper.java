/*
 * When the stored setting key_one_drive_login is true, builds a OneDrive client through the SDK's
 * MSA login and keeps it in the static oneDriveClient. It then logs that client out and clears the
 * setting only when logout succeeds. Login and logout failures are ignored, so the flag stays true
 * and a later call tries again.
 */
package com.calrenor.sdk.onedrive;

import android.app.Activity;

import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.calrenor.sdk.AppSettings2;

public class OneDriveLoginHelper {

    static IOneDriveClient oneDriveClient;

    /**
     * When a OneDrive login is recorded, builds the client and signs it out, then clears the flag.
     */
    public static void login(Activity activity) {
        // Does nothing unless the flag is set, so calls made after a successful logout are no-ops.
        if (AppSettings2.getBoolean("key_one_drive_login", false)) {
            final IClientConfig config = DefaultClientConfig.createWithAuthenticator(new MSAAuthenticator() {
                @Override
                public String getClientId() {
                    return "YOUR_ONEDRIVE_CLIENT_ID";
                }

                @Override
                public String[] getScopes() {
                    // Scopes handed to the authenticator for the login request.
                    return new String[]{"onedrive.readwrite", "onedrive.appfolder", "wl.offline_access"};
                }
            });

            final ICallback<IOneDriveClient> callback = new ICallback<IOneDriveClient>() {
                @Override
                public void success(IOneDriveClient client) {
                    // The client is stored before logout starts, so oneDriveClient stays set even
                    // if logout fails.
                    oneDriveClient = client;
                    oneDriveClient.getAuthenticator().logout(new ICallback<Void>() {
                        @Override
                        public void success(Void aVoid) {
                            AppSettings2.saveBoolean("key_one_drive_login", false);
                        }

                        @Override
                        public void failure(ClientException e) {

                        }
                    });
                }

                @Override
                public void failure(ClientException e) {

                }
            };

            // loginAndBuildClient uses the activity for sign-in and reports asynchronously through
            // callback, so the client exists only once success runs.
            new OneDriveClient.Builder()
                    .fromConfig(config)
                    .loginAndBuildClient(activity, callback);
        }
    }
}
