// Stand-in for the OneDrive SDK's ItemReference: the id of an item's parent folder.
package com.onedrive.sdk.extensions;

public class ItemReference {
    public String id;
}
