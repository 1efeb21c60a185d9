// Stand-in for the OneDrive SDK's ItemRequestBuilder: one item of the drive, by id.
package com.onedrive.sdk.extensions;

public class ItemRequestBuilder {
    private final String id;

    ItemRequestBuilder(String id) {
        this.id = id;
    }

    public ItemCollectionRequestBuilder getChildren() {
        return new ItemCollectionRequestBuilder(id);
    }
}
