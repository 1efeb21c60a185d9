// Stand-in for the OneDrive SDK's ItemCollectionRequestBuilder: the children of a folder item.
package com.onedrive.sdk.extensions;

public class ItemCollectionRequestBuilder {
    private final String id;

    ItemCollectionRequestBuilder(String id) {
        this.id = id;
    }

    public ItemCollectionRequest buildRequest() {
        return new ItemCollectionRequest(id);
    }
}
