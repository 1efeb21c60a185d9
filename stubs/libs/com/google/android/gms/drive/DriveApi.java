// Stand-in for the Google Drive Android API's DriveApi (see Drive for the drive folder).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class DriveApi {
    DriveApi() {
    }

    /** Empty contents for a new file. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        Drive.check(client);
        Drive.Pending<DriveContentsResult> pending = new Drive.Pending<>();
        // Ready at once and always a success, with no file behind the contents; the library asks
        // its service.
        pending.set(result(true, new DriveContents(null)));
        return pending;
    }

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }

    static DriveContentsResult result(boolean success, DriveContents contents) {
        return new DriveContentsResult() {
            @Override
            public Status getStatus() {
                return Drive.status(success);
            }

            @Override
            public DriveContents getDriveContents() {
                return contents;
            }
        };
    }

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }
}
