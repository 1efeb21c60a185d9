// Stand-in for the Google Drive Android API's Metadata: name and size of a drive file.
package com.google.android.gms.drive;

public class Metadata {
    private final DriveId driveId;
    private final String title;
    private final long fileSize;

    Metadata(DriveId driveId, String title, long fileSize) {
        this.driveId = driveId;
        this.title = title;
        this.fileSize = fileSize;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public long getFileSize() {
        return fileSize;
    }
}
