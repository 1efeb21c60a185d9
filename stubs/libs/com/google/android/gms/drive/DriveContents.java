// Stand-in for the Google Drive Android API's DriveContents: the bytes of a drive file.
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DriveContents {
    private final File file;

    DriveContents(File file) {
        this.file = file;
    }

    public InputStream getInputStream() throws IOException {
        return file == null ? new ByteArrayInputStream(new byte[0]) : new FileInputStream(file);
    }
}
