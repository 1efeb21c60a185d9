// Stand-in for the Google Drive Android API's Drive (play-services-drive, no longer served). The
// drive is a folder of this machine named by the system property "googledrive.folder": a
// GoogleApiClient with Drive.API connects (signs in) at once, the picker OpenFileActivity lists the
// files below that folder, and a picked file is read from it.
package com.google.android.gms.drive;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class Drive {
    static final Api.ClientKey<DriveClient> KEY = new Api.ClientKey<>();
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Drive.API",
            new Api.AbstractClientBuilder<DriveClient, Api.ApiOptions.NoOptions>() {
                @Override
                public DriveClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                               GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                    return new DriveClient(looper, callbacks);
                }
            }, KEY);
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }

    /** The drive folder, or null when the system property names no folder. */
    static File root() {
        String dir = System.getProperty("googledrive.folder");
        return dir != null && new File(dir).isDirectory() ? new File(dir) : null;
    }

    /** Checks that the client is connected to the drive, as the API does before each call. */
    static void check(GoogleApiClient client) {
        if (!client.getClient(KEY).isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    /** The connection to the drive: connects at once if the drive folder exists. */
    static final class DriveClient implements Api.Client {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private boolean connected;

        DriveClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks report) {
            handler.post(() -> {
                connected = root() != null;
                report.onReportServiceBinding(connected ? ConnectionResult.RESULT_SUCCESS : new ConnectionResult(ConnectionResult.SIGN_IN_FAILED));
                if (connected) callbacks.onConnected(null);
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // This stub always answers false, even while the connect it posted has not yet run,
            // unlike the library's client, which reports true until the connection succeeds or
            // fails.
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public android.content.Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return "com.google.android.gms";
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }
    }

    /** A result that is delivered to its callback on the main thread unless cancelled first. */
    static final class Pending<R extends Result> extends PendingResult<R> {
        private R result;
        private ResultCallback<? super R> callback;
        private boolean canceled;

        synchronized void set(R r) {
            result = r;
            notifyAll();
            deliver();
        }

        private void deliver() {
            if (result != null && callback != null && !canceled) {
                ResultCallback<? super R> cb = callback;
                R r = result;
                callback = null;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!canceled) cb.onResult(r);
                });
            }
        }

        @Override
        public synchronized R await() {
            return await(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        }

        @Override
        public synchronized R await(long time, TimeUnit unit) {
            long end = System.currentTimeMillis() + Math.min(unit.toMillis(time), Long.MAX_VALUE / 2);
            while (result == null && !canceled && System.currentTimeMillis() < end) {
                try {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
            return result;
        }

        @Override
        public synchronized void cancel() {
            canceled = true;
            notifyAll();
        }

        @Override
        public synchronized boolean isCanceled() {
            return canceled;
        }

        @Override
        public synchronized void setResultCallback(ResultCallback<? super R> cb) {
            callback = cb;
            deliver();
        }

        /**
         * The time limit is ignored in this stub: the callback waits for a result with no limit,
         * unlike the library, which gives the callback a result with Status TIMEOUT if none is
         * ready within the given time.
         */
        @Override
        public void setResultCallback(ResultCallback<? super R> cb, long time, TimeUnit unit) {
            setResultCallback(cb);
        }
    }

    static Status status(boolean success) {
        return success ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
    }
}
