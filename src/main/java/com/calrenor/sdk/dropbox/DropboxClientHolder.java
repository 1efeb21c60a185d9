/*
 * Holds one process-wide Dropbox API client in a static field. initClient builds it from an access
 * token, getClient returns it and throws IllegalStateException if none has been built, and reset
 * clears it so that the next initClient call uses a new token.
 */
package com.calrenor.sdk.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

import okhttp3.OkHttpClient;

public class DropboxClientHolder {
    private static DbxClientV2 client;

    public static void reset() {
        client = null;
    }

    public static DbxClientV2 getClient() {
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    public static void initClient(String accessToken) {
        // While a client exists, the token passed in is ignored.
        if (client == null) {
            OkHttpClient okHttpClient = OkHttp3Requestor.defaultOkHttpClient();

            DbxRequestConfig config = DbxRequestConfig.newBuilder("CalreNor")
                    .withHttpRequestor(new OkHttp3Requestor(okHttpClient))
                    .build();

            client = new DbxClientV2(config, accessToken);
        }
    }
}
