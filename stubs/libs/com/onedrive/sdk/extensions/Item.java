// Stand-in for the OneDrive SDK's Item: a file or folder of the drive (see OneDriveClient).
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

public class Item {
    public String id;
    public String name;
    public Long size;
    public Folder folder;
    public ItemReference parentReference;
    JsonObject rawObject;

    public JsonObject getRawObject() {
        return rawObject;
    }
}
