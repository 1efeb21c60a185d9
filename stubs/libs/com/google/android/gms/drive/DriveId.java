// Stand-in for the Google Drive Android API's DriveId: names a file by its path below the drive
// folder (see Drive). Metadata and contents are read from that file.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public class DriveId implements Parcelable {
    private final String path;

    DriveId(String path) {
        this.path = path;
    }

    /** The file, or null if it is missing or lies outside the drive folder. */
    File file() {
        try {
            File root = Drive.root();
            File f = root == null ? null : new File(root, path);
            return f != null && f.isFile() && f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    public DriveFile asDriveFile() {
        return new DriveFile() {
            // Ready before this returns, where the library answers later from its service.
            @Override
            public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
                Drive.check(client);
                File f = file();
                Drive.Pending<MetadataResult> pending = new Drive.Pending<>();
                Metadata metadata = f == null ? null : new Metadata(DriveId.this, f.getName(), f.length());
                pending.set(new MetadataResult() {
                    @Override
                    public Status getStatus() {
                        return Drive.status(metadata != null);
                    }

                    @Override
                    public Metadata getMetadata() {
                        return metadata;
                    }
                });
                return pending;
            }

            // The mode is ignored, so the contents are always those for reading, and the listener
            // hears only 0 and then the full length; the library honours the mode and reports
            // progress as bytes arrive.
            @Override
            public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
                Drive.check(client);
                Drive.Pending<DriveApi.DriveContentsResult> pending = new Drive.Pending<>();
                new Thread(() -> {
                    File f = file();
                    if (f != null && listener != null) {
                        listener.onProgress(0, f.length());
                        listener.onProgress(f.length(), f.length());
                    }
                    pending.set(DriveApi.result(f != null, f == null ? null : new DriveContents(f)));
                }).start();
                return pending;
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel in) {
            return new DriveId(in.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
