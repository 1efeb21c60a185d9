// Stand-in for the OneDrive SDK's DriveRequestBuilder: the items of the drive (see OneDriveClient).
package com.onedrive.sdk.extensions;

public class DriveRequestBuilder {
    public ItemRequestBuilder getItems(String id) {
        return new ItemRequestBuilder(id);
    }

    public ItemRequestBuilder getRoot() {
        return new ItemRequestBuilder("root");
    }
}
